/*
 * Serves the PromoUnitsViewModel key string through a stateless factory. get() and provideKey both
 * take it from KeyModule.provideViewModelKey, and create always returns the shared instance held
 * in InstanceHolder.
 */
package com.melmetro.storelistscreens.promounits;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class PromoUnitsViewModelKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKey();
  }

  public static PromoUnitsViewModelKeyFactory create() {
    return InstanceHolder.getInstance();
  }

  public static String provideKey() {
    // Turns a null key from the provides method into an immediate NullPointerException.
    return Preconditions.checkNotNullFromProvides(PromoUnitsViewModelHiltModule.KeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    public static final PromoUnitsViewModelKeyFactory INSTANCE = new PromoUnitsViewModelKeyFactory();

    public static PromoUnitsViewModelKeyFactory getInstance() {
      return INSTANCE;
    }
  }
}
