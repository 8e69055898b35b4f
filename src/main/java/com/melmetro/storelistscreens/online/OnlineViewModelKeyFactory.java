/*
 * Serves the OnlineViewModel key string through a stateless factory. get() and provideKey both
 * read it from KeyModule, and create hands back the single instance kept in InstanceHolder.
 */
package com.melmetro.storelistscreens.online;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class OnlineViewModelKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKey();
  }

  public static OnlineViewModelKeyFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKey() {
    return Preconditions.checkNotNullFromProvides(OnlineViewModelHiltModule.KeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    /**
     * Initialized when InstanceHolder is first loaded; since the factory has no state, this one
     * instance can be shared by all callers.
     */
    public static final OnlineViewModelKeyFactory INSTANCE = new OnlineViewModelKeyFactory();

    public static OnlineViewModelKeyFactory getInstance() {
      return INSTANCE;
    }
  }
}
