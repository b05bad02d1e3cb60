/*
 * Resolves an action class by name through reflection, giving either its static descriptor or the
 * setting type that its superclass declares.
 */
package com.dalrivo.framework.action;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import java.lang.reflect.ParameterizedType;

/**
 * Finds an action's descriptor and setting class from the action's class name, as stored in
 * ActionEntity.name.
 */
public final class ActionDescriptors {
	private static final Logger log = LoggerFactory.getLogger(ActionDescriptors.class);

	private ActionDescriptors() {}

	/** The action class's static DESCRIPTOR, or null when the class or the field is missing. */
	@SuppressWarnings("unchecked")
	public static <A, S> Action.ActionDescriptor<A, S> getDescriptor(String className) {
		try {
			return (Action.ActionDescriptor<A, S>) Class.forName(className).getField("DESCRIPTOR").get(null);
		} catch (Exception e) {
			log.warn("No descriptor for %s\n", className);
			return null;
		}
	}

	/** The first type argument of the action class's direct superclass. */
	@SuppressWarnings("unchecked")
	public static Class<? extends ActionSetting> getActionSettingClass(String className) throws ClassNotFoundException {
		// For a class declared as extending Action<VideoSetting>, this yields VideoSetting; a
		// superclass without type arguments fails the cast with ClassCastException.
		ParameterizedType type = (ParameterizedType) Class.forName(className).getGenericSuperclass();
		return (Class<? extends ActionSetting>) type.getActualTypeArguments()[0];
	}
}
