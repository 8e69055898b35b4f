/*
 * Turns one input value into a Callable that computes a result later.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import java.util.concurrent.Callable;

public interface CallableFactory<T, V> {

  @NonNull
  Callable<T> callable(@NonNull V input);

}
