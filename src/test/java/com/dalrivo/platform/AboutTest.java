/*
 * Exercises the about screen and the screens reached from it. Logo taps turn on the file log, each
 * list row starts its target, and the help centre's diagnosis page posts a report to a local stub
 * server. The diagnosis test writes a line to the file log first, gives consent, and then polls
 * for the result toast, because sending happens off the main thread.
 */
package com.dalrivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.stubs.SiteServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * About and what it leads to: version and file-log taps, its rows, the help centre's diagnosis report.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Runs everything queued on the paused main looper without advancing its clock.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's tap, which a disabled view ignores. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// A down/up pair at the same instant and at point (1,1) goes through the view's touch
		// handling, unlike the performClick calls used elsewhere.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void aboutShowsTheVersionAndFiveQuickLogoTapsTurnTheFileLogOn() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = (TextView) about.findViewById(R.id.activity_about_version);
		assertEquals("V1.12", version.getText().toString());
		View logo = about.findViewById(R.id.activity_about_logo);
		// Four quick taps leave the file log off. The fifth turns it on and adds a check mark to
		// the version text.
		for (int i = 0; i < 4; i++)
			logo.performClick();
		assertFalse(SmartKey.isFileLogOn());
		logo.performClick();
		assertTrue(SmartKey.isFileLogOn());
		assertEquals("V1.12 √", version.getText().toString());
	}

	@Test
	public void eachAboutRowOpensItsScreenOrTheShareChooser() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		idle();
		ListView list = (ListView) about.findViewById(R.id.activity_about_list);
		List<String> opened = new ArrayList<String>();
		// Every row is expected to start an activity. Explicit intents are recorded by short class
		// name and url extra, implicit ones by action and data.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(null, i, i);
			Intent next = shadowOf(about).getNextStartedActivity();
			if (next.getComponent() == null) {
				opened.add(next.getAction() + " " + next.getDataString());
			} else {
				opened.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("url"));
				// Building the target with its intent checks that the screen can set up from it.
				Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			}
		}
		assertEquals("[android.intent.action.CHOOSER null, .AboutOfficialAccountActivity null, "
				+ ".WebActivity http://127.0.0.1:8766/smartkey, android.intent.action.VIEW http://127.0.0.1:8766/buy, "
				+ ".HelpCenterActivity null, .WebActivity http://127.0.0.1:8766/legal]", opened.toString());
		// The icon inside the first row has its own click, which opens the QR code screen.
		list.getChildAt(0).findViewById(R.id.activity_about_list_item_icon).performClick();
		Intent qrcode = shadowOf(about).getNextStartedActivity();
		assertEquals(SmartkeyQRCodeActivity.class.getName(), qrcode.getComponent().getClassName());
		Robolectric.buildActivity(SmartkeyQRCodeActivity.class, qrcode).setup();
	}

	@Test
	public void diagnosisSendsTheReportOnlyWithConsentAndShowsTheResult() throws Exception {
		SmartKey app = SmartKey.getInstance();
		// The stub server listens on the port of the official url resource, so the report is
		// posted to it.
		SiteServer site = new SiteServer(Uri.parse(app.getString(R.string.actvity_about_official_url)).getPort());
		try {
			SmartKey.setFileLogSwitch(true);
			// The report's log field must later contain this line.
			LoggerFactory.getLogger(AboutTest.class).info("a line of the file log\n");
			HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
			((ListView) ((ViewGroup) help.findViewById(R.id.activity_body)).getChildAt(0)).performItemClick(null, 1, 1);
			Intent next = shadowOf(help).getNextStartedActivity();
			DiagnosisActivity diagnosis = Robolectric.buildActivity(DiagnosisActivity.class, next).setup().get();
			View submit = diagnosis.findViewById(R.id.activity_about_diagnose_submit);

			// Before consent, the tap must show no dialog.
			tap(submit);
			assertNull(ShadowDialog.getLatestDialog());

			diagnosis.findViewById(R.id.activity_about_diagnose_button_agree).performClick();
			tap(submit);
			// Polls up to about 10 s of real time for a toast, idling after each sleep so the
			// result posted to the main thread can show.
			for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
				Thread.sleep(10);
				idle();
			}
			assertEquals(app.getString(R.string.activity_about_diagnose_submit_sucess), ShadowToast.getTextOfLatestToast());
			assertEquals(1, site.reports().size());
			Map<String, String> report = site.reports().get(0);
			assertEquals(Build.MODEL, report.get("model"));
			assertTrue(report.get("log"), report.get("log").contains("a line of the file log"));
		} finally {
			// Stopped in finally so that its port is freed even when an assertion fails.
			site.stop();
		}
	}
}
