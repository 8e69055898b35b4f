/*
 * Registers the receipt details view model with Hilt in two parts. BindsModule places it in the
 * view-model map under its class-name string. ReceiptsDetailsViewModelKeys adds that same string
 * to the key set in the activity-retained component.
 */
package com.melmetro.receipts.details;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

/**
 * The Hilt code-gen module.
 */
@dagger.hilt.codegen.OriginatingElement(topLevelClass = ReceiptsDetailsViewModel.class)
public final class ReceiptsDetailsViewModelModule {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    /**
     * This map key is the same string the key set provides below; changing one without the other
     * would break the link between the two entries.
     */
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.receipts.details.ReceiptsDetailsViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(ReceiptsDetailsViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class ReceiptsDetailsViewModelKeys {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideReceiptsDetailsViewModelKey() {
      return "com.melmetro.receipts.details.ReceiptsDetailsViewModel";
    }
  }
}
