/*
 * Contract for anything whose ongoing work can be stopped through cancel().
 */
package com.microblink;

public interface Cancelable {
    void cancel();
}
