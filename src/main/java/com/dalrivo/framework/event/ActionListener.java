/*
 * Listener interface with a single callback that receives an ActionEvent.
 */
package com.dalrivo.framework.event;

/**
 * Told of each action the dispatcher runs, before it runs.
 */
public interface ActionListener {
	void onAction(ActionEvent event);
}
