/*
 * Provides the StoreListSearchViewModel key string through a stateless factory. get() and
 * provideKey both delegate to KeyModule.provideViewModelKey, and create always returns the single
 * instance stored in InstanceHolder.
 */
package com.melmetro.storelistscreens.search;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class StoreListSearchViewModelKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKey();
  }

  public static StoreListSearchViewModelKeyFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKey() {
    return Preconditions.checkNotNullFromProvides(StoreListSearchViewModelHiltModule.KeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    /**
     * Initialized when InstanceHolder is first loaded; the factory holds no state, so one shared
     * instance serves every caller.
     */
    public static final StoreListSearchViewModelKeyFactory INSTANCE = new StoreListSearchViewModelKeyFactory();

    public static StoreListSearchViewModelKeyFactory getInstance() {
      return INSTANCE;
    }
  }
}
