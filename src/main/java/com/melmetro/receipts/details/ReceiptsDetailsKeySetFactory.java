/*
 * Supplies the receipt details view model's fully qualified class name as one member of the Hilt
 * view-model key set. It does this by delegating to the key provider in the view-model module, so
 * both always return the same string.
 */
package com.melmetro.receipts.details;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class ReceiptsDetailsKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKey();
  }

  public static ReceiptsDetailsKeySetFactory create() {
    return InstanceHolder.instance();
  }

  /**
   * Wraps the module's provider in a null check, so a null key fails when it is provided instead
   * of entering the set.
   */
  public static String provideKey() {
    return Preconditions.checkNotNullFromProvides(ReceiptsDetailsViewModelModule.ReceiptsDetailsViewModelKeys.provideReceiptsDetailsViewModelKey());
  }

  /**
   * Holds one shared, stateless factory instance, which create returns on every call.
   */
  public static final class InstanceHolder {
    public static final ReceiptsDetailsKeySetFactory INSTANCE = new ReceiptsDetailsKeySetFactory();

    public static ReceiptsDetailsKeySetFactory instance() {
      return INSTANCE;
    }
  }
}
