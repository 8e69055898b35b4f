/*
 * Lets Dagger supply FtueStateManager: get() takes an AppPreferences from the provider and builds
 * a new manager on each call. The ScopeMetadata annotation records the Singleton scope for the
 * component that uses this factory.
 */
package com.melmetro.app.ftue;

import com.melmetro.app.application.AppPreferences;

import dagger.internal.Factory;
import dagger.internal.ScopeMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class FtueStateManager_Factory implements Factory<FtueStateManager> {
  public final Provider<AppPreferences> appPrefsProvider;

  public FtueStateManager_Factory(Provider<AppPreferences> appPrefsProvider) {
    this.appPrefsProvider = appPrefsProvider;
  }

  @Override
  public FtueStateManager get() {
    return newInstance(appPrefsProvider.get());
  }

  public static FtueStateManager_Factory create(Provider<AppPreferences> appPrefsProvider) {
    return new FtueStateManager_Factory(appPrefsProvider);
  }

  /**
   * Calls the constructor directly with the given preferences, without using any provider.
   */
  public static FtueStateManager newInstance(AppPreferences appPrefs) {
    return new FtueStateManager(appPrefs);
  }
}
