/*
 * Type annotation kept at run time, so reflection can read its single required string from the
 * annotated class.
 */
package com.dalrivo.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The headset name the application was made for; the default of the saved headset name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HeadsetName {
	String value();
}
