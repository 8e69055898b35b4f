/*
 * Assembles the V2 service from the data store, the OkHttpClient built by OkHttpClientFactory and
 * the shared Moshi converter factory, by delegating to the module's V2 service method. Unlike the
 * JWT and legacy factories, it receives a finished client rather than an interceptor. Nothing is
 * cached here, so each get() re-resolves all three providers.
 */
package app.injection2;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.api.MelmetroServiceV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.converter.moshi.MoshiConverterFactory;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class ServiceV2Factory implements Factory<MelmetroServiceV2> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<OkHttpClient> clientProvider;

  public final Provider<MoshiConverterFactory> converterFactoryProvider;

  public ServiceV2Factory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.clientProvider = clientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public MelmetroServiceV2 get() {
    // The argument order (data store, client, converter) must match the static method's
    // parameters.
    return provideServiceV2(dataStoreProvider.get(), clientProvider.get(), converterFactoryProvider.get());
  }

  public static ServiceV2Factory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<OkHttpClient> clientProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider) {
    return new ServiceV2Factory(dataStoreProvider, clientProvider, converterFactoryProvider);
  }

  /**
   * A null service from the module throws NullPointerException.
   */
  public static MelmetroServiceV2 provideServiceV2(MelmetroDataStore dataStore,
      OkHttpClient client, MoshiConverterFactory converterFactory) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMelmetroServiceV2(dataStore, client, converterFactory));
  }
}
