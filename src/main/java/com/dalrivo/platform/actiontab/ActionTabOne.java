/*
 * Binds the base tab to the gesture "*", which is seeded with the capture action.
 */
package com.dalrivo.platform.actiontab;

/**
 * The home tab of the gesture "*".
 */
public class ActionTabOne extends ActionTab {
    @Override
    protected String getGestureSignature() {
        return "*";
    }
}
