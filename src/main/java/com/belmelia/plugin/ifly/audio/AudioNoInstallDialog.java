/*
 * Hosts a dialog telling the user the speech package is missing. OK opens the download URL in any
 * viewer and closes the host activity; cancel just closes it. The static isShown flag follows
 * onResume and onPause so AudioAction.run can tell when the dialog is in the foreground.
 */
package com.belmelia.plugin.ifly.audio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.plugin.BaseDialog;

public class AudioNoInstallDialog extends BaseDialog implements View.OnClickListener
{
	/**
	 * Shared by all instances: true between onResume and onPause, false otherwise, and read by
	 * AudioAction.run.
	 */
	public static boolean isShown = false;
	private final Logger logger = LoggerFactory.getLogger(AudioNoInstallDialog.class);
	private Button okButton;
	private Button cancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		// Passing a null parent means the root layout's own layout attributes are not applied.
		View view = inflater.inflate(
			R.layout.action_ifly_audio_no_install_dialog, null);
		okButton = (Button) view.findViewById(R.id.action_ifly_audio_dialog_ok);
		cancelButton = (Button) view
			.findViewById(R.id.action_ifly_audio_dialog_cancle);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause()
	{
		isShown = false;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		isShown = true;
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.action_ifly_audio_dialog_ok)
		{
			// This is the same URL resource the action descriptor passes to its ActionDependency.
			Uri dlUri = Uri.parse(getString(R.string.action_ifly_audio_dialog_url));
			Intent intent = new Intent(Intent.ACTION_VIEW, dlUri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try
			{
				getActivity().startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				logger.error(e);
			}
			finally
			{
				// The host activity finishes whether or not a viewer for the URL was found.
				getActivity().finish();
			}
		}
		else if (v.getId() == R.id.action_ifly_audio_dialog_cancle)
		{
			getActivity().finish();
		}
	}

}
