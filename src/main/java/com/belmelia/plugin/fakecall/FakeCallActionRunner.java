/*
 * Settings page for the fake call: onCreateView finds the two text fields, and fillSetting later
 * copies them into the setting or refuses.
 */
package com.belmelia.plugin.fakecall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.action.InvalidActionSettingException;

/**
 * The fake call's settings page: it takes the caller's name (required) and number.
 */
public class FakeCallActionRunner extends ActionRunner<FakeCallSetting> {
	private EditText name;
	private EditText number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_fakecall_setting, container, false);
		name = (EditText) view.findViewById(R.id.fakecall_setting_name);
		number = (EditText) view.findViewById(R.id.fakecall_setting_number);
		return view;
	}

	@Override
	protected void fillSetting(FakeCallSetting setting) throws InvalidActionSettingException {
		// Trimming first means a name of only spaces counts as empty and is refused.
		String contactName = name.getText().toString().trim();
		if (TextUtils.isEmpty(contactName)) {
			// The exception carries the user-facing message, and the setting is left unchanged.
			throw new InvalidActionSettingException(getString(R.string.action_fakecall_setting_no_name));
		}
		setting.setContactName(contactName);
		// The number is optional: an empty or blank field is stored as an empty string.
		setting.setPhoneNumber(number.getText().toString().trim());
	}
}
