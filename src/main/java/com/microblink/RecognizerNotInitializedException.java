/*
 * Subtype of RecognizerException that adds no state and repeats its message and cause
 * constructors, so any handler of RecognizerException also catches it.
 */
package com.microblink;

public class RecognizerNotInitializedException extends RecognizerException {

    static final long serialVersionUID = 1L;

    public RecognizerNotInitializedException() {
    }

    public RecognizerNotInitializedException(String message) {
        super(message);
    }

    public RecognizerNotInitializedException(String message, Throwable cause) {
        super(message, cause);
    }

    public RecognizerNotInitializedException(Throwable cause) {
        super(cause);
    }

}
