/*
 * Dagger factory for the String that QuantityAwardingIntroViewModelKeyModule adds to Hilt's
 * ViewModel key set. get, create and keySet all lead to that one provider method, and one
 * stateless instance is shared through InstanceHolder.
 */
package com.melmetro.storedetails.quantityawarding;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@dagger.internal.DaggerGenerated
@QualifierMetadata(
    "dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet"
)
@ScopeMetadata
public final class QuantityAwardingIntroKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return keySet();
  }

  public static QuantityAwardingIntroKeySetFactory create() {
    return QuantityAwardingIntroKeySetFactory.InstanceHolder.getInstance();
  }

  public static String keySet() {
    // checkNotNullFromProvides fails if the provider method returns null, so the key set never
    // receives a null entry.
    return Preconditions.checkNotNullFromProvides(QuantityAwardingIntroViewModelModule.QuantityAwardingIntroViewModelKeyModule.provideViewModelKey());
  }

  public static final class InstanceHolder {
    public static final QuantityAwardingIntroKeySetFactory INSTANCE = new QuantityAwardingIntroKeySetFactory();

    public static QuantityAwardingIntroKeySetFactory getInstance() {
      return INSTANCE;
    }
  }
}
