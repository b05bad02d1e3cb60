/*
 * Adds direct dispatch to GestureDispatcher by posting a message instead of running the action
 * here.
 */
package com.dalrivo.framework.helper;

import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.session.GestureDispatcher;

/**
 * The application's recognition helper: the gesture dispatcher.
 */
public class DefaultRecognitionHelper extends GestureDispatcher implements RecognitionHelper {

	@Override
	public boolean dispatch(Gesture gesture, Class<?> action, ActionSetting setting) {
		// Packs the gesture, the action class and the setting into one array in that order, and
		// returns postMessage's result.
		return postMessage(4, new Object[] { gesture, action, setting });
	}
}
