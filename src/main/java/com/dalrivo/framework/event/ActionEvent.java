/*
 * Immutable pair of the action about to run and the gesture that set it off, handed to each
 * ActionListener.
 */
package com.dalrivo.framework.event;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.recognition.Gesture;

/**
 * An action about to run for a gesture.
 */
public class ActionEvent {
	private final Action<?> action;
	private final Gesture gesture;

	public ActionEvent(Action<?> action, Gesture gesture) {
		this.action = action;
		this.gesture = gesture;
	}

	public Action<?> getAction() {
		return action;
	}

	public Gesture getGesture() {
		return gesture;
	}
}
