package com.belmelia.plugin.video;

import com.dalrivo.framework.action.ActionRunner;

/**
 * The video action takes no values: its setting is saved as soon as it is chosen.
 */
public class VideoActionRunner extends ActionRunner<VideoSetting> {
}
