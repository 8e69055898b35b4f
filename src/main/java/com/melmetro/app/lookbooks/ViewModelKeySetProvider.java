/*
 * Supplies the LookbookViewModel class-name string as a key-set value. Both get() and keySetValue
 * return the name from LookbookViewModelClassKeyModule, checked for non-null, and create() returns
 * one shared instance.
 */
package com.melmetro.app.lookbooks;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class ViewModelKeySetProvider implements Factory<String> {
  public static final class InstanceHolder {
    /**
     * Kept in a nested holder so the single instance is built only when create() first touches the
     * holder class.
     */
    public static final ViewModelKeySetProvider INSTANCE = new ViewModelKeySetProvider();

    public static ViewModelKeySetProvider instance() {
      return INSTANCE;
    }
  }

  @Override
  public String get() {
    return keySetValue();
  }

  public static ViewModelKeySetProvider create() {
    return InstanceHolder.instance();
  }

  public static String keySetValue() {
    return Preconditions.checkNotNullFromProvides(LookbookViewModelModule.LookbookViewModelClassKeyModule.lookbookViewModelClassName());
  }
}
