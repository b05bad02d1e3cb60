/*
 * Base of an action's settings fragment. It reads the action entity and the gesture from the
 * fragment arguments and lets the page fill a setting. It then stores that setting and the
 * gesture's binding through the application's repositories. The setting type comes from the
 * subclass's type argument and the title from the action's descriptor.
 */
package com.dalrivo.framework.action;

import android.support.v4.app.Fragment;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.storage.Repository;

import java.lang.reflect.ParameterizedType;

/**
 * The settings page of an action, shown by ActionSettingActivity. Its arguments carry the chosen
 * "action_entity" and the "gesture_signature"; saving stores the setting under
 * "gesture:actionId" and binds the gesture to the action.
 */
public abstract class ActionRunner<S extends ActionSetting> extends Fragment {

	/** The setting class: the type argument given to ActionRunner. */
	@SuppressWarnings("unchecked")
	public Class<S> getSettingClass() {
		// Works only when the page class extends ActionRunner directly with a concrete type; for
		// example, ActionRunner<VideoSetting> gives VideoSetting.
		return (Class<S>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public CharSequence getTitle() {
		return SmartKey.getInstance().getString(ActionDescriptors.getDescriptor(getActionEntity().getName()).getLabel());
	}

	protected ActionEntity getActionEntity() {
		return (ActionEntity) getArguments().getSerializable("action_entity");
	}

	protected String getGestureSignature() {
		return getArguments().getString("gesture_signature");
	}

	/**
	 * Fills the setting from the page. Pages with values to take override this and throw when a
	 * required one is missing; nothing is stored then.
	 */
	protected void fillSetting(S setting) throws InvalidActionSettingException {
	}

	public void saveSetting() throws InvalidActionSettingException {
		String gesture = getGestureSignature();
		String actionId = getActionEntity().getId();
		// Gesture "G1" and action "7" give the id "G1:7", so each gesture keeps its own setting
		// for each action.
		String id = gesture + ":" + actionId;
		Repository<S> settings = SmartKey.getInstance().getRepository(getSettingClass());
		// An existing row is refilled in place; otherwise a new one is built through the setting
		// class's no-argument constructor, and any failure becomes InvalidActionSettingException.
		S setting = settings.findById(id);
		if (setting == null) {
			try {
				setting = getSettingClass().newInstance();
			} catch (Exception e) {
				throw new InvalidActionSettingException(e);
			}
			setting.setId(id);
			setting.setGesture(gesture);
		}
		// Filling comes before both writes, so a page that throws stores neither the setting nor
		// the binding.
		fillSetting(setting);
		settings.createOrUpdate(setting);
		// Bindings are keyed by gesture, so this replaces whatever action the gesture was bound to
		// before.
		SmartKey.getInstance().getRepository(ActionBinding.class).createOrUpdate(new ActionBinding(gesture, actionId));
	}
}
