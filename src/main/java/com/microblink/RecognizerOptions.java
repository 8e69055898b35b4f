/*
 * Holds the recognizer that a runner uses for one frame, plus an async flag that is only stored
 * and returned. Setters return the same instance, so calls can be chained onto the constructor.
 */
package com.microblink;

import androidx.annotation.NonNull;

final class RecognizerOptions {

    @NonNull
    private final OcrRecognizer recognizer;
    private boolean async = false;

    public RecognizerOptions(@NonNull OcrRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    /**
     * Fluent setter that returns this instance for chaining; the flag defaults to false until it
     * is called.
     */
    public RecognizerOptions async(boolean async) {
        this.async = async;
        return this;
    }

    @NonNull
    public OcrRecognizer recognizer() {
        return recognizer;
    }

    @Override
    public String toString() {
        return "RecognizerOptions{" +
                "recognizer=" + recognizer +
                ", async=" + async +
                "}";
    }

    public boolean async() {
        return async;
    }
}
