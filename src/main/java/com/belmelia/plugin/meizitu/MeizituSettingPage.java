package com.belmelia.plugin.meizitu;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The picture gallery takes no values: its setting is saved as soon as it is chosen.
 */
public class MeizituSettingPage extends ActionRunner<MeizituSetting> {
}
