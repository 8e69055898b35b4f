/*
 * Marker interface with no methods, taken by recognizer result callbacks.
 */
package com.microblink;

public interface RecognizerResult {
}
