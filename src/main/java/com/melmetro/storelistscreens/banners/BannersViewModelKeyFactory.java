/*
 * Provides the BannersViewModel key string through a stateless factory. get() and provideKey both
 * defer to KeyModule.provideViewModelKey, and create always returns the one shared instance held
 * by InstanceHolder.
 */
package com.melmetro.storelistscreens.banners;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class BannersViewModelKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKey();
  }

  public static BannersViewModelKeyFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKey() {
    // A null result throws a NullPointerException here instead of reaching the key set.
    return Preconditions.checkNotNullFromProvides(BannersViewModelHiltModule.KeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    public static final BannersViewModelKeyFactory INSTANCE = new BannersViewModelKeyFactory();

    public static BannersViewModelKeyFactory getInstance() {
      return INSTANCE;
    }
  }
}
