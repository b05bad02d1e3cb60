/*
 * Handles the result of a turn-off started by FlashAction.run. A nonzero status shows an error
 * toast and leaves sessions alone; zero cancels the shared toast and runs the auto-release task at
 * once to destroy the recorded sessions.
 */
package com.qihoo360.smartkey.action.flash;

import com.dalrivo.framework.device.DeviceOperation;
import com.dalrivo.framework.device.OperationCallback;
import com.dalrivo.framework.flashlight.FlashlightDevice;

// 手电筒关闭回调
class TurnOffResultHandler implements OperationCallback<FlashlightDevice> {
    final FlashAction flashAction;

    TurnOffResultHandler(FlashAction action) {
        flashAction = action;
    }

    @Override
    public void onComplete(DeviceOperation<FlashlightDevice> controller, int status) {
        if (status != 0) {
            FlashAction.toast.setText(2131492918);
            FlashAction.toast.show();
        } else {
            FlashAction.toast.cancel();
            FlashAction.autoReleaseTask.run();
        }
    }
}
