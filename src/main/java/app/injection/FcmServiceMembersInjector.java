/*
 * Dagger members injector that fills the data-store field of an FCM service instance. It keeps the
 * provider and only resolves it when injectMembers runs, not at construction.
 */
package app.injection;

import com.melmetro.app.FCMIntentService;
import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class FcmServiceMembersInjector implements dagger.MembersInjector<FCMIntentService> {
  /**
   * Queried on each injectMembers call, so the provider's own scope decides whether instances
   * share one data store.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public FcmServiceMembersInjector(Provider<MelmetroDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  public static dagger.MembersInjector<FCMIntentService> create(
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new FcmServiceMembersInjector(dataStoreProvider);
  }

  @Override
  public void injectMembers(FCMIntentService instance) {
    injectDataStore(instance, dataStoreProvider.get());
  }

  @InjectedFieldSignature("com.melmetro.app.FCMIntentService.dataStore")
  public static void injectDataStore(FCMIntentService instance, MelmetroDataStore dataStore) {
    // Assigns the field directly, so the field must be accessible from this package.
    instance.dataStore = dataStore;
  }
}
