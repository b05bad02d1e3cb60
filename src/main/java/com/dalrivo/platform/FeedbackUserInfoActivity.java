/*
 * Collects a contact string and a feedback message, saves the contact in local preferences, and
 * sends the message through the feedback SDK's default conversation. The submit button only posts
 * an empty message to the handler, so validation and sending run in handleMessage on the main
 * thread. On success it opens the SDK's own feedback screen and closes this one. An empty message
 * only shows an error toast.
 */
package com.dalrivo.platform;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 意见反馈
 *
 */
public class FeedbackUserInfoActivity extends AbstractActivity implements Handler.Callback, AbstractActivity.ActionBarHomeListener,
													Conversation.SyncListener{

	private EditText contactEdit;
	private EditText feedbackEdit;
	private Button submitButton;
	/**
	 * Bound to this activity as its Callback, so every message it receives is handled by
	 * handleMessage.
	 */
	private Handler handler = new Handler(this);
	private SharedPreferences prefs;
	/**
	 * Static and created lazily from the application context, so repeated empty submissions reuse
	 * one toast and replace its text rather than queueing several toasts.
	 */
	private static Toast toast;
	private FeedbackAgent feedbackAgent;
	private Conversation conversation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_feedback_user_info);
		super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);
		this.prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		this.contactEdit = (EditText) findViewById(R.id.activity_feedback_user_info_contact);
		this.feedbackEdit = (EditText) findViewById(R.id.activity_feedback_user_info_feed_msg);
		this.submitButton = (Button) findViewById(R.id.activity_feedback_user_info_define);
		this.feedbackAgent = new FeedbackAgent(this);
		
		// Starts a sync, then keeps the default conversation that handleMessage later appends the
		// user's reply to.
		feedbackAgent.sync();
		conversation = feedbackAgent.getDefaultConversation();
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage());
			}
		});
		
		super.setHomeAndUpListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Reuses any user info and contact map the SDK already holds, so the user_info entry is
		// added alongside existing contact keys instead of replacing them.
		UserInfo userInfo = feedbackAgent.getUserInfo();
		if(userInfo == null){
			userInfo = new UserInfo();
		}
		Map<String,String> contact = userInfo.getContact();
		if(contact == null){
			contact = new HashMap<String, String>();
		}
		
		String contactInfo = contactEdit.getEditableText().toString();
		// The contact is written to preferences whenever it is non-empty, even if the feedback
		// check below then rejects the submission.
		if(contactInfo.length() > 0)
			prefs.edit().putString("user_info", contactInfo).commit();
		
		String feedback = feedbackEdit.getEditableText().toString();
		// Empty feedback shows the error text and returns false, and nothing is sent to the SDK.
		if(feedback.length() < 1){
			if(toast == null){
				toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			}
			toast.setText(R.string.activity_feedback_user_info_err);
			toast.show();
		}else {
			contact.put("user_info", contactInfo);
			userInfo.setContact(contact);
			feedbackAgent.setUserInfo(userInfo);
			// The reply is appended before sync so that sync sends it. The listener callbacks
			// below are empty, so no result is acted on here.
			conversation.addUserReply(feedback);
			//发送信息
			conversation.sync(this);
			
		 FeedbackAgent feedbackAgent = new FeedbackAgent(FeedbackUserInfoActivity.this);
		 feedbackAgent.startFeedbackActivity();
		 finish();
			return true;
		}
		return false;
	}

	@Override
	public void onActionBarHomeAndUpClick(View v) {
		finish();
	}


	@Override
	public void onReceiveDevReply(List<DevReply> replies) {
		
	}


	@Override
	public void onSendUserReply(List<Reply> replies) {
		
	}
	
	@Override
	public void finish() {
		super.finish();
		super.overridePendingTransition(0, R.anim.activity_out_to_right);
	}
}
