/*
 * Lets the user rename one recording. It reads the current name and list position from the
 * launching intent's bundle, prefills the edit field and opens the soft keyboard after a short
 * delay. On OK the new name is checked; if accepted, it goes out as a RECORD_RENAME broadcast,
 * which RecordListActivity's receiver applies to both the file and the list. Cancel, or an
 * unchanged name, only closes the dialog. The dialog enters from the bottom and leaves toward the
 * bottom.
 */
package com.belmelia.plugin.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrivo.ResourceUtils;
import com.dalrivo.framework.plugin.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音重命名对话框
 */

public class RecordRenameDialog extends BaseDialog implements OnClickListener {

	private EditText nameInput;
	private Button okButton;
	private Button cancelButton;

	// 用来存放录音原始名称
	private String originalName;
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.action_record_rename_dialog,
				null);
		Bundle bundle = this.getActivity().getIntent()
				.getBundleExtra("bundle");
		// Expects a bundle that contains "name"; "pos" defaults to 0 when absent.
		originalName = bundle.getString("name");
		position = bundle.getInt("pos", 0);
		nameInput = (EditText) view
				.findViewById(R.id.action_record_rename_dialog_et);
		nameInput.setText(originalName);
		// 进入编辑状态，光标移到末尾
		nameInput.setFocusable(true);
		// Puts the cursor at the end of the prefilled name.
		nameInput.setSelection(originalName.length());

		nameInput.setFocusable(true);
		nameInput.setFocusableInTouchMode(true);
		nameInput.requestFocus();
		// Shows the soft keyboard once, 500 ms later, from the Timer's thread; the timer cancels
		// itself after that single run.
		final Timer timer = new Timer();   
		timer.schedule(new TimerTask() {  
		    @Override
		    public void run() {  
		        InputMethodManager imm = (InputMethodManager) nameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.showSoftInput(nameInput, 0);  
		        timer.cancel();
		    }  
		}, 500); //延时0.5s 

		cancelButton = (Button) view
				.findViewById(R.id.action_record_rename_dialog_cancle);

		okButton = (Button) view
				.findViewById(R.id.action_record_rename_dialog_ok);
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

		this.getActivity().overridePendingTransition(
				ResourceUtils.getAnimId("activity_in_from_bottom"), 0);
	}

	@Override
	public void onActivityFinished() {

		this.getActivity().overridePendingTransition(0,
				ResourceUtils.getAnimId("activity_out_to_bottom"));

	}

	@Override
	public void onClick(View src) {

		// Checks run in order: an unchanged name closes the dialog, a blank name after trimming
		// shows a toast, then a pattern check runs. The pattern allows ideographs in
		// U+4E00–U+9FA5, ASCII letters, digits, underscore and hyphen, so "memo 2" fails on the
		// space while "memo_2" passes.
		if (src.getId() == R.id.action_record_rename_dialog_ok) {

			// 获取修改后的名字
			String editName = String.valueOf(nameInput.getText());
			// 如果没有修改则直接关闭，否则先判断名字是否为空
			// trim()去掉前后的空格
			if (originalName.equals(editName)) {
				this.getActivity().finish();
			} else if (editName == null || editName.trim().length() == 0) {
				Toast.makeText(
						this.getActivity(),
						R.string.action_record_rename_toast_file_name_should_not_empty,
						Toast.LENGTH_SHORT).show();
			} else if (!editName.matches("[\u4e00-\u9fa5\\w\\-]*")) {
				Toast.makeText(
						this.getActivity(),
						R.string.action_record_rename_toast_not_conform_to_the_naming_rules,
						Toast.LENGTH_SHORT).show();
			} else {
				// 发送重命名广播
				Intent intent = new Intent();
				// The receiver resolves "pos" against its own lists and appends ".amr" to the
				// name.
				intent.setAction(RecordListActivity.RECORD_RENAME);
				intent.putExtra("pos", position);
				intent.putExtra("name", editName);
				this.getActivity().sendBroadcast(intent);

				this.getActivity().finish();
			}

		} else if (src.getId() == R.id.action_record_rename_dialog_cancle) {

			this.getActivity().finish();
		}

	}

}
