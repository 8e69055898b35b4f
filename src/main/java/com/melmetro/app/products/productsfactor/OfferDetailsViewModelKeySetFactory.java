/*
 * Supplies the OfferDetailsViewModel class name to Hilt's view model key set. get() and
 * provideKeySet both return the string from OfferDetailsViewModelModule.ViewModelKeyModule after a
 * null check. create() hands out one shared, stateless instance held in InstanceHolder.
 */
package com.melmetro.app.products.productsfactor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class OfferDetailsViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static OfferDetailsViewModelKeySetFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKeySet() {
    return Preconditions.checkNotNullFromProvides(OfferDetailsViewModelModule.ViewModelKeyModule.viewModelClassName());
  }

  public static final class InstanceHolder {
    public static final OfferDetailsViewModelKeySetFactory INSTANCE = new OfferDetailsViewModelKeySetFactory();

    public static OfferDetailsViewModelKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
