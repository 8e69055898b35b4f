/*
 * Supplies the debug view model's string key as one key-set entry. The key is read from the key
 * module and checked for null on each get call. A single shared factory is handed out through the
 * nested holder.
 */
package com.melmetro.app.location.foursquare;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import dagger.internal.Preconditions;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class FourSquareDebugKeySetFactory implements Factory<String> {
  public static FourSquareDebugKeySetFactory create() {
    return InstanceHolder.instance();
  }

  public static String provideKeys() {
    // The key is passed through Preconditions.f before being returned as the key set entry.
    return Preconditions.checkNotNullFromProvides(FourSquareDebugViewModelModule.FourSquareDebugViewModelKeyModule.viewModelKey());
  }

  @Override
  public String get() {
    return provideKeys();
  }

  public static final class InstanceHolder {
    /**
     * Built once, when the holder class is first loaded, so create always returns this same
     * instance.
     */
    public static final FourSquareDebugKeySetFactory INSTANCE = new FourSquareDebugKeySetFactory();

    public static FourSquareDebugKeySetFactory instance() {
      return INSTANCE;
    }
  }
}
