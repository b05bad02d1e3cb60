/*
 * Asks the user to confirm deleting a list entry whose position comes from the launch bundle. OK
 * broadcasts a delete action carrying that position and closes, and Cancel only closes. Enter and
 * exit use a bottom slide animation.
 */
package com.belmelia.plugin.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.plugin.BaseDialog;

public class RecordDeleteDialog extends BaseDialog implements View.OnClickListener
{
	private Button okButton;

	private Button cancelButton;

	private String itemName;
	
	private int itemPosition;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.action_record_delete_dialog, null);

		Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
		itemName = bundle.getString("name");
		// Defaults to position 0 when the bundle has no "pos" key.
		itemPosition = bundle.getInt("pos", 0);
		
		cancelButton = (Button) view.findViewById(R.id.action_record_delete_dialog_cancle);
		okButton = (Button) view.findViewById(R.id.action_record_delete_dialog_ok);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Enter animation slides in from the bottom; 0 means the previous screen has no exit
		// animation.
		getActivity().overridePendingTransition(ResourceUtils.getAnimId("activity_in_from_bottom"), 0);
	}
	
	@Override
	public void onActivityFinished() {
		// Mirrors the enter animation by sliding out to the bottom when the host finishes.
		getActivity().overridePendingTransition(0, ResourceUtils.getAnimId("activity_out_to_bottom"));
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.action_record_delete_dialog_ok)
		{
			Intent intent = new Intent();
			intent.setAction("com.belmelia.plugin.record.delete");
			// Only the position travels in the broadcast; a receiver must map it back to the list
			// entry.
			intent.putExtra("pos", itemPosition);
			getActivity().sendBroadcast(intent);
			getActivity().finish();
		}
		else if (v.getId() == R.id.action_record_delete_dialog_cancle)
		{
			getActivity().finish();
		}
	}
}
