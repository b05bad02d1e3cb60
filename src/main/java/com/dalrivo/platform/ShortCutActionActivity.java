/*
 * Runs one stored gesture action from a launcher shortcut without showing a screen. onCreate reads
 * the action class name, gesture signature and event name from the intent. launchAction resolves
 * the action class, its entity record and the saved setting for that gesture, then dispatches a
 * synthetic gesture to the recognition helper. Vibration and an analytics event follow only a
 * successful dispatch, and the activity finishes at once whatever the outcome.
 */
package com.dalrivo.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.storage.DaoProvider;
import com.dalrivo.framework.storage.Repository;
import com.dalrivo.framework.helper.RecognitionHelper;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.recognition.VirtualGesture;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortCutActionActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String actionClassname = intent.getStringExtra("action_entity");
        String gesture = intent.getStringExtra("gesture_signature");
        String start = intent.getStringExtra("start_action");
        launchAction(actionClassname,gesture, start);
        // Runs right after launchAction returns, whether or not anything was dispatched, so this
        // activity never stays on screen.
        finish();
    }

    public void launchAction(String actionClassname,String gesture,String start) {
        RecognitionHelper recognitionHelper = SmartKey.getInstance()
                .getRecognitionHelper();
        Class<?> clazz;
        Class<? extends ActionSetting> setting;
        // Class.forName throws for a null or unknown name, and any failure here, including in the
        // setting-class lookup, ends the launch silently.
        try {
            clazz = Class.forName(actionClassname);
               setting = ActionDescriptors.getActionSettingClass(actionClassname);
            
        } catch (Exception e) {
            return;
        }
        DaoProvider appContext = (DaoProvider) SmartKey.getInstance()
                .getApplicationContext();
        Repository<ActionEntity> entityStore = appContext
                .getRepository(ActionEntity.class);

        Map<String, Object> criteria = new HashMap<String, Object>();
        criteria.put("name", actionClassname);
        // Only the first matching entity is used; a null or empty result ends the launch with
        // nothing dispatched.
        List<ActionEntity> actionList = entityStore.queryByFields(criteria);
        if (actionList == null || actionList.isEmpty()) {
            return;
        }

        ActionEntity actionEntity = actionList.get(0);
        String id = actionEntity.getId();
        // settings are stored per gesture and action id
        ActionSetting actionSetting = SmartKey.getInstance()
                .getRepository(setting).findById(gesture + ":" + id);
   
        // With gesture "L" and entity id "7" the lookup key is "L:7"; if no setting is stored
        // under that key, nothing runs.
        if (actionSetting == null) {
            return;
        }
        // Both timestamps come from the same uptime reading, so the synthetic gesture has zero
        // duration.
        recognitionHelper.dispatch(new VirtualGesture(gesture, SystemClock
                .uptimeMillis(), SystemClock.uptimeMillis()), clazz,
                actionSetting);
        vibrateFeedback(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("gesture", gesture);
        params.put("action", actionClassname);
        // The start extra serves as the analytics event id, with the gesture and action class as
        // parameters.
        MobclickAgent.onEvent(this, start, params);
    }
    
    private static void vibrateFeedback(Context context) {
        // The 30 ms pulse is skipped entirely while the global vibrator switch is off.
        if (!SmartKey.isVibratorSwitchOn()) {
            return;
        }

        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(30);
    }

}
