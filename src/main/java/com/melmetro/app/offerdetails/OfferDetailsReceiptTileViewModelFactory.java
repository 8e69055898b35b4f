/*
 * Dagger factory that builds an OfferDetailsReceiptTileViewModel from a ResourceProvider supplied
 * by a Provider, either per get() call or directly through newInstance().
 */
package com.melmetro.app.offerdetails;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import app.util.ResourceProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class OfferDetailsReceiptTileViewModelFactory implements Factory<OfferDetailsReceiptTileViewModel> {
  // Read on every get(), so each view model receives whatever instance this provider returns at
  // that moment.
  public final Provider<ResourceProvider> stringResourcesProvider;

  public OfferDetailsReceiptTileViewModelFactory(
      Provider<ResourceProvider> stringResourcesProvider) {
    this.stringResourcesProvider = stringResourcesProvider;
  }

  @Override
  public OfferDetailsReceiptTileViewModel get() {
    // Unscoped: each call constructs a new view model rather than caching one.
    return newInstance(stringResourcesProvider.get());
  }

  public static OfferDetailsReceiptTileViewModelFactory create(
      Provider<ResourceProvider> stringResourcesProvider) {
    return new OfferDetailsReceiptTileViewModelFactory(stringResourcesProvider);
  }

  // Static path that skips the Provider when the ResourceProvider is already at hand.
  public static OfferDetailsReceiptTileViewModel newInstance(ResourceProvider stringResources) {
    return new OfferDetailsReceiptTileViewModel(stringResources);
  }
}
