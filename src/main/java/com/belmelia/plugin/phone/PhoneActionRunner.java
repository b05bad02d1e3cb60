/*
 * Serves as the settings page of the phone action: an input for the number, which fillSetting
 * copies into the PhoneSetting.
 */
package com.belmelia.plugin.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the phone action: the number to call. Left empty, the gesture opens the
 * dialer instead.
 */
public class PhoneActionRunner extends ActionRunner<PhoneSetting> {
	/**
	 * Created in onCreateView, so fillSetting relies on the view having been made first.
	 */
	private EditText number;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_phone_runner, container, false);
		number = (EditText) view.findViewById(R.id.action_phone_number);
		return view;
	}

	@Override
	protected void fillSetting(PhoneSetting setting) {
		// The text is trimmed, so an input of only spaces is saved as an empty number.
		setting.setPhoneNumber(number.getText().toString().trim());
	}
}
