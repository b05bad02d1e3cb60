package com.belmelia.plugin.more;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;

/**
 * 更多
 */
public class MoreAction extends ActionDescriptors<MoreSetting> {
	/**
	 * Descriptor the framework reads for this action's icon, label, description and configurator.
	 * The normal and active states share one icon.
	 */
	public static final Action.ActionDescriptor<MoreAction, MoreSetting> DESCRIPTOR = new ActionDescriptors.AbstractActionDescriptor<MoreAction, MoreSetting>() {
		@Override
		public int getIconId() {
			return R.drawable.ic_action_more_active;
		}

		@Override
		public int getActiveIconId() {
			return R.drawable.ic_action_more_active;
		}

		@Override
		public int getLabelId() {
			return R.string.action_more_label;
		}

		@Override
		public int getDescriptionId() {
			return R.string.action_more_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getConfiguratorClass() {
			return MoreConfigurator.class;
		}

	};

	public MoreAction(Session session, MoreSetting setting) {
		super(session, setting);
	}

	@Override
	public void run() {

	}
}
