/*
 * Type annotation kept at run time so reflection can read which thread an action runs on; when
 * unset, thread stays 0, the main thread.
 */
package com.dalrivo.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * thread 1 runs the action on the dispatcher's worker thread, anything else on the main thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionAnnotation {
	int thread() default 0;
}
