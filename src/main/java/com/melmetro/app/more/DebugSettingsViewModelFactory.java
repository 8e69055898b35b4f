/*
 * Builds DebugSettingsViewModel instances for injection, taking a MelmetroDataStore from the held
 * provider each time get runs. create wraps a provider in a new factory. newInstance is the bare
 * constructor call, shared by get and by any caller that already holds a store.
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
public final class DebugSettingsViewModelFactory implements Factory<DebugSettingsViewModel> {
  /**
   * Read on every get call, so each ViewModel gets whatever store the provider's binding supplies
   * at that moment.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public DebugSettingsViewModelFactory(Provider<MelmetroDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public DebugSettingsViewModel get() {
    return newInstance(dataStoreProvider.get());
  }

  public static DebugSettingsViewModelFactory create(
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new DebugSettingsViewModelFactory(dataStoreProvider);
  }

  public static DebugSettingsViewModel newInstance(MelmetroDataStore dataStore) {
    return new DebugSettingsViewModel(dataStore);
  }
}
