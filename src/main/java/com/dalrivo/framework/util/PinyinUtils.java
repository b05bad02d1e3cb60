/*
 * Maps each non-ASCII character to a pinyin initial by encoding it in GB2312 and finding its
 * two-byte code among sorted boundaries; everything else passes through unchanged.
 */
package com.dalrivo.framework.util;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Pinyin search keys for app labels. No pinyin dictionary is built in, so a Chinese character
 * gives only the initial of its reading, taken from the first-letter boundaries of the GB2312
 * level-1 range (sorted by pinyin; polyphones get one reading). Other characters stay as they are.
 */
public final class PinyinUtils {
	private static final Charset GB2312 = Charset.forName("GB2312");

	/** Initials and the GB2312 code of the first level-1 character read with each. */
	private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();
	/**
	 * Must stay the same length and order as LETTERS, 23 entries each (no i, u or v), with each
	 * entry ascending.
	 */
	private static final int[] BOUNDARIES = {
		0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
		0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1 };
	/** One past the last level-1 character; level 2 is sorted by radical, so it has no initials. */
	private static final int LEVEL_1_END = 0xD7FA;

	private PinyinUtils() {}

	/** The text with each level-1 GB2312 character replaced by its lowercase pinyin initial. */
	public static String toPinyin(String text) {
		StringBuilder pinyin = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// ASCII is copied without being encoded.
			pinyin.append(c < 0x80 ? c : initial(c));
		}
		return pinyin.toString();
	}

	/** The key a typed filter is matched against and the list is sorted by: the pinyin, lowercased. */
	public static String toSearchKey(String pinyin) {
		// Locale.ENGLISH makes lowercasing the same under every default locale, so "I" always
		// becomes "i", Turkish devices included.
		return pinyin.toLowerCase(Locale.ENGLISH);
	}

	private static char initial(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		// A character GB2312 cannot encode comes back as a single replacement byte, so it is kept,
		// like any other one-byte result.
		if (bytes.length != 2) {
			return c;
		}
		// The unsigned bytes are joined high byte first, so bytes 0xB0 and 0xC5 give 0xB0C5.
		int code = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
		// Two-byte symbols below the first boundary and characters of level 2 are kept as they
		// are.
		if (code < BOUNDARIES[0] || code >= LEVEL_1_END) {
			return c;
		}
		// Scans down from the last boundary to the first one not above the code. The check above
		// keeps the code at least BOUNDARIES[0], so the loop stops at index 0 at the latest; a
		// code equal to BOUNDARIES[1] stops at index 1 and gives 'b'.
		int i = BOUNDARIES.length - 1;
		while (code < BOUNDARIES[i]) {
			i--;
		}
		return LETTERS[i];
	}
}
