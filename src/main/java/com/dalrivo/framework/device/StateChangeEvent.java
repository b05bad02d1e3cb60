/*
 * Immutable event that carries a device's previous and new state; EventObject keeps the source and
 * rejects a null one with IllegalArgumentException.
 */
package com.dalrivo.framework.device;

import java.util.EventObject;

/**
 * A device's state went from one value to another.
 */
public class StateChangeEvent extends EventObject {
	private static final long serialVersionUID = 3215770613436718465L;

	private final int oldState;
	private final int newState;

	public StateChangeEvent(Object source, int oldState, int newState) {
		super(source);
		this.oldState = oldState;
		this.newState = newState;
	}

	public int getOldState() {
		return oldState;
	}

	public int getNewState() {
		return newState;
	}
}
