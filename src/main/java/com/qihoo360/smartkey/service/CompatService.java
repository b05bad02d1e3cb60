/*
 * Service that, on creation, runs two background tasks deciding whether this device model is
 * listed as incompatible for hardware features and for camera features, and records each outcome
 * through SmartKey's compatibility setters. Each task first seeds a configuration repository from
 * a bundled asset when its key is absent. If the network is up, it then posts to a URL taken from
 * string resources and stores the response's allCompatModel array under the same key. The
 * resulting text is searched case-insensitively for Build.MODEL in onPostExecute, on the main
 * thread.
 */
package com.qihoo360.smartkey.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.smartkey.R;
import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.app.AutostartService;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.entity.ConfigurationEntity;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.util.DeviceUtils;
import com.dalrivo.framework.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompatService extends AutostartService {
	private static final Logger	logger	= LoggerFactory.getLogger(CompatService.class);

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable; it does its work only from onCreate.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		new HardwareCompatTask().execute();
		new CameraCompatTask().execute();
	}

	/**
	 * Returns null on any failure, e.g. a missing asset, so callers must check for null.
	 */
	private static InputStream openAsset(Context context, String key) {
		InputStream input = null;
		try {
			input = context.getResources().getAssets().open(key);
		} catch (Exception e) {}
		return input;
	}

	private abstract class ConfigLoadTask extends AsyncTask<Void, Void, String> {
		final String												key;
		final String												configPath;
		final String												remoteUrl;
		final Repository<ConfigurationEntity>	configStore;

		public ConfigLoadTask(String key, String configPath, String url) {
			// The cast requires the hosting application to implement DaoProvider, as SmartKey
			// does.
			DaoProvider provider = (DaoProvider) CompatService.this.getApplication();
			this.key = key;
			this.configPath = configPath;
			this.remoteUrl = url;
			this.configStore = provider.getRepository(ConfigurationEntity.class);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the key is already stored and the network is down; onPostExecute
			// then leaves compatibility unchanged.
			String value = null;
			// seed the store from the bundled asset when the key is not stored yet
			if (!configStore.exists(key)) {
				InputStream input = null;
				try {
					input = openAsset(CompatService.this, configPath);
					if (input != null) {
						value = StreamUtils.readString(input);
						configStore.createOrUpdate(new ConfigurationEntity(key, value));
					}
				} catch (Throwable t) {
					logger.error(t);
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {}
					}
				}
			}
			// When the network is up, the remote result replaces the asset text, even when the
			// fetch returns null.
			if (DeviceUtils.isNetworkAvailable()) {
				value = fetchRemoteConfig();
			}
			return value;
		}

		protected String fetchRemoteConfig() {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpParams httpParams = client.getParams();
				// Both the connect and the read timeout are 20000 ms, i.e. 20 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
				HttpConnectionParams.setSoTimeout(httpParams, 20000);
				HttpPost httpPost = new HttpPost(remoteUrl);
				HttpResponse response = client.execute(httpPost);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Any status other than 200 is logged with its reason phrase and yields null.
				if (200 != statusCode) {
					logger.error(statusLine.getReasonPhrase());
				} else {
					HttpEntity entity = response.getEntity();
					if (null != entity) {
						String result = EntityUtils.toString(entity);
						// A body without an allCompatModel array makes saveRemoteConfig throw. The
						// catch below then returns null and nothing is stored.
						saveRemoteConfig(result);
						return result;
					}
				}
			} catch (Throwable t) {
				logger.error(t);
			}
			return null;
		}

		protected void saveRemoteConfig(String text) throws JSONException {
			// Only the allCompatModel array text is stored, while the caller receives the whole
			// response body.
			JSONObject json = new JSONObject(text);
			JSONArray allCompatModel = json.getJSONArray("allCompatModel");
			ConfigurationEntity entity = new ConfigurationEntity();
			entity.setKey(key);
			entity.setValue(allCompatModel.toString());
			configStore.createOrUpdate(entity);
		}
	}

	private final class CameraCompatTask extends ConfigLoadTask {
		public CameraCompatTask() {
			super("incompat_camera", "compat/incompat_camera.json", getString(R.string.service_incompat_camera_url));
		}

		@Override
		protected void onPostExecute(String incompatList) {
			applyCameraRule(incompatList);
		}

		protected void applyCameraRule(String incompatList) {
			super.onPostExecute(incompatList);
			if (!TextUtils.isEmpty(incompatList)) {
				// Quoting makes characters in the model name match literally. The search looks for
				// the name anywhere in the text, so a model contained in a longer listed name also
				// counts.
				String strPattern = Pattern.quote(Build.MODEL);
				Pattern p = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(incompatList);
				// A match stores false (incompatible); no match stores true.
				SmartKey.setCameraCompatibility(!m.find());
			}
		}
	}

	private final class HardwareCompatTask extends ConfigLoadTask {
		public HardwareCompatTask() {
			super("incompat_hardware", "compat/incompat_hardware.json", getString(R.string.service_incompat_hardware_url));
		}

		@Override
		protected void onPostExecute(String incompatList) {
			applyHardwareRule(incompatList);
		}

		protected void applyHardwareRule(String incompatList) {
			super.onPostExecute(incompatList);
			if (!TextUtils.isEmpty(incompatList)) {
				// Same literal, case-insensitive search as the camera rule, applied to the
				// hardware list.
				String strPattern = Pattern.quote(Build.MODEL);
				Pattern p = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(incompatList);
				SmartKey.setHardwareCompatibility(!m.find());
			}
		}
	}
}
