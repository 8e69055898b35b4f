package com.melmetro.app.offerdetails;

import androidx.lifecycle.ViewModel;

import codegen.OriginatingClass;

import components.BrandedLookbookViewModelBindingComponent;
import components.BrandedLookbookViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import app.gcm.BindsViewModel;
import app.gcm.InternalModule;
import app.gcm.Provides;

import hilt.InstallIn;

import multibindings.IntoMap;
import multibindings.IntoSet;
import multibindings.StringKey;

@OriginatingClass(
    topLevelClass = OfferDetailsReceiptTileViewModel.class
)
public final class OfferDetailsViewModelModule {
  @InternalModule
  @InstallIn(BrandedLookbookViewModelComponent.class)
  public static final class ViewModelKeyModule {
    @IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must match the StringKey on bindViewModel below exactly.
      return "com.melmetro.app.offerdetails.OfferDetailsReceiptTileViewModel";
    }
  }

  @InternalModule
  @InstallIn(BrandedLookbookViewModelBindingComponent.class)
  public static abstract class ViewModelBindings {
    @IntoMap
    @StringKey("com.melmetro.app.offerdetails.OfferDetailsReceiptTileViewModel")
    @BindsViewModel
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(OfferDetailsReceiptTileViewModel viewModel);
  }
}
