/*
 * Handles the outcome of a turn-on started by FlashReleaseCallback, reaching the action and
 * FlashlightManager through that callback's fields. A nonzero status shows an error toast. On
 * success the camera is checked again, so if it became unavailable after the check in
 * FlashAction.run, the light is switched back off with a toast.
 */
package com.qihoo360.smartkey.action.flash;

import com.dalrivo.framework.device.DeviceOperation;
import com.dalrivo.framework.device.OperationCallback;
import com.dalrivo.framework.device.camera.CameraUtil;
import com.dalrivo.framework.flashlight.FlashlightDevice;

// 打开手电筒回调
class TurnOnResultHandler implements OperationCallback<FlashlightDevice> {
    final FlashReleaseCallback parent;

    TurnOnResultHandler(FlashReleaseCallback callback) {
        this.parent = callback;
    }

    @Override
    public void onComplete(DeviceOperation<FlashlightDevice> controller, int status) {
        if (status != 0) {
            FlashAction.toast.setText(2131492912);
            FlashAction.toast.show();
        } else {
            if (!CameraUtil.isAvailable()) {
                // 打开手电筒时再次检查相机状态
                parent.stateManager.turnOff(parent.action, null);
                // 相机状态不可用
                FlashAction.toast.setText(2131492917);
                FlashAction.toast.show();
            } else {
                FlashAction.toast.cancel();
            }
        }
    }
}
