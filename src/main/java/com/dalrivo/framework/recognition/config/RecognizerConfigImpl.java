/*
 * Holds a fixed chain length chosen at construction; with 3, the chain closes at the third key
 * gesture.
 */
package com.dalrivo.framework.recognition.config;

public class RecognizerConfigImpl implements RecognizerConfig {
	private final int maxChainLength;

	public RecognizerConfigImpl(int maxChainLength) {
		this.maxChainLength = maxChainLength;
	}

	@Override
	public int getMaxChainLength() {
		return maxChainLength;
	}
}
