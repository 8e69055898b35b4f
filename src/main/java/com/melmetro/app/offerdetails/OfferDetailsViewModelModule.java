/*
 * Registers OfferDetailsReceiptTileViewModel with Hilt's view model lookup in two halves: its
 * class name goes into the key set of the activity-retained component, and the view model itself
 * is bound into a string-keyed map in the ViewModel component.
 */
package com.melmetro.app.offerdetails;

import androidx.lifecycle.ViewModel;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;



@OriginatingElement(
    topLevelClass = OfferDetailsReceiptTileViewModel.class
)
public final class OfferDetailsViewModelModule {
  @Module
  @dagger.hilt.InstallIn(ActivityRetainedComponent.class)
  public static final class ViewModelKeyModule {
    /**
     * Contributes one entry to the key set; the set lists which view models may be created through
     * Hilt.
     */
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must match the dagger.multibindings.StringKey on bindViewModel below exactly.
      return "com.melmetro.app.offerdetails.OfferDetailsReceiptTileViewModel";
    }
  }

  @Module
  @dagger.hilt.InstallIn(ViewModelComponent.class)
  public static abstract class ViewModelBindings {
    /**
     * The map key must equal the key-set string; otherwise the lookup by name finds no binding for
     * this class.
     */
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.offerdetails.OfferDetailsReceiptTileViewModel")
    @Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(OfferDetailsReceiptTileViewModel viewModel);
  }
}
