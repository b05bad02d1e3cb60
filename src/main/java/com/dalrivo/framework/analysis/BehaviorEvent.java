/*
 * Event whose source is the Action that fired, plus the Context and recognized Gesture involved;
 * all three are fixed at construction.
 */
package com.dalrivo.framework.analysis;

import android.content.Context;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.recognition.Gesture;

import java.util.EventObject;

public class BehaviorEvent extends EventObject {
	private static final long serialVersionUID = -1903053338048636639L;
	
	private final Context context;
	private final Gesture gesture;

    public BehaviorEvent(Context context, Action<?> source, Gesture gesture) {
		// EventObject rejects a null source, so the action must be non-null.
		super(source);
		
		this.context = context;
		this.gesture = gesture;
	}
    
    public Context getContext() {
		return context;
	}
    
    public Gesture getGesture() {
		return gesture;
	}
}
