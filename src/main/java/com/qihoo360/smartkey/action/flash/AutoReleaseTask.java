/*
 * Destroys every session whose id is in FlashAction.autoReleaseTargets and then empties the set;
 * it runs from the five-minute main-thread timer, on a turn-off state change, and after a
 * successful turn-off.
 */
package com.qihoo360.smartkey.action.flash;

import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.session.SessionManager;

// 销毁手电筒动作所在的会话，并清空记录
final class AutoReleaseTask implements Runnable {
    @Override
    public void run() {
        FlashAction.logger.info("Auto release flashlight");
        for (Session session : SessionManager.getInstance().getSessions()) {
            String id = session.getId();
            if (FlashAction.autoReleaseTargets.contains(id)) {
                session.destroy();
            }
        }
        FlashAction.autoReleaseTargets.clear();
    }
}
