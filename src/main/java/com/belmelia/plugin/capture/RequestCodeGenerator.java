/*
 * Issues request codes from a process-wide counter: the first call gives 1.
 */
package com.belmelia.plugin.capture;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out a new request code on each call, so PendingIntents that differ only in extras stay
 * apart.
 */
public class RequestCodeGenerator {
	/**
	 * Being atomic, it gives concurrent callers distinct codes without a lock.
	 */
	private static final AtomicInteger last = new AtomicInteger();

	public static int next() {
		return last.incrementAndGet();
	}
}
