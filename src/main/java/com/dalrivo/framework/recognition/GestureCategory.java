package com.dalrivo.framework.recognition;

/**
 * The enum class <code>GestureCategory</code> represents the categories of 
 * all possible <code>Gesture</code>.
 * 
 */
public enum GestureCategory {
	/**
	 * Declaration order fixes ordinal() values, so reordering changes them.
	 */
	NONE,
	SINGLE,
	MULTIPLE;
}
