/*
 * Supplies the UserMenuViewModel key string as a Factory, reading it from the module's
 * viewModelKey. keySet throws if that method returns null, and create returns one shared instance.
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
public final class UserMenuViewModelKeySetProvider implements Factory<String> {
  @Override
  public String get() {
    return keySet();
  }

  public static UserMenuViewModelKeySetProvider create() {
    return InstanceHolder.getInstance();
  }

  public static String keySet() {
    return Preconditions.checkNotNullFromProvides(UserMenuViewModelHiltModule.ViewModelKeyProvider.viewModelKey());
  }

  public static final class InstanceHolder {
    /**
     * Created on first use of InstanceHolder and shared afterwards by every create call.
     */
    public static final UserMenuViewModelKeySetProvider INSTANCE = new UserMenuViewModelKeySetProvider();

    public static UserMenuViewModelKeySetProvider getInstance() {
      return INSTANCE;
    }
  }
}
