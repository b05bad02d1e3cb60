package com.belmelia.plugin.search;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The search action takes no values: its setting is saved as soon as it is chosen.
 */
public class SearchActionRunner extends ActionRunner<SearchSetting> {
}
