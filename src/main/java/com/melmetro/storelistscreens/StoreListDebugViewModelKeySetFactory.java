/*
 * Dagger factory for the StoreListDebugViewModel key that StoreListDebugViewModelKeyModule
 * contributes to Hilt's ViewModel key set. get delegates to keySet, and one stateless instance is
 * shared through InstanceHolder.
 */
package com.melmetro.storelistscreens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@dagger.internal.DaggerGenerated
@QualifierMetadata(
    "dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"
)
@ScopeMetadata
public final class StoreListDebugViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return keySet();
  }

  public static StoreListDebugViewModelKeySetFactory create() {
    return StoreListDebugViewModelKeySetFactory.InstanceHolder.getInstance();
  }

  public static String keySet() {
    // checkNotNullFromProvides fails on a null result, so the key set never holds null.
    return Preconditions.checkNotNullFromProvides(StoreListDebugViewModelModule.StoreListDebugViewModelKeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    public static final StoreListDebugViewModelKeySetFactory INSTANCE = new StoreListDebugViewModelKeySetFactory();

    public static StoreListDebugViewModelKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
