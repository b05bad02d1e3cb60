/*
 * Bundles gestures into one composite gesture whose signature, start and end come from its
 * members; the inherited fields are never set here. Members keep insertion order, equal members
 * are stored once, and every method locks on the chain. The inherited equals and hashCode read the
 * overridden getters. Example: a "*" gesture {100,200} then a "-" gesture {300,900} give signature
 * "*-", start 100, end 900 and toString "*-{100,900}".
 */
package com.dalrivo.framework.recognition;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The <code>GestureChain</code> class represents a chain of gesture. Each gesture
 * has their own start time and end time.
 * 
 */
public class GestureChain extends AbstractGesture implements
		Collection<Gesture> {

	private static final long serialVersionUID = 1245794376093977329L;

	private final Set<Gesture> gestures = new LinkedHashSet<Gesture>();

	@Override
	public synchronized boolean add(Gesture gesture) {
		return gestures.add(gesture);
	}

	@Override
	public synchronized boolean addAll(Collection<? extends Gesture> gestures) {
		return this.gestures.addAll(gestures);
	}

	@Override
	public synchronized void clear() {
		gestures.clear();
	}

	@Override
	public synchronized boolean contains(Object gesture) {
		// A chain argument counts as contained when any one of its members is here, not all of
		// them; an empty chain argument yields false.
		if (gesture instanceof GestureChain) {
			GestureChain chain = (GestureChain) gesture;
			for (Gesture g : chain.gestures) {
				if (gestures.contains(g)) {
					return true;
				}
			}
			return false;
		} else {
			return gestures.contains(gesture);
		}
	}

	@Override
	public synchronized boolean containsAll(Collection<?> gestures) {
		return this.gestures.containsAll(gestures);
	}

	@Override
	public synchronized boolean isEmpty() {
		return gestures.isEmpty();
	}

	@Override
	public synchronized Iterator<Gesture> iterator() {
		return gestures.iterator();
	}

	@Override
	public synchronized boolean remove(Object gesture) {
		return gestures.remove(gesture);
	}

	@Override
	public synchronized boolean removeAll(Collection<?> gestures) {
		return this.gestures.removeAll(gestures);
	}

	@Override
	public synchronized boolean retainAll(Collection<?> gestures) {
		return this.gestures.retainAll(gestures);
	}

	@Override
	public synchronized int size() {
		return gestures.size();
	}

	@Override
	public synchronized Object[] toArray() {
		return gestures.toArray();
	}

	@Override
	public synchronized <T> T[] toArray(T[] gestures) {
		return this.gestures.toArray(gestures);
	}

	@Override
	public synchronized String getSignature() {
		StringBuilder sb = new StringBuilder();
		for (Gesture gesture : gestures) {
			sb.append(gesture.getSignature());
		}

		return sb.toString();
	}

	@Override
	public synchronized long getStartTime() {
		// An empty chain reports 0 here and in getEventTime; otherwise the first inserted member
		// supplies the start time.
		if (isEmpty()) {
			return 0;
		} else {
			Gesture[] gestures = new Gesture[this.gestures.size()];
			return toArray(gestures)[0].getStartTime();
		}
	}

	@Override
	public synchronized long getEventTime() {
		if (isEmpty()) {
			return 0;
		} else {
			Gesture[] gestures = new Gesture[this.gestures.size()];
			// The array is sized exactly, so toArray fills and returns it, and the last index
			// holds the most recently inserted member.
			return toArray(gestures)[gestures.length - 1].getEventTime();
		}
	}

	@Override
	public synchronized GestureChain clone() {
		GestureChain clone = new GestureChain();
		// The new chain references the same member objects; only the set is new.
		clone.gestures.addAll(gestures);

		return clone;
	}
}
