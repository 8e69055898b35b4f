/*
 * Builds ReceiptsCaptureViewModel objects, the type ReceiptsCaptureModule binds into the view
 * model map, from a BlinkReceiptController, a ReceiptScanApi and a MelmetroDataStore. Each get()
 * pulls one value from every provider in that order and passes them to newInstance(), so every
 * call yields a new view model. The empty scope metadata marks the binding as unscoped.
 */
package com.melmetro.receipts.capture;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.receipts.ReceiptScanApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class ReceiptsCaptureViewModel_Factory implements Factory<ReceiptsCaptureViewModel> {
  /**
   * Each get() asks this provider again, so whether several view models share one controller
   * depends on the provider passed in.
   */
  public final Provider<BlinkReceiptController> storeProvider;

  public final Provider<ReceiptScanApi> receiptsRepositoryProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public ReceiptsCaptureViewModel_Factory(Provider<BlinkReceiptController> storeProvider,
      Provider<ReceiptScanApi> receiptsRepositoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    this.storeProvider = storeProvider;
    this.receiptsRepositoryProvider = receiptsRepositoryProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ReceiptsCaptureViewModel get() {
    return newInstance(storeProvider.get(), receiptsRepositoryProvider.get(), dataStoreProvider.get());
  }

  public static ReceiptsCaptureViewModel_Factory create(
      Provider<BlinkReceiptController> storeProvider,
      Provider<ReceiptScanApi> receiptsRepositoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new ReceiptsCaptureViewModel_Factory(storeProvider, receiptsRepositoryProvider, dataStoreProvider);
  }

  /**
   * The order matches the constructor. All three types differ, so a mismatched order fails to
   * compile.
   */
  public static ReceiptsCaptureViewModel newInstance(BlinkReceiptController store,
      ReceiptScanApi receiptsRepository, MelmetroDataStore dataStore) {
    return new ReceiptsCaptureViewModel(store, receiptsRepository, dataStore);
  }
}
