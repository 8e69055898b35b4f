/*
 * Supplies the view model's key string to the graph's key set under the HiltViewModelMap.KeySet
 * qualifier. create() returns one shared factory from InstanceHolder, and each get() reads
 * ReceiptsCaptureModule's keyName() again.
 */
package com.melmetro.receipts.capture;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class ReceiptsCaptureViewModelKeySet_Factory implements Factory<String> {
  @Override
  public String get() {
    return newInstance();
  }

  public static ReceiptsCaptureViewModelKeySet_Factory create() {
    return InstanceHolder.instance();
  }

  public static String newInstance() {
    // checkNotNullFromProvides throws NullPointerException on a null result. keyName() returns a
    // string literal, so the check always passes.
    return Preconditions.checkNotNullFromProvides(ReceiptsCaptureModule.ReceiptsCaptureViewModelKey.keyName());
  }

  public static final class InstanceHolder {
    public static final ReceiptsCaptureViewModelKeySet_Factory INSTANCE = new ReceiptsCaptureViewModelKeySet_Factory();

    public static ReceiptsCaptureViewModelKeySet_Factory instance() {
      return INSTANCE;
    }
  }
}
