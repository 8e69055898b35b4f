/*
 * Supplies the ScanScreenViewModel class name to Hilt's view model key set. get() and
 * provideKeySet both return the string from ScanScreenViewModelModule.ViewModelKeyModule after a
 * null check. create() returns one shared, stateless instance held in InstanceHolder.
 */
package com.melmetro.app.products.scanning;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class ScanScreenViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static ScanScreenViewModelKeySetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKeySet() {
    return Preconditions.checkNotNullFromProvides(ScanScreenViewModelModule.ViewModelKeyModule.viewModelClassName());
  }

  public static final class InstanceHolder {
    public static final ScanScreenViewModelKeySetFactory INSTANCE = new ScanScreenViewModelKeySetFactory();

    public static ScanScreenViewModelKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
