/*
 * Builds a WebChromeClient that turns each prompt() from a page into a reflective call to a method
 * of an exported object.
 */
package com.dalrivo.framework.js;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Makes the WebChromeClient through which a page's script calls the exported objects: the script
 * calls prompt() with {"obj": name, "func": method, "args": [...]} and gets the result as text.
 */
public final class JsBridgeFactory {
	private static final Logger log = LoggerFactory.getLogger(JsBridgeFactory.class);

	private JsBridgeFactory() {}

	public static WebChromeClient newInstance(WebView webView, final JSONObject exports) {
		return new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				try {
					JSONObject call = new JSONObject(message);
					// An unknown object name throws JSONException, which ends in cancel.
					Object target = exports.get(call.getString("obj"));
					JSONArray args = call.optJSONArray("args");
					// A missing "args" array means a call with no arguments.
					Object[] values = new Object[args == null ? 0 : args.length()];
					for (int i = 0; i < values.length; i++)
						values[i] = args.get(i);
					for (Method method : target.getClass().getMethods()) {
						// Methods match on name and argument count only, and the first match in
						// getMethods order is invoked; arguments of the wrong type make invoke
						// throw, which ends in cancel.
						if (method.getName().equals(call.getString("func")) && method.getParameterTypes().length == values.length) {
							// String.valueOf turns a null or void result into the text "null".
							result.confirm(String.valueOf(method.invoke(target, values)));
							return true;
						}
					}
				} catch (Exception e) {
					log.error(e);
				}
				result.cancel();
				// Returning true tells the WebView that the prompt was handled, so no dialog is
				// shown.
				return true;
			}
		};
	}
}
