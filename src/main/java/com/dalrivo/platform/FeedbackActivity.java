/*
 * Shows a feedback conversation kept by a FeedbackAgent and lets the user add messages to it.
 * onCreate syncs the agent and binds its default conversation to a ListView through
 * ConversationAdapter, which reads the conversation's reply list directly on every call. The send
 * button posts an empty message to a Handler bound to this activity. Its handleMessage adds the
 * typed text and then a fixed auto-reply text as user replies, and the sync callbacks refresh the
 * list.
 */
package com.dalrivo.platform;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 意见反馈页
 * 
 */
public class FeedbackActivity extends AbstractActivity implements Handler.Callback, View.OnClickListener, AbstractActivity.ActionBarHomeListener, Conversation.SyncListener {
    /**
     * Stores itself as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    private static final class ConversationViewHolder {
        final TextView dateView;
        final TextView remoteContentView;
        final TextView localContentView;

        public ConversationViewHolder(View view) {
            dateView = (TextView) view.findViewById(R.id.activity_feedback_conversation_date);
            remoteContentView = (TextView) view.findViewById(R.id.activity_feedback_conversation_content_remote);
            localContentView = (TextView) view.findViewById(R.id.activity_feedback_conversation_content_local);
            view.setTag(this);
        }
    }

    /**
     * Keeps no copy of the data: count, items and rows are read from activity.conversation each
     * time, so notifyDataSetChanged is enough after a sync.
     */
    private final static class ConversationAdapter extends BaseAdapter {
        private final FeedbackActivity activity;
        final LayoutInflater inflater;
        final String autoReplyText;

        public ConversationAdapter(FeedbackActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            autoReplyText = activity.getString(R.string.activity_feedback_auto_reply);
        }

        @Override
        public int getCount() {
            final List<Reply> replyList = activity.conversation.getReplyList();
            // A null reply list counts as an empty conversation.
            return replyList == null ? 0 : replyList.size();
        }

        @Override
        public Object getItem(int index) {
            return activity.conversation.getReplyList().get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ConversationViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_feedback_conversation_item, null);
                holder = new ConversationViewHolder(convertView);
            } else {
                holder = (ConversationViewHolder) convertView.getTag();
            }
            // The date line is shown for the first row and for any row more than one minute after
            // the previous one. For example, replies at 10:00:00 and 10:00:45 show one date, while
            // a reply at 10:02:00 (75 s later) shows its own.
            int visible = View.GONE;
            final List<Reply> replies = activity.conversation.getReplyList();
            final Reply reply = replies.get(position);
            if (position > 0) {
                final Reply lastRecord = replies.get(position - 1);
                final long lastTime = lastRecord.getDatetime().getTime();
                final long currentTime = reply.getDatetime().getTime();
                if (currentTime - lastTime > 60 * 1000) {
                    visible = View.VISIBLE;
                }
            } else if (position == 0) {
                visible = View.VISIBLE;
            }
            final String replyText = reply.getContent();
            // Developer replies go to the remote bubble, and so does the auto-reply text even
            // though it is stored as a user reply; everything else appears as local.
            if (reply instanceof DevReply || replyText.equals(autoReplyText)) {
                holder.remoteContentView.setText(replyText);
                holder.remoteContentView.setVisibility(View.VISIBLE);
                holder.localContentView.setVisibility(View.GONE);
            } else {
                holder.localContentView.setText(replyText);
                holder.localContentView.setVisibility(View.VISIBLE);
                holder.remoteContentView.setVisibility(View.GONE);
            }
            // Formatted with the default locale's date-time style, even when the line is hidden.
            holder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
            holder.dateView.setVisibility(visible);
            return convertView;
        }
    }

    private Button sendButton;
    private ListView historyList;
    private EditText replyInput;

    private FeedbackAgent feedbackAgent;
    /**
     * Bound to the thread that constructs the activity, so handleMessage runs on that same thread.
     */
    private final Handler handler = new Handler(this);

    private Conversation conversation;

    private ConversationAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_feedback_conversation);
        super.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_quit);

        feedbackAgent = new FeedbackAgent(this);
        // Sync is started before the default conversation is fetched and bound to the adapter.
        feedbackAgent.sync();
        conversation = feedbackAgent.getDefaultConversation();
        adapter = new ConversationAdapter(this);
        sendButton = (Button) findViewById(R.id.activity_feedback_button_send);
        sendButton.setOnClickListener(this);
        historyList = (ListView) findViewById(R.id.activity_feedback_conversation_history);
        replyInput = (EditText) findViewById(R.id.activity_feedback_reply);
        historyList.setAdapter(adapter);
        setHomeAndUpListener(this);
    }

    /**
     * Empty input adds nothing and returns false. Otherwise the field is cleared and the text
     * added and synced; then, after pausing this thread for 500 ms, the auto-reply text is added
     * as a second user reply and synced.
     */
    @Override
    public boolean handleMessage(Message msg) {
        final String autoReplyText = getString(R.string.activity_feedback_auto_reply);
        UserInfo userInfo = feedbackAgent.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        final String reply = replyInput.getText().toString();
        boolean canSend = false;
        if (reply != null && !reply.equals("")) {
            canSend = true;
            replyInput.getEditableText().clear();
            conversation.addUserReply(reply);
            conversation.sync(this);

            // Auto respond..
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            conversation.addUserReply(autoReplyText);
            conversation.sync(this);
        }

        return canSend;
    }

    @Override
    public void onReceiveDevReply(List<DevReply> replies) {
        // Both sync callbacks only refresh the list, because the adapter reads the conversation
        // directly.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendUserReply(List<Reply> replies) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActionBarHomeAndUpClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.activity_feedback_button_send == id) {
            // The send work is posted as a message, so it runs in a later handler pass on the same
            // thread rather than inside the click callback.
            handler.sendMessage(handler.obtainMessage());
        }

    }

    @Override
    public void finish() {
        // Adds the slide-out-to-right animation to every exit, matching the entry animation set in
        // onCreate.
        super.finish();
        super.overridePendingTransition(0, R.anim.activity_out_to_right);
    }

}
