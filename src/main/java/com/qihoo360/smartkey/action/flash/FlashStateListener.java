/*
 * Reacts to flashlight state events: state 1 posts the ongoing notification and starts the
 * five-minute auto-release timer; state 0 cancels both and immediately destroys the recorded
 * sessions. Other states are ignored.
 */
package com.qihoo360.smartkey.action.flash;

import com.dalrivo.framework.device.StateChangeEvent;
import com.dalrivo.framework.device.StateListener;

// 手电状态变化监听，如果关闭，则执行关闭手电的Action自动摧毁程序
final class FlashStateListener implements StateListener {
    @Override
    public void onStateChanged(StateChangeEvent event) {
        switch (event.getNewState()) {
            case 0:
                FlashAction.logger.info("Flashlight is OFF");
                FlashAction.updateNotification(false);
                FlashAction.autoReleaseTask.run();
                break;
            case 1:
                FlashAction.logger.info("Flashlight is ON");
                FlashAction.updateNotification(true);
                break;
            default:
                break;
        }
    }
}
