/*
 * Hosts a dialog with the same OK and cancel handling as AudioNoInstallDialog but a different
 * layout. OK opens the download URL in a viewer and closes the host activity; cancel only closes
 * it. It does not track isShown, so AudioAction.run is not affected by it.
 */
package com.belmelia.plugin.ifly.audio;

import android.annotation.SuppressLint;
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

public class AudioVersionDialog extends BaseDialog implements View.OnClickListener
{

	private final Logger logger = LoggerFactory.getLogger(AudioVersionDialog.class);
	private Button okButton;
	private Button cancelButton;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState)
	{
		// A null parent is intended here, and the SuppressLint annotation silences lint's warning
		// about it.
		View view = inflater.inflate(R.layout.action_ifly_audio_confirm_version_dialog, null);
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
	public void onClick(View v)
	{
		// The buttons share their ids with AudioNoInstallDialog's layout, so the two dialogs use
		// the same branch checks.
		if (v.getId() == R.id.action_ifly_audio_dialog_ok)
		{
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
				// The host activity finishes whether or not a viewer for the URL was found; a
				// missing viewer is only logged.
				getActivity().finish();
			}
		}
		else if (v.getId() == R.id.action_ifly_audio_dialog_cancle)
		{
			getActivity().finish();
		}
	}
}
