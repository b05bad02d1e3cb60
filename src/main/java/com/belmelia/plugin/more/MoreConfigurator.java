package com.belmelia.plugin.more;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the more action. It takes no values:
 * its page only confirms the choice.
 */
public class MoreConfigurator extends ActionRunner<MoreSetting> {
}
