/*
 * Provides the one view-model key string this module adds to Hilt's key set by delegating to
 * UserSettingsViewModelModule.ViewModelKeyModule.provideViewModelKey. The factory holds no state,
 * so create returns the single shared instance from InstanceHolder, and get recomputes the key on
 * each call.
 */
package com.melmetro.app.settings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class HiltViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static HiltViewModelKeySetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKeySet() {
    // checkNotNullFromProvides throws if the provider method returns null, so callers never
    // receive a null key.
    return Preconditions.checkNotNullFromProvides(UserSettingsViewModelModule.ViewModelKeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    public static final HiltViewModelKeySetFactory INSTANCE = new HiltViewModelKeySetFactory();

    public static HiltViewModelKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
