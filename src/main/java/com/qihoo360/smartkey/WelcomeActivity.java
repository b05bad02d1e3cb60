/*
 * Splash screen that, once its window is attached, sweeps the glow image across the screen over
 * 1.5 s and holds it at the end position; WelcomeAnimationListener receives the animation's
 * callbacks. The title bar is dropped before the layout is set.
 */
package com.qihoo360.smartkey;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import unnamed.ScreenUtils;
import unnamed.WelcomeAnimationListener;

public class WelcomeActivity extends Activity {

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		ImageView glow = (ImageView) findViewById(R.id.welcome_glow);
		ImageView mask = (ImageView) findViewById(R.id.welcome_mask);

		int screenWidth = ScreenUtils.getScreenWidth(this);

		// Deltas are in pixels from the glow's layout position: it starts 468 px to the left and
		// ends screenWidth − 52 px to the right, e.g. 1028 px on a 1080 px screen.
		Animation translateAnimation = new TranslateAnimation(-468, screenWidth - 52, 0, 0);
		
		translateAnimation.setStartOffset(0L);
		translateAnimation.setDuration(1500L);
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new WelcomeAnimationListener(this));
		
		glow.startAnimation(translateAnimation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
	}

}
