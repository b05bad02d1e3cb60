/*
 * Turns recognized gestures into running actions. Recognition callbacks only post numbered
 * messages to a private daemon worker thread. Its handleMessage counts the gesture, vibrates as
 * feedback, or looks up the gesture's binding, action class and settings in storage. The chosen
 * action class is built by reflection together with a new session. The session is started with the
 * action as its listener, registered ActionListeners are told, and a TimedActionRunner is posted
 * to the worker or main thread according to the action's thread value. Subclasses can also post
 * code 4 to run a given action class with a ready settings object, skipping the lookup.
 */
package com.dalrivo.framework.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.SystemServices;
import com.dalrivo.framework.action.Action;
import com.dalrivo.framework.action.ActionDescriptors;
import com.dalrivo.framework.action.ActionSetting;
import com.dalrivo.framework.annotation.ActionAnnotation;
import com.dalrivo.framework.entity.ActionBinding;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.event.ActionEvent;
import com.dalrivo.framework.event.ActionListener;
import com.dalrivo.framework.log.Logger;
import com.dalrivo.framework.log.LoggerFactory;
import com.dalrivo.framework.recognition.RecognitionListener;
import com.dalrivo.framework.recognition.Gesture;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Vector;

public abstract class GestureDispatcher implements RecognitionListener, Handler.Callback {

    /**
     * Package-visible so TimedActionRunner logs action failures and timings through the same
     * logger.
     */
    static final Logger LOG = LoggerFactory.getLogger(GestureDispatcher.class);
    private final Handler mainHandler;
    /**
     * Listeners told of each action just before it is posted to run.
     */
    private final Vector<ActionListener> actionListeners = new Vector<ActionListener>();
    private final SessionManager sessionManager = SessionManager.getInstance();
    /**
     * Daemon thread started in the constructor; it carries every posted message and every action
     * whose thread value is 1.
     */
    private final HandlerThread workerThread = new HandlerThread("GestureDispatcher");
    private final Handler workerHandler;

    /**
     * Needs a public constructor declared with exactly (Session, settingClass), because
     * getConstructor matches parameter types exactly. A constructor typed with a supertype of the
     * settings class is not found. Any reflection failure, including an exception thrown inside
     * the constructor, is logged and gives null, which runAction treats as nothing to run.
     */
    private Action<?> createAction(Session session, Class<?> action, Class<?> settingClass, Object setting) {
        try {
            return (Action<?>) action.getConstructor(Session.class, settingClass).newInstance(session, setting);
        } catch (Exception e) {
            LOG.error(e);
            return null;
        }
    }

    /**
     * Settings rows are keyed by gesture signature and action id joined by a colon, so signature
     * "S1" bound to action "open" looks up "S1:open". A missing binding or an empty action id
     * gives null, and the action is then built with a null settings object.
     */
    private ActionSetting loadActionSetting(SmartKey app, Class<? extends ActionSetting> settingClass, String gesture) {
        ActionSetting actionSetting = null;
        ActionBinding b = app.getRepository(ActionBinding.class).findById(gesture);
        String actionId = b == null ? null : b.getActionId();
        if (TextUtils.isEmpty(actionId)) {
            LOG.warn("Empty action id");
        } else {
            actionSetting = app.getRepository(settingClass).findById(gesture + ":" + actionId);
        }
        return actionSetting;
    }

    /**
     * Maps a binding to a loadable Action subclass through the ActionEntity row, whose name must
     * be a fully qualified class name. Throwable is caught, so linkage errors raised while loading
     * the class also end as null.
     */
    private Class<?> resolveActionClass(SmartKey app, ActionBinding binding) {
        String actionId = binding.getActionId();
        if (TextUtils.isEmpty(actionId)) {
            LOG.warn("Empty action id");
            return null;
        }
        ActionEntity entity = app.getRepository(ActionEntity.class).findById(actionId);
        if (entity == null) {
            LOG.warn("ActionEntity not found with id " + actionId);
            return null;
        }
        try {
            Class<?> cls = Class.forName(entity.getName());
            if (Action.class.isAssignableFrom(cls)) {
                return cls;
            }
            LOG.warn("Invalid action name " + binding.getActionId());
            return null;
        } catch (Throwable t) {
            LOG.error(t);
            return null;
        }
    }

    /**
     * Reads the settings type from the first type argument of the action's direct superclass:
     * class Foo extends Action<FooSetting> gives FooSetting. A class whose superclass carries no
     * type arguments gets null.
     */
    private Class<? extends ActionSetting> resolveSettingClass(Class<?> actionClass) {
        Type t = actionClass.getGenericSuperclass();
        if (!(t instanceof ParameterizedType)) {
            return null;
        }
        Class<?> clazz = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
        if (ActionSetting.class.isAssignableFrom(clazz)) {
            return (Class<? extends ActionSetting>) clazz;
        }
        LOG.warn(clazz + " isn't assignable from " + ActionSetting.class.getName());
        return null;
    }

    private void notifyListeners(ActionEvent event) {
        for (ActionListener listener : this.actionListeners) {
            listener.onAction(event);
        }
    }

