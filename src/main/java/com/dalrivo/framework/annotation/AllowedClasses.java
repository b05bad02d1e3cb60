/*
 * Kept at run time so it can be read by reflection; value is required, and an empty array lists no
 * class.
 */
package com.dalrivo.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Classes a session may bring to the front over the lock screen, on the application class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AllowedClasses {
	Class<?>[] value();
}
