/*
 * Base of every runnable gesture action: it holds the session and the stored setting it was built
 * with, and it is both a Runnable and a listener of that session. Subclasses do their work in run
 * and may override the empty session callbacks. The nested descriptor types describe an action to
 * the screens and name its settings page, the apps it needs and its thread;
 * AbstractActionDescriptor supplies common defaults.
 */
package com.dalrivo.framework.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.session.Session;
import com.dalrivo.framework.session.SessionListener;

/**
 * An action a gesture can be bound to. GestureDispatcher builds it through its public
 * (Session, setting) constructor, the setting class being the first type argument of the direct
 * superclass, makes it a listener of its session and runs it. Each action class describes itself in
 * a static DESCRIPTOR field.
 */
public abstract class Action<S extends ActionSetting> implements Runnable, SessionListener {
	private final Session session;
	private final S setting;

	public Action(Session session, S setting) {
		this.session = session;
		this.setting = setting;
	}

	/** The session's context: activities and services started through it join the session. */
	public Context getContext() {
		return session.getContext();
	}

	public Session getSession() {
		return session;
	}

	public S getSetting() {
		return setting;
	}

	/**
	 * The fully qualified class name, the same string that ActionDescriptors takes to find the
	 * descriptor and the setting class.
	 */
	public String getName() {
		return getClass().getName();
	}

	/**
	 * Empty by default, so an action overrides only the session events it cares about.
	 */
	@Override
	public void onStart(Session session) {
	}

	@Override
	public void onDestroy(Session session) {
	}

	/**
	 * What the screens show of an action and how it runs: resource ids of its icon, its icon when
	 * chosen, label and description; its settings page; the outside apps it needs; and thread 1 to
	 * run on the dispatcher's worker thread (anything else: the main thread).
	 */
	public interface ActionDescriptor<A, S> {
		int getIcon();

		int getSelectedIcon();

		int getLabel();

		int getDescription();

		Class<? extends ActionRunner<?>> getRunnerClass();

		ActionDependency[] getDependencies();

		int thread();
	}

	/**
	 * A descriptor of an action that needs no outside app and runs on the main thread. Its label,
	 * icon and summary for a stored setting are the fixed ones; descriptors whose setting names
	 * something (an app, a number) override them.
	 */
	public abstract static class AbstractActionDescriptor<A, S> implements ActionDescriptor<A, S> {
		/**
		 * Read once from SmartKey.getInstance() when the descriptor is constructed; a descriptor
		 * held in a static DESCRIPTOR field is built when its action class initialises.
		 */
		protected final Context context = SmartKey.getInstance();

		public String getSummary(S setting) {
			return null;
		}

		public String getActionLabel(ActionSetting setting) {
			return context.getString(getLabel());
		}

		public Drawable getActionIcon(ActionSetting setting) {
			return context.getResources().getDrawable(getIcon());
		}

		@Override
		public ActionDependency[] getDependencies() {
			// Returns a new empty array on each call, meaning no outside app is needed.
			return new ActionDependency[0];
		}

		@Override
		public int thread() {
			return 0;
		}
	}
}
