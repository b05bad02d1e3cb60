/*
 * Registers the "more" action with the framework: a descriptor supplies the icon, selected-icon,
 * label and description resources and names MoreConfigurator as the runner class, while the action
 * itself does no work when run.
 */
package com.belmelia.plugin.more;

import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionRunner;
import com.dalrivo.framework.session.Session;

/**
 * 更多
 */
public class MoreAction extends Action<MoreSetting> {
	public static final Action.ActionDescriptor<MoreAction, MoreSetting> DESCRIPTOR = new Action.AbstractActionDescriptor<MoreAction, MoreSetting>() {
		@Override
		public int getIcon() {
			return R.drawable.ic_action_more_active;
		}

		@Override
		public int getSelectedIcon() {
			return R.drawable.ic_action_more_active;
		}

		@Override
		public int getLabel() {
			return R.string.action_more_label;
		}

		@Override
		public int getDescription() {
			return R.string.action_more_description;
		}

		@Override
		public Class<? extends ActionRunner<?>> getRunnerClass() {
			return MoreConfigurator.class;
		}

	};

	public MoreAction(Session session, MoreSetting setting) {
		super(session, setting);
	}

	/**
	 * The body is empty, so triggering this action has no effect of its own.
	 */
	@Override
	public void run() {

	}
}