    /**
     * The action joins the session's listeners and the session is started before the thread is
     * chosen or the run is posted, so the start happens on the calling thread ahead of the action
     * body.
     */
    private boolean runAction(Action<?> action, Session session) {
        if (action == null) {
            return false;
        }
        session.addListener(action);
        session.start();
        int priority = 0;
        Class<?> clazz = action.getClass();
        // An ActionAnnotation on the class wins. Otherwise the descriptor registered for the class
        // name is asked, and with neither the value stays 0, which means the main thread.
        ActionAnnotation annotation = clazz.getAnnotation(ActionAnnotation.class);
        if (annotation != null) {
            priority = annotation.thread();
        } else {
            Action.ActionDescriptor<?, ?> descriptor = ActionDescriptors.getDescriptor(clazz.getName());
            if (descriptor != null) {
                priority = descriptor.thread();
            }
        }
        // 1 runs the action on the worker thread, anything else on the main thread
        Handler h;
        switch (priority) {
            case 1:
                h = this.workerHandler;
                break;
            default:
                h = this.mainHandler;
                break;
        }
        // Listeners hear of the action before it runs, and even if the post below fails.
        if (!this.actionListeners.isEmpty()) {
            notifyListeners(new ActionEvent(action, session.getGesture()));
        }
        // True only if the handler accepted the runnable; the action runs later, so its own
        // failure never reaches this result.
        return h.post(new TimedActionRunner(this, action));
    }

    /**
     * Each step that finds nothing logs and returns false, and no session is created until
     * binding, action class and settings class are all resolved.
     */
    private boolean handleGesture(Gesture gesture) {
        SmartKey app = SmartKey.getInstance();
        String signature = gesture.getSignature();
        ActionBinding binding = app.getRepository(ActionBinding.class).findById(signature);
        if (binding == null) {
            LOG.warn("No action found with gesture " + signature);
            return false;
        }
        Class<?> actionClass = resolveActionClass(app, binding);
        if (actionClass == null) {
            LOG.debug("Action not found with id %s\n", binding.getActionId());
            return false;
        }
        Class<? extends ActionSetting> settingClass = resolveSettingClass(actionClass);
        if (settingClass == null) {
            LOG.debug("ActionSetting of action %s not found\n", actionClass.getName());
            return false;
        }
        Session session = this.sessionManager.createSession(gesture);
        return runAction(createAction(session, actionClass, settingClass, loadActionSetting(app, settingClass, signature)), session);
    }

    /**
     * The worker handler uses the worker looper with this object as callback, so every message
     * from postMessage reaches handleMessage on that thread. getLooper blocks until the started
     * thread has its looper.
     */
    protected GestureDispatcher() {
        this.workerThread.setDaemon(true);
        this.workerThread.start();
        this.workerHandler = new Handler(this.workerThread.getLooper(), this);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * False if the worker looper is quitting and the message was not queued.
     */
    protected boolean postMessage(int what, Object object) {
        return this.workerHandler.sendMessage(this.workerHandler.obtainMessage(what, object));
    }

    /**
     * Code 2: counts every complete gesture, whether or not an action is bound to it.
     */
    protected boolean handleRecognized(Gesture gesture) {
        SmartKey.incrementCounter();
        return true;
    }

    /**
     * Code 3: a 50 ms vibration for each recognized gesture when the vibrator switch is on.
     */
    protected boolean handleFeedback(Gesture gesture) {
        SmartKey app = SmartKey.getInstance();
        if (SmartKey.isVibratorSwitchOn()) {
            SystemServices.getVibrator(app).vibrate(50);
        }
        return true;
    }

    /**
     * Runs on the worker thread; the result only tells the Handler whether the message was
     * handled, and unknown codes give false.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                return handleGesture((Gesture) msg.obj);
            case 2:
                return handleRecognized((Gesture) msg.obj);
            case 3:
                return handleFeedback((Gesture) msg.obj);
            case 4:
                // obj must be {Gesture, action Class, ActionSetting}. The settings
                // object's runtime class picks the constructor.
                Object[] array = (Object[]) msg.obj;
                Gesture gesture = (Gesture) array[0];
                Class<?> actionClass = (Class<?>) array[1];
                ActionSetting setting = (ActionSetting) array[2];
                Session session = this.sessionManager.createSession(gesture);
                // No storage lookup here; a missing constructor for the settings' runtime class
                // still ends as null and a false result.
                return runAction(createAction(session, actionClass, setting.getClass(), setting), session);
            default:
                return false;
        }
    }

    /**
     * Both callbacks only queue work, so the recognition thread never touches storage. A complete
     * gesture is counted (code 2) and dispatched (code 1).
     */
    public void onRecognitionComplete(Gesture gesture) {
        postMessage(2, gesture);
        postMessage(1, gesture);
    }

    /**
     * A gesture recognized but not yet complete only triggers feedback.
     */
    public void onRecognized(Gesture gesture) {
        postMessage(3, gesture);
    }
}
