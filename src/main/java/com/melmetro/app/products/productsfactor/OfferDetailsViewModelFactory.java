/*
 * Dagger factory that builds an OfferDetailsViewModel from eight dependencies, each held as a
 * Provider. get() resolves every provider at call time and passes the results, in constructor
 * order, to newInstance. newInstance is the only place here that calls the constructor, and
 * create() just wraps the providers. Because the Providers are asked again on each get(), every
 * new view model receives whatever instances the bindings' scopes supply. An unscoped binding
 * yields a fresh object each time.
 */
package com.melmetro.app.products.productsfactor;

import app.util.ResourceProvider;
import app.offers.OfferSource;
import app.location2.LocationRepository2;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.productdetail.repository.OfferDetailsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OfferDetailsViewModelFactory implements Factory<OfferDetailsViewModel> {
  public final Provider<OfferDetailsRepository> repositoryProvider;

  /**
   * Supplies the ResourceProvider that reaches the constructor as stringResources.
   */
  public final Provider<ResourceProvider> stringResourcesProvider;

  public final Provider<AppPreferences> appPrefsProvider;

  /**
   * Supplies the OfferSource that is passed as the fourth constructor argument, named
   * offerDetailsInterop.
   */
  public final Provider<OfferSource> offerDetailsInteropProvider;

  public final Provider<MelmetroRemoteConfig> remoteConfigProvider;

  public final Provider<UnlockReceiptManager> unlockReceiptManagerProvider;

  /**
   * Supplies the LocationRepository2 that is passed as locationDataSource.
   */
  public final Provider<LocationRepository2> locationDataSourceProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  /**
   * Only stores the providers; nothing is resolved until get() is called.
   */
  public OfferDetailsViewModelFactory(Provider<OfferDetailsRepository> repositoryProvider,
      Provider<ResourceProvider> stringResourcesProvider,
      Provider<AppPreferences> appPrefsProvider,
      Provider<OfferSource> offerDetailsInteropProvider,
      Provider<MelmetroRemoteConfig> remoteConfigProvider,
      Provider<UnlockReceiptManager> unlockReceiptManagerProvider,
      Provider<LocationRepository2> locationDataSourceProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.stringResourcesProvider = stringResourcesProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.offerDetailsInteropProvider = offerDetailsInteropProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.unlockReceiptManagerProvider = unlockReceiptManagerProvider;
    this.locationDataSourceProvider = locationDataSourceProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public OfferDetailsViewModel get() {
    // The providers are called in argument order, so changing the constructor's parameters means
    // updating this call, create and newInstance together.
    return newInstance(repositoryProvider.get(), stringResourcesProvider.get(), appPrefsProvider.get(), offerDetailsInteropProvider.get(), remoteConfigProvider.get(), unlockReceiptManagerProvider.get(), locationDataSourceProvider.get(), dataStoreProvider.get());
  }

  /**
   * Equivalent to the public constructor; it takes the same eight providers in the same order.
   */
  public static OfferDetailsViewModelFactory create(Provider<OfferDetailsRepository> repositoryProvider,
      Provider<ResourceProvider> stringResourcesProvider,
      Provider<AppPreferences> appPrefsProvider,
      Provider<OfferSource> offerDetailsInteropProvider,
      Provider<MelmetroRemoteConfig> remoteConfigProvider,
      Provider<UnlockReceiptManager> unlockReceiptManagerProvider,
      Provider<LocationRepository2> locationDataSourceProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new OfferDetailsViewModelFactory(repositoryProvider, stringResourcesProvider, appPrefsProvider, offerDetailsInteropProvider, remoteConfigProvider, unlockReceiptManagerProvider, locationDataSourceProvider, dataStoreProvider);
  }

  /**
   * Builds the view model from already resolved instances, with no Provider involved; get()
   * delegates here.
   */
  public static OfferDetailsViewModel newInstance(OfferDetailsRepository repository,
      ResourceProvider stringResources, AppPreferences appPrefs, OfferSource offerDetailsInterop,
      MelmetroRemoteConfig remoteConfig, UnlockReceiptManager unlockReceiptManager,
      LocationRepository2 locationDataSource, MelmetroDataStore dataStore) {
    return new OfferDetailsViewModel(repository, stringResources, appPrefs, offerDetailsInterop, remoteConfig, unlockReceiptManager, locationDataSource, dataStore);
  }
}
