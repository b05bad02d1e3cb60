/*
 * start() resolves the launcher through the package manager, builds each activity with
 * Robolectric's full setup and keeps the one that should be on screen. That activity's decor view
 * then goes to print(), which walks the visible tree depth-first and names ids through idName().
 * The same view is then drawn onto a bitmap for the PNG.
 */
package com.dalrivo.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app here: Robolectric creates the Application from the manifest, this launches the
 * launcher activity, follows the activities it starts and prints the one that stays with its
 * visible views; target/start.png shows it. Run through the README's start command, not the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
		if (launchers.isEmpty()) {
			System.out.println("No launcher activity is in the build yet: the app started without a screen.");
			return;
		}
		intent.setClassName(app, launchers.get(0).activityInfo.name);
		Activity shown = null;
		// The loop runs at least once, because the component was just set, so shown is never null
		// after it. It ends when nothing more was started, when an intent names no class, or after
		// ten hops, so activities that start each other cannot loop forever.
		for (int hops = 0; intent != null && intent.getComponent() != null && hops < 10; hops++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			System.out.println("Started: " + cls.getName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// A finishing activity counts only while nothing is shown yet. For example, a splash
			// that starts the main screen and finishes gives shown = splash on the first hop, then
			// main on the second.
			shown = activity.isFinishing() && shown != null ? shown : activity;
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("Screen: " + shown.getClass().getName());
		View root = shown.getWindow().getDecorView();
		print(root, "  ");
		File png = new File("target/start.png");
		// Each side is at least 1 because createBitmap throws on a zero width or height, which a
		// decor view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	/**
	 * The number is printed instead when the lookup throws, as it does for ids that are not
	 * defined as resources.
	 */
	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return Integer.toString(view.getId());
		}
	}
}
