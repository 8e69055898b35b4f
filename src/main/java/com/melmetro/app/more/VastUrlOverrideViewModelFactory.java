/*
 * Builds VastUrlOverrideViewModel instances for injection, drawing a MelmetroDataStore from the
 * held provider on every get. create wraps a provider in a new factory. newInstance is the plain
 * constructor call, used by get and by any caller holding a store already.
 */
package com.melmetro.app.more;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class VastUrlOverrideViewModelFactory implements Factory<VastUrlOverrideViewModel> {
  /**
   * Queried on each get, so every new ViewModel gets the store the provider returns at that time.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public VastUrlOverrideViewModelFactory(Provider<MelmetroDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public VastUrlOverrideViewModel get() {
    return newInstance(dataStoreProvider.get());
  }

  public static VastUrlOverrideViewModelFactory create(
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new VastUrlOverrideViewModelFactory(dataStoreProvider);
  }

  public static VastUrlOverrideViewModel newInstance(MelmetroDataStore dataStore) {
    return new VastUrlOverrideViewModel(dataStore);
  }
}
