package com.belmelia.plugin.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.plugin.BaseDialog;

public class VideoRenameDialog extends BaseDialog implements View.OnClickListener {

	private Button okButton;
	private Button cancelButton;
	private EditText nameEdit;
	private String originalName;
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.action_video_rename_dialog, null);
		Bundle bundle = getActivity().getIntent().getBundleExtra("bundle");
		originalName = bundle.getString("name");
		position = bundle.getInt("pos", 0);
		nameEdit = (EditText) view.findViewById(R.id.action_video_rename_dialog_et);
		nameEdit.setText(originalName);
		nameEdit.setFocusable(true);
		nameEdit.setSelection(originalName.length());
		cancelButton = (Button) view.findViewById(R.id.action_video_rename_dialog_cancle);
		okButton = (Button) view.findViewById(R.id.action_video_rename_dialog_ok);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// 延迟弹出软键盘
		Thread keyboardThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(180);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Activity activity = VideoRenameDialog.this.getActivity();
				if (activity != null)
					SystemServices.getInputMethodManager(activity).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		};
		keyboardThread.start();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().overridePendingTransition(ResourceUtils.getAnimId("activity_in_from_bottom"), 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_video_rename_dialog_ok) {
			String newName = String.valueOf(nameEdit.getText());
			if (originalName.equals(newName)) {
				getActivity().finish();
			} else if (newName == null || newName.trim().length() == 0) {
				Toast.makeText(getActivity(), R.string.action_video_rename_toast, Toast.LENGTH_SHORT).show();
			} else if (newName != null) {
				Intent intent = new Intent();
				intent.setAction(VideoListActivity.VIDEO_RENAME);
				intent.putExtra("pos", position);
				intent.putExtra("name", newName);
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			}
		} else if (v.getId() == R.id.action_video_rename_dialog_cancle) {
			getActivity().finish();
		}
	}

	@Override
	public void onActivityFinished() {
		getActivity().overridePendingTransition(0, ResourceUtils.getAnimId("activity_out_to_bottom"));
	}
}
