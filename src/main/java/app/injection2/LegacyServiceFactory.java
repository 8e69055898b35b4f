/*
 * Builds the legacy V2 service binding. get() resolves the data store, authentication headers,
 * Moshi converter factory and Chucker interceptor, then hands them in that order to the module's
 * legacy-service method. Like the JWT factory, and unlike ServiceV2Factory, it receives the
 * interceptor rather than a finished OkHttpClient, so OkHttpClientFactory is not an input here.
 * Nothing is cached in the factory, so each get() re-resolves all four providers.
 */
package app.injection2;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.api.MelmetroLegacyServiceV2;
import com.melmetro.network.headers.MelmetroAuthentication;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import retrofit2.converter.moshi.MoshiConverterFactory;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class LegacyServiceFactory implements Factory<MelmetroLegacyServiceV2> {
  /**
   * Stored unresolved; each provider is asked for its value only when get() runs.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<MelmetroAuthentication> authenticationProvider;

  public final Provider<MoshiConverterFactory> converterFactoryProvider;

  public final Provider<ChuckerInterceptor> sessionProvider;

  public LegacyServiceFactory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MelmetroAuthentication> authenticationProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider,
      Provider<ChuckerInterceptor> sessionProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.authenticationProvider = authenticationProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public MelmetroLegacyServiceV2 get() {
    return provideLegacyService(dataStoreProvider.get(), authenticationProvider.get(), converterFactoryProvider.get(), sessionProvider.get());
  }

  public static LegacyServiceFactory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MelmetroAuthentication> authenticationProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider,
      Provider<ChuckerInterceptor> sessionProvider) {
    return new LegacyServiceFactory(dataStoreProvider, authenticationProvider, converterFactoryProvider, sessionProvider);
  }

  /**
   * Static entry used by generated code that already has the arguments. A null from the module
   * throws NullPointerException instead of yielding a null service.
   */
  public static MelmetroLegacyServiceV2 provideLegacyService(MelmetroDataStore dataStore,
      MelmetroAuthentication authentication, MoshiConverterFactory converterFactory,
      ChuckerInterceptor session) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMelmetroLegacyServiceV2(dataStore, authentication, converterFactory, session));
  }
}
