/*
 * Fragment shown when headset recognition fails, with an OK button and a feedback button. Either
 * button finishes the host activity. The feedback button, on a connected network, first starts a
 * background task that posts a hashed device identifier, the model and the brand to a URL from
 * string resources, and shows a toast if the JSON reply has code 0. While the fragment is started,
 * a SMARTKEY_STATE_CHANGED broadcast with state false also closes the host. Attaching makes the
 * host window turn the screen on and show over the lock screen.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * smartkey识别错误对话框
 * 
 */
public class HeadsetErrorDialog extends Fragment implements View.OnClickListener {

	private static final Logger LOG = LoggerFactory.getLogger(HeadsetErrorDialog.class);

	private Button okButton, feedbackButton;

	/**
	 * Saved in onAttach and passed to the upload task as its context, which uses it to reach the
	 * telephony and Wi-Fi managers.
	 */
	private Activity activity ;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears the SmartKey resolving flag once the host activity has been created.
		SmartKey.setResolving(false);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		NetworkInfo activeNetwork = SystemServices.getConnectivityManager(
				SmartKey.getInstance().getApplicationContext()).getActiveNetworkInfo();
		// The upload runs only for the feedback button while a network is connected. The OK
		// button, or no network, just finishes the host. The task shows its toast through the
		// application context, not through the activity finished on the next line.
		if (id == R.id.activity_headset_error_feekback 
				&& activeNetwork != null && activeNetwork.isConnected()) {
			new PhoneInfoUploadTask(getString(R.string.activity_headset_error_up_phonebuild_model_url), activity).execute();
		}
		getActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_headset_error, null);
		okButton = (Button) view.findViewById(R.id.activity_headset_error_button_ok);
		feedbackButton = (Button) view.findViewById(R.id.activity_headset_error_feekback);
		okButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dalrivo.intent.action.SMARTKEY_STATE_CHANGED");
		// Registered here and unregistered in onStop, so the two calls stay paired; unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		getActivity().registerReceiver(stateReceiver, intentFilter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(stateReceiver);
	}

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 停止状态变更广播
			Bundle extras = intent.getExtras();
			// Only an explicit false state closes the host. Missing extras, a missing key, or true
			// are ignored.
			if (extras != null && extras.containsKey("state")
					&& !extras.getBoolean("state")) {
				HeadsetErrorDialog.super.getActivity().finish();
			}
		}
	};
	
	/**
	 * 发送手机参数到服务器的asynctask 
	 * */
	private final class PhoneInfoUploadTask extends AsyncTask<Void, Void, String>{
		final String url;
		final Context context; 
		

		public PhoneInfoUploadTask(String url, Context context) {
			this.url = url;
			this.context = context;
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestPhoneInfo();
		}

		/**请求上传用户手机信息的方法
		 * @return Json 数据的返回值
		 * */
	    protected String requestPhoneInfo(){
	    	// Stays null on a non-200 status, a null entity, or any Throwable, and onPostExecute
	    	// ignores a null result.
	    	String result = null;
	    	DefaultHttpClient httpClient = null;
	    	HttpPost httpPost = null;
			HttpResponse response = null;
			HttpEntity entity = null;
			StatusLine statusLine = null;
	    	try {
	    		httpClient = new DefaultHttpClient();
				//设置链接超时（单位毫秒）
				 HttpParams param = httpClient.getParams();
				 // Connection timeout and socket read timeout are both 20000 ms, so a stalled
				 // server ends the request within about 20 seconds per phase.
				 param.setParameter("http.connection.timeout", 20000); 
				 param.setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);
				httpPost = new HttpPost(url);
				List<NameValuePair> listBasicNameValue = new ArrayList<NameValuePair>();
				String deviceid = SystemServices.getTelephonyManager(context).getDeviceId();
				String macaddress = SystemServices.getWifiManager(context).getConnectionInfo()
						.getMacAddress();
				// Only the hash of device id plus MAC address is sent as uid, not either value
				// itself. A null id becomes the text null in the concatenation.
				listBasicNameValue.add(new BasicNameValuePair("uid",
						HashUtil.hash(deviceid + macaddress)));
				listBasicNameValue.add(new BasicNameValuePair("phoneModel",
						Build.MODEL));
				listBasicNameValue.add(new BasicNameValuePair("manufacturer",
						Build.BRAND));
				
				httpPost.setEntity(new UrlEncodedFormEntity(listBasicNameValue, HTTP.UTF_8));
				response = httpClient.execute(httpPost);
				
				statusLine = response.getStatusLine();
				if (HttpStatus.SC_OK != statusLine.getStatusCode()) {
					LOG.error(statusLine.getReasonPhrase());
				} else {
					entity = response.getEntity();
					if (entity != null) {
						result = EntityUtils.toString(entity);
					}
				}
	    	}catch(Throwable e){
	    		LOG.error(e);
	    	}finally{
	    		if (httpClient != null) {
	    			// Runs in finally, so the connection manager is shut down on success, on a bad
	    			// status, and after any exception.
	    			httpClient.getConnectionManager().shutdown();
	    		}
	    	}
	    	return result;
	    }

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A toast appears only for a non-empty JSON reply whose code is the integer 0. Other
			// codes are silent, and unparsable text is logged as a warning.
			if (result != null && !"".equals(result)) {
				JSONObject jsonObject;
				// 解析Json串
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.has("code")) {

						if (jsonObject.getInt("code") == 0) {
							Toast.makeText(SmartKey.getInstance().getApplicationContext(),
									R.string.activity_headset_error_response_msg,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					LOG.warn(e);
				}

			}
		}
	}
}
