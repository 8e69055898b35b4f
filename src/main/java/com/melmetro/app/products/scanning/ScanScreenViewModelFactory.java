/*
 * Dagger factory for ScanScreenViewModel that holds providers for the data store and the
 * MockLocationMonitor. Each get() resolves both and passes them to newInstance, which calls the
 * two-argument constructor. create() only wraps the providers, so nothing is resolved until get()
 * runs.
 */
package com.melmetro.app.products.scanning;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import location.MockLocationMonitor;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ScanScreenViewModelFactory implements Factory<ScanScreenViewModel> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<MockLocationMonitor> mockLocationDetectorProvider;

  public ScanScreenViewModelFactory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MockLocationMonitor> mockLocationDetectorProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.mockLocationDetectorProvider = mockLocationDetectorProvider;
  }

  @Override
  public ScanScreenViewModel get() {
    // The providers are asked on each call, so repeated calls build new view models that share
    // dependencies only where those bindings are scoped.
    return newInstance(dataStoreProvider.get(), mockLocationDetectorProvider.get());
  }

  public static ScanScreenViewModelFactory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MockLocationMonitor> mockLocationDetectorProvider) {
    return new ScanScreenViewModelFactory(dataStoreProvider, mockLocationDetectorProvider);
  }

  public static ScanScreenViewModel newInstance(MelmetroDataStore dataStore,
      MockLocationMonitor mockLocationDetector) {
    return new ScanScreenViewModel(dataStore, mockLocationDetector);
  }
}
