/*
 * Registers QuantityAwardingIntroductionViewModel with Hilt's ViewModel support in two halves. The
 * key module adds its class name to the key set in ActivityRetainedComponent, and the binding
 * module maps the same name to the instance in ViewModelComponent.
 */
package com.melmetro.storedetails.quantityawarding;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = QuantityAwardingIntroductionViewModel.class
)
public final class QuantityAwardingIntroViewModelModule {

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class QuantityAwardingIntroViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String provideViewModelKey() {
      // This string and the StringKey on bindViewModel must stay identical so that the key set and
      // the map name the same entry.
      return "com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel";
    }
  }

  @Module
  @dagger.hilt.InstallIn(dagger.hilt.android.components.ViewModelComponent.class)
  public static abstract class QuantityAwardingIntroViewModelBindingModule {
    @dagger.multibindings.IntoMap
    @dagger.multibindings.StringKey("com.melmetro.storedetails.quantityawarding.QuantityAwardingIntroductionViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(
        QuantityAwardingIntroductionViewModel quantityAwardingIntroductionViewModel);
  }
}
