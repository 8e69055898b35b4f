/*
 * Dagger factory that supplies the view model key string from OfferDetailsViewModelModule under
 * the HiltViewModelMap.KeySet qualifier, using one shared instance.
 */
package com.melmetro.app.offerdetails;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ViewModelKeySetProvider implements Factory<String> {
  @Override
  public String get() {
    // Holds no state, so each call simply delegates to the static provider.
    return provideKeySet();
  }

  public static ViewModelKeySetProvider create() {
    // Returns the same holder instance every time instead of allocating.
    return InstanceHolder.instance();
  }

  public static String provideKeySet() {
    // Fails with an exception if the module method ever returns null, rather than passing null
    // into the key set.
    return Preconditions.checkNotNullFromProvides(OfferDetailsViewModelModule.ViewModelKeyModule.viewModelKey());
  }

  // The nested holder class creates the single instance when it is first used.
  public static final class InstanceHolder {
    public static final ViewModelKeySetProvider INSTANCE = new ViewModelKeySetProvider();

    public static ViewModelKeySetProvider instance() {
      return INSTANCE;
    }
  }
}
