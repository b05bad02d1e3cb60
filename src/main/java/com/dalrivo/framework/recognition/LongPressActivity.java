/*
 * Turns a launch of this activity into a long press gesture and finishes in every case. The
 * gesture is dispatched only when SmartKey is on, no pocket is detected in pocket mode, the intent
 * lacks the "from_smartkey" extra and the detection handle is ready; if only the last two checks
 * fail, the handle is released instead.
 */
package com.dalrivo.framework.recognition;

import android.app.Activity;
import android.os.Bundle;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.recognition.detection.DetectionManager;
import com.dalrivo.framework.recognition.detection.DetectionManager.DetectionHandle;
import com.dalrivo.framework.util.PocketDetector;

/**
 * LongPressActivity turns its launch into a long press gesture and finishes at once.
 */
public class LongPressActivity extends Activity {
    private Logger logger = LoggerFactory.getLogger(LongPressActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken before the checks and used as the gesture's start time; the one-argument
        // LongPressGesture constructor reads the clock again for its end time.
        long now = System.currentTimeMillis();
        if (!SmartKey.isSwitchOn()) {
            logger.debug("SmartKey is disabled");
        } else if (SmartKey.isPocketModeOn() && PocketDetector.isPocket(this)) {
            logger.debug("SmartKey is unavailable in pocket mode");
        } else {
            DetectionHandle handle = DetectionManager.getHandle();
            if (getIntent().hasExtra("from_smartkey") || !handle.isReady()) {
                DetectionManager.release(handle);
            } else {
                LongPressGesture gesture = new LongPressGesture(now);
                GestureRecognizer.getInstance().dispatch(gesture);
            }
        }

        finish();
    }
}
