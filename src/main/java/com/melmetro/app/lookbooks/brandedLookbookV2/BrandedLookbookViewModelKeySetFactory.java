/*
 * Supplies the view model's key string to the HiltViewModelMap.KeySet multibinding by delegating
 * to ViewModelKeyModule.provideViewModelKey. The factory holds no state, so create always hands
 * out one shared instance from InstanceHolder.
 */
package com.melmetro.app.lookbooks.brandedLookbookV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class BrandedLookbookViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static BrandedLookbookViewModelKeySetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKeySet() {
    // checkNotNullFromProvides throws if the provider method ever returns null, so a null key
    // cannot enter the set.
    return Preconditions.checkNotNullFromProvides(BrandedLookbookViewModelHiltModule.ViewModelKeyModule.provideViewModelKey());
  }

  /**
   * INSTANCE is built when this holder class is first loaded, which happens the first time create
   * runs.
   */
  public static final class InstanceHolder {
    public static final BrandedLookbookViewModelKeySetFactory INSTANCE = new BrandedLookbookViewModelKeySetFactory();

    public static BrandedLookbookViewModelKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
