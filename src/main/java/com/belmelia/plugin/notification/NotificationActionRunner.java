package com.belmelia.plugin.notification;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the notification action. It takes no values:
 * its page only confirms the choice.
 */
public class NotificationActionRunner extends ActionRunner<NotificationSetting> {
}
