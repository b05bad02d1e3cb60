/*
 * Gesture action that opens the toolbox screen. The constructor checks flash support and state and
 * may add a session flag. When run, the action records the use and starts the toolbox activity in
 * a fresh task, passing the signature of the session's gesture.
 */
package com.qihoo360.smartkey.action.toolbox;

import android.content.Intent;

import common.util.DeviceInfo;

import com.qihoo360.smartkey.statistics.SmartKeyManager;
import com.dalrivo.framework.action.BaseAction;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.session.Session;

@ActionAnnotation(
        iconRes = 2130837655,
        pressedIconRes = 2130837654,
        labelRes = 2131492884,
        name = "ToolBox",
        logTag = ToolBoxLogTag.class)
public class ToolBoxAction extends BaseAction<ToolBoxSetting> {
    private final Logger logger = LoggerFactory.getLogger(ToolBoxAction.class);

    public ToolBoxAction(final Session session, ToolBoxSetting actionSetting) {
        super(session, actionSetting);

        boolean flashSupported = DeviceInfo.isFlashSupported(getContext(), false);
        boolean flashEnabled = DeviceInfo.isFlashEnabled(getContext(), false);

        // Session flag 1 is added only when flash is supported but not enabled. Both checks pass
        // false as their second argument.
        if (flashSupported && !flashEnabled) {
            session.addFlags(1);
        }

        logger.setTag(ToolBoxLogTag.class);
    }

    @Override
    public void run() {
        SmartKeyManager.getInstance().recordToolBox();
        Intent intent = new Intent();
        intent.setClass(getContext(), ToolBoxActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // ToolBoxActivity reads the signature back under the same gesture key and hands it to its
        // panel.
        intent.putExtra("gesture", getSession().getGesture().getSignature());
        getContext().startActivity(intent);
    }
}
