package com.belmelia.plugin.record;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The record action takes no values: its setting is saved as soon as it is chosen.
 */
public class RecordActionRunner extends ActionRunner<RecordSetting> {
}
