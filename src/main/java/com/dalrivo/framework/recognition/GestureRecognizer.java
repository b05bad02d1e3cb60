/*
 * Keeps one shared chain of key gestures at a time and times its end with a handler on the main
 * thread. The helper, the config, the timeout and start must all be set before the first enabled
 * key event, because add uses them without checks. onKeyEvent turns each key release into a
 * gesture, add grows the chain and posts closeChain again, and close puts in an empty chain before
 * complete reports the finished one.
 */
package com.dalrivo.framework.recognition;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.helper.RecognitionHelper;
import com.dalrivo.framework.recognition.config.RecognizerConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns presses of the headset key into gestures. A press shorter than the long-press timeout is
 * a click "*", a longer one a long press "-". Presses are chained until the timeout passes with no
 * new press (half as long in fast mode), or until the chain is as long as the config allows; the
 * whole gesture, e.g. "**", then goes to the recognition helper and the listeners. Key input is taken
 * only while enabled. The press that completes the headset check is the check's alone.
 */
public class GestureRecognizer {
	private static final GestureRecognizer instance = new GestureRecognizer();

	/**
	 * Copy-on-write, so a listener may add or remove listeners while the list is being walked.
	 */
	private final List<GestureListener> listeners = new CopyOnWriteArrayList<GestureListener>();
	/**
	 * Posted after each key gesture and removed on each key down, so only the delay after the last
	 * press can close the chain.
	 */
	private final Runnable closeChain = new Runnable() {
		@Override
		public void run() {
			close();
		}
	};
	private Handler handler;
	private RecognitionHelper helper;
	private RecognizerConfig config;
	private long timeout;
	private volatile boolean enabled;
	/**
	 * Never null: it is replaced by a fresh chain when a chain closes and when input is disabled.
	 */
	private GestureChain chain = new GestureChain();

	public static GestureRecognizer getInstance() {
		return instance;
	}

	public void setRecognitionHelper(RecognitionHelper helper) {
		this.helper = helper;
	}

	public void setRecognizerConfig(RecognizerConfig config) {
		this.config = config;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void addListener(GestureListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(GestureListener listener) {
		listeners.remove(listener);
	}

	/** Chains are timed on the main thread, where key events arrive. */
	public void start() {
		handler = new Handler(Looper.getMainLooper());
	}

	/** Disabling drops the chain in progress. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled && handler != null) {
			handler.removeCallbacks(closeChain);
			// The dropped chain is never completed, so no listener hears of its end.
			chain = new GestureChain();
		}
	}

	/** Takes one key event of the headset key; the chain waits while the key is down. */
	public void onKeyEvent(KeyEvent event) {
		if (!enabled)
			return;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Removing the pending close on key down keeps a held key from ending the chain while
			// the press is still going on.
			handler.removeCallbacks(closeChain);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			long start = event.getDownTime(), end = event.getEventTime();
			// With a 500 ms long-press timeout, a release 120 ms after the down is a click and one
			// 650 ms after is a long press; exactly 500 ms counts as long.
			add(end - start >= ViewConfiguration.getLongPressTimeout() ? new LongPressGesture(start, end)
					: new ShortClickGesture(start, end));
		}
	}

	private void add(Gesture gesture) {
		if (chain.isEmpty()) {
			// The check dialog, a listener, clears "resolving" when this press completes it.
			boolean resolving = SmartKey.isResolving();
			for (GestureListener listener : listeners)
				listener.onGestureStarted(gesture);
			// When this press finished the check, the listeners were told it started, but it joins
			// no chain and gets no feedback.
			if (resolving && !SmartKey.isResolving())
				return;
		}
		chain.add(gesture);
		// Feedback for each key gesture comes before the chain decides whether to close.
		helper.onRecognized(gesture);
		// With a maximum of 2, the second press closes the chain at once. Otherwise the chain
		// waits for the timeout, so a 600 ms timeout waits 300 ms in fast mode.
		if (chain.size() >= config.getMaxChainLength())
			close();
		else
			handler.postDelayed(closeChain, SmartKey.isFastModeOn() ? timeout / 2 : timeout);
	}

	private void close() {
		handler.removeCallbacks(closeChain);
		// The chain is swapped before the listeners run, so a press they cause starts a new chain
		// instead of joining the finished one.
		GestureChain gesture = chain;
		chain = new GestureChain();
		complete(gesture);
	}

	/** Hands a gesture made outside key input, such as a long-press launch, on with its feedback. */
	public void dispatch(Gesture gesture) {
		// Leaves any chain in progress as it is; the gesture goes to the helper and listeners on
		// its own.
		helper.onRecognized(gesture);
		complete(gesture);
	}

	/** Hands a whole gesture to the helper and the listeners. */
	private void complete(Gesture gesture) {
		helper.onRecognitionComplete(gesture);
		for (GestureListener listener : listeners)
			listener.onGestureEnded(gesture);
	}
}
