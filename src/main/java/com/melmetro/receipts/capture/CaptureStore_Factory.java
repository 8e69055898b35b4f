/*
 * Supplies BlinkReceiptController objects to Dagger's graph with no dependencies. create() always
 * returns one shared factory, held in InstanceHolder and built when that class is first used.
 * get() and newInstance() build a new controller on every call, and the empty scope metadata marks
 * the binding as unscoped.
 */
package com.melmetro.receipts.capture;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class CaptureStore_Factory implements Factory<BlinkReceiptController> {
  @Override
  public BlinkReceiptController get() {
    return newInstance();
  }

  public static CaptureStore_Factory create() {
    return InstanceHolder.instance();
  }

  public static BlinkReceiptController newInstance() {
    return new BlinkReceiptController();
  }

  public static final class InstanceHolder {
    public static final CaptureStore_Factory INSTANCE = new CaptureStore_Factory();

    public static CaptureStore_Factory instance() {
      return INSTANCE;
    }
  }
}
