/*
 * Supplies the Discover view model key for injection by delegating to the key module's provideKey
 * and rejecting a null result. The factory itself is one stateless shared instance.
 */
package com.melmetro.discover;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class ViewModelKeysProvider implements Factory<String> {
  @Override
  public String get() {
    return provideKeys();
  }

  public static ViewModelKeysProvider create() {
    // Stateless, so one instance held by InstanceHolder serves every caller.
    return InstanceHolder.getInstance();
  }

  public static String provideKeys() {
    return Preconditions.checkNotNullFromProvides(DiscoverViewModelHiltModules.DiscoverViewModelKeyModule.provideKey());
  }

  public static final class InstanceHolder {
    public static final ViewModelKeysProvider INSTANCE = new ViewModelKeysProvider();

    public static ViewModelKeysProvider getInstance() {
      return INSTANCE;
    }
  }
}
