/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package com.dalrivo.framework.action;

public class InvalidActionSettingException extends RuntimeException {

	private static final long serialVersionUID = 5566520091510049513L;

	public InvalidActionSettingException() {
		super();
	}

	public InvalidActionSettingException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidActionSettingException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidActionSettingException(Throwable throwable) {
		super(throwable);
	}
}
