package com.dalrivo.framework.recognition;

/**
 * This class represents an exception thrown by recognition module.
 * 
 */
public class RecognitionException extends Exception {
	/** UID for serialization */
	private static final long serialVersionUID = 6445555518004718126L;

	/**
	 * This is a checked exception, so callers must catch or declare it. Each constructor passes
	 * straight to Exception.
	 */
	public RecognitionException() {
		super();
	}

	public RecognitionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RecognitionException(String detailMessage) {
		super(detailMessage);
	}

	public RecognitionException(Throwable throwable) {
		super(throwable);
	}
}
