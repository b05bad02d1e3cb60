package com.qihoo360.smartkey.action.flash;

import util.log.LogFolder;

import com.dalrivo.framework.device.camera.ReleaseCallback;
import com.dalrivo.framework.flashlight.FlashlightManager;

// 手电转移回调
class FlashReleaseCallback implements ReleaseCallback {
    // 当前控制器释放后，由此打开手电筒
    final FlashAction action;
    final FlashlightManager stateManager;

    FlashReleaseCallback(FlashAction action, FlashlightManager manager) {
        this.action = action;
        this.stateManager = manager;
    }

    /**
     * errno is ignored. The light is turned on on whatever thread the previous controller uses to
     * report release.
     */
    @Override
    public void onReleased(int errno) {
        // 打开手电筒
        LogFolder.debug("FlashAction", "Flashlight is going to turn on");
        TurnOnResultHandler handler = new TurnOnResultHandler(this);
        stateManager.turnOn(action, handler);
    }


}
