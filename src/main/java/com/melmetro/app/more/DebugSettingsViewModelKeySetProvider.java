/*
 * Exposes the DebugSettingsViewModel key string as a Factory. It reads the string from the
 * module's viewModelKey and throws if that method returns null. Every create call returns one
 * shared instance.
 */
package com.melmetro.app.more;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class DebugSettingsViewModelKeySetProvider implements Factory<String> {
  @Override
  public String get() {
    return keySet();
  }

  public static DebugSettingsViewModelKeySetProvider create() {
    return InstanceHolder.getInstance();
  }

  public static String keySet() {
    return Preconditions.checkNotNullFromProvides(DebugSettingsViewModelHiltModule.ViewModelKeyProvider.viewModelKey());
  }

  public static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first initialized, so no provider object exists until create
     * or direct access asks for it.
     */
    public static final DebugSettingsViewModelKeySetProvider INSTANCE = new DebugSettingsViewModelKeySetProvider();

    public static DebugSettingsViewModelKeySetProvider getInstance() {
      return INSTANCE;
    }
  }
}
