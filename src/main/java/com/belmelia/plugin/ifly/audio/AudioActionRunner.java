package com.belmelia.plugin.ifly.audio;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The settings page of the voice input action. It takes no values:
 * the setting is saved as soon as it is chosen.
 */
public class AudioActionRunner extends ActionRunner<AudioSetting> {
}
