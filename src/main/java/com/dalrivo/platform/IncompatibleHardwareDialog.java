/*
 * A fragment that inflates the incompatible-hardware layout and, when its OK button is tapped,
 * finishes the activity hosting it.
 */
package com.dalrivo.platform;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tells that SmartKey does not work on this device; shown in AlertDialog. OK closes it.
 */
public class IncompatibleHardwareDialog extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the root of the layout are not applied.
		View view = inflater.inflate(R.layout.dialog_incompatible_hardware, null);
		view.findViewById(R.id.dialog_incompatible_hardware_ok).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Closes the whole host activity, not just this fragment.
		getActivity().finish();
	}
}
