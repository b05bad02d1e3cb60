/*
 * Extends RecognitionListener with dispatch, which takes the gesture, the action class and its
 * setting and returns a boolean.
 */
package com.dalrivo.framework.helper;

import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.recognition.Gesture;
import com.dalrivo.framework.recognition.RecognitionListener;

/**
 * Receives what the recognizer recognises and runs the bound actions; dispatch runs a given
 * action with a given setting for a gesture.
 */
public interface RecognitionHelper extends RecognitionListener {
	boolean dispatch(Gesture gesture, Class<?> action, ActionSetting setting);
}
