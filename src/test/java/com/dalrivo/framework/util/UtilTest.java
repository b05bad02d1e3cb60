/*
 * Checks three helpers against fixed inputs: the string hash, the pinyin search key built from an
 * app label, and the installed-package lookup, which reads the Robolectric package manager.
 */
package com.dalrivo.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * The Robolectric application, whose package manager the installed check reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void hashIsAStableLowercaseHexDigest() {
		String hash = HashUtil.hash("gesture");
		assertEquals(hash, HashUtil.hash("gesture"));
		// 32 lowercase hex characters is a 128-bit digest. The fixed value for "abc" pins both the
		// algorithm and the text encoding.
		assertTrue(hash, hash.matches("[0-9a-f]{32}"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtil.hash("abc"));
	}

	@Test
	public void searchKeyFindsAChineseLabelByItsInitialsAndLowersAscii() {
		// Uses contains rather than equals, so the key may hold more than the initials.
		assertTrue(PinyinUtils.toSearchKey(PinyinUtils.toPinyin("微信")).contains("wx"));
		// ASCII is lowercased and kept, and each Chinese character adds its initial, giving "qq" +
		// "yx".
		assertEquals("qqyx", PinyinUtils.toSearchKey(PinyinUtils.toPinyin("QQ邮箱")));
		assertEquals("chrome", PinyinUtils.toSearchKey(PinyinUtils.toPinyin("Chrome")));
	}

	@Test
	public void installedCheckFollowsThePackageManager() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.installed";
		// Only packages registered with the shadow package manager count as installed.
		shadowOf(app.getPackageManager()).installPackage(info);
		assertTrue(LauncherUtils.isInstalled("com.example.installed"));
		assertFalse(LauncherUtils.isInstalled("com.example.missing"));
	}
}
