/*
 * Builds the JwtAuthService binding. get() resolves four providers (data store, authentication
 * headers, Moshi converter factory and Chucker interceptor) and passes them in that order to
 * NetworkModule.provideJwtAuthService. The converter comes from MoshiConverterFactoryFactory and
 * the interceptor from ApplicationContextSessionFactory, so those bindings must be resolvable
 * first. The factory keeps only providers, never a built service, so each direct get() calls the
 * module again.
 */
package app.injection2;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.headers.MelmetroAuthentication;
import com.melmetro.network.jwt.JwtAuthService;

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
public final class JwtAuthServiceFactory implements Factory<JwtAuthService> {
  /**
   * Providers are stored unresolved and read only inside get(), so building the factory does not
   * build any dependency.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<MelmetroAuthentication> authenticationProvider;

  public final Provider<MoshiConverterFactory> converterFactoryProvider;

  public final Provider<ChuckerInterceptor> sessionProvider;

  public JwtAuthServiceFactory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MelmetroAuthentication> authenticationProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider,
      Provider<ChuckerInterceptor> sessionProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.authenticationProvider = authenticationProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public JwtAuthService get() {
    return provideJwtAuthService(dataStoreProvider.get(), authenticationProvider.get(), converterFactoryProvider.get(), sessionProvider.get());
  }

  public static JwtAuthServiceFactory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<MelmetroAuthentication> authenticationProvider,
      Provider<MoshiConverterFactory> converterFactoryProvider,
      Provider<ChuckerInterceptor> sessionProvider) {
    return new JwtAuthServiceFactory(dataStoreProvider, authenticationProvider, converterFactoryProvider, sessionProvider);
  }

  /**
   * Static form for callers that already hold the four values. A null service from the module
   * throws NullPointerException.
   */
  public static JwtAuthService provideJwtAuthService(MelmetroDataStore dataStore,
      MelmetroAuthentication authentication, MoshiConverterFactory converterFactory,
      ChuckerInterceptor session) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideJwtAuthService(dataStore, authentication, converterFactory, session));
  }
}
