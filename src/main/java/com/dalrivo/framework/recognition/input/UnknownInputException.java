/*
 * Checked exception carrying an optional message and cause; each of its four constructors passes
 * its arguments straight to the matching Exception constructor.
 */
package com.dalrivo.framework.recognition.input;

public class UnknownInputException extends Exception {

    private static final long serialVersionUID = -387210181346558986L;

    public UnknownInputException() {
        super();
    }

    public UnknownInputException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnknownInputException(String detailMessage) {
        super(detailMessage);
    }

    public UnknownInputException(Throwable throwable) {
        super(throwable);
    }

}
