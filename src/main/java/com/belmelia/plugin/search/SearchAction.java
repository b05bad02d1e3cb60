/*
 * Gesture action that opens the search dialog. run() broadcasts the gesture signature so that an
 * already-open SearchWidgetActivity with the same signature finishes. It then starts a fresh
 * SearchWidgetActivity that carries that signature and the lock-screen window flags.
 */
package com.belmelia.plugin.search;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;

public class SearchAction extends Action<SearchSetting> {
	/**
	 * Lets the launched screen turn the display on and appear above the lock screen. It is sent as
	 * the window_flags extra here, and also by SearchFloatCard and SearchWidgetActivity when they
	 * start SpeechActivity.
	 */
	public static final int WINDOW_FLAGS = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
	
	public static final Action.ActionDescriptor<SearchAction, SearchSetting> DESCRIPTOR = new AbstractActionDescriptor<SearchAction, SearchSetting>() {

		@Override
		public int getIcon() {
			return R.drawable.action_search_icon;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.action_search_icon;
		}

		@Override
		public int getLabel() {
			return R.string.action_search_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_search_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return SearchActionRunner.class;
		}
	};

	public SearchAction(Session session, SearchSetting setting) {
		super(session, setting);
		
		session.addFlags(7);
	}

	@Override
	public void run() {
		Context context = getContext();
		String signature = getSession().getGesture().getSignature();

		Intent closeIntent = new Intent(SearchWidgetActivity.SEARCH_ACTION_NEW_ACTIVITY);
		closeIntent.putExtra(SearchWidgetActivity.EXTRA_GESTURE_SIGNATURE, signature);
		context.sendBroadcast(closeIntent);

		Intent intent = new Intent(context, SearchWidgetActivity.class);
		// NEW_TASK allows starting from a context that may not be an activity, CLEAR_TASK drops
		// any activities already in the target task, and NO_ANIMATION skips the transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		intent.putExtra(SearchWidgetActivity.EXTRA_GESTURE_SIGNATURE, signature);
		intent.putExtra("window_flags", WINDOW_FLAGS);
		context.startActivity(intent);
	}
}
