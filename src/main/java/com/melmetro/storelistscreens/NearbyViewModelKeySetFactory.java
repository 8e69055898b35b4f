/*
 * Dagger factory for the NearbyViewModel key that NearbyViewModelKeyModule adds to Hilt's
 * ViewModel key set. One stateless instance is shared through InstanceHolder, and get simply
 * delegates to keySet.
 */
package com.melmetro.storelistscreens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@dagger.internal.DaggerGenerated
@QualifierMetadata(
    "dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"
)
@ScopeMetadata
public final class NearbyViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return keySet();
  }

  public static NearbyViewModelKeySetFactory create() {
    return NearbyViewModelKeySetFactory.InstanceHolder.getInstance();
  }

  public static String keySet() {
    // Fails if the provider method returns null, which keeps nulls out of the key set.
    return Preconditions.checkNotNullFromProvides(NearbyViewModelModule.NearbyViewModelKeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    public static final NearbyViewModelKeySetFactory INSTANCE = new NearbyViewModelKeySetFactory();

    public static NearbyViewModelKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
