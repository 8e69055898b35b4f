/*
 * Supplies the HiltViewModelMap key-set entry for UserProfileViewModel through one shared factory
 * instance. get() and provideKeySet() both return the key from ViewModelKeyModule after a not-null
 * check, and create() always returns the singleton held by InstanceHolder.
 */
package com.melmetro.app.viewmodel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class ViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static ViewModelKeySetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKeySet() {
    // checkNotNullFromProvides throws if the @Provides method returns null, rather than letting a
    // null enter the key set.
    return Preconditions.checkNotNullFromProvides(UserProfileViewModelHiltModule.ViewModelKeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    /**
     * INSTANCE is created when InstanceHolder is first initialised, which happens on the first
     * create() call.
     */
    public static final ViewModelKeySetFactory INSTANCE = new ViewModelKeySetFactory();

    public static ViewModelKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
