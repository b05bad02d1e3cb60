package com.belmelia.plugin.ticket;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the ticket action. It takes no values:
 * the setting is saved as soon as it is chosen.
 */
public class TicketPlugin extends ActionRunner<TicketSetting> {
}
