/*
 * Dagger factory that builds a new MockLocationMonitor from a data store, a LocationInfo2 and a
 * Context, each taken from its own provider.
 */
package location;

import android.content.Context;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;


@dagger.internal.DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata
public final class LocationStoreFactory implements Factory<MockLocationMonitor> {
  /**
   * Providers are read on every get, not at construction.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<LocationInfo2> locationInfoProvider;

  public final Provider<Context> contextProvider;

  public LocationStoreFactory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<LocationInfo2> locationInfoProvider, Provider<Context> contextProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.locationInfoProvider = locationInfoProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public MockLocationMonitor get() {
    // Calls each provider once, in constructor order, and returns a new monitor on every call;
    // nothing is cached here.
    return newInstance(dataStoreProvider.get(), locationInfoProvider.get(), contextProvider.get());
  }

  public static LocationStoreFactory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<LocationInfo2> locationInfoProvider, Provider<Context> contextProvider) {
    return new LocationStoreFactory(dataStoreProvider, locationInfoProvider, contextProvider);
  }

  /**
   * Builds a monitor from dependencies that are already in hand, without touching any provider.
   */
  public static MockLocationMonitor newInstance(MelmetroDataStore dataStore,
      LocationInfo2 locationInfo, Context context) {
    return new MockLocationMonitor(dataStore, locationInfo, context);
  }
}
