/*
 * Builds MelmetroAuthentication objects for Dagger's graph from six dependency providers. The
 * graph gives the providers to create() or the constructor once. Each later get() pulls one value
 * from every provider, in constructor order, and passes them to newInstance(), which builds the
 * object. The Singleton scope metadata does not make get() return the same object: every call here
 * builds a new one, so any single-instance behaviour has to come from whatever holds this factory.
 */
package com.melmetro.network.headers;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.DeviceInfo2;
import com.melmetro.network.SessionCredentials;
import com.melmetro.network.TokenSource;
import com.melmetro.network.jwt.AuthTokenHandler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import location.LocationInfo2;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class MelmetroAuthenticationFactory implements Factory<MelmetroAuthentication> {
  /**
   * Providers are kept instead of their values, so no dependency is created until get() runs, and
   * each get() asks every provider again.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<DeviceInfo2> sessionProvider;

  public final Provider<SessionCredentials> tokenProvider;

  public final Provider<LocationInfo2> clientProvider;

  public final Provider<TokenSource> interceptorProvider;

  public final Provider<AuthTokenHandler> jwtRepositoryProvider;

  public MelmetroAuthenticationFactory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<DeviceInfo2> sessionProvider, Provider<SessionCredentials> tokenProvider,
      Provider<LocationInfo2> clientProvider, Provider<TokenSource> interceptorProvider,
      Provider<AuthTokenHandler> jwtRepositoryProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.sessionProvider = sessionProvider;
    this.tokenProvider = tokenProvider;
    this.clientProvider = clientProvider;
    this.interceptorProvider = interceptorProvider;
    this.jwtRepositoryProvider = jwtRepositoryProvider;
  }

  @Override
  public MelmetroAuthentication get() {
    // The argument order must match the MelmetroAuthentication constructor: data store,
    // DeviceInfo2, SessionCredentials, LocationInfo2, TokenSource, AuthTokenHandler. All six types
    // differ, so a mismatched order fails to compile.
    return newInstance(dataStoreProvider.get(), sessionProvider.get(), tokenProvider.get(), clientProvider.get(), interceptorProvider.get(), jwtRepositoryProvider.get());
  }

  public static MelmetroAuthenticationFactory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<DeviceInfo2> sessionProvider, Provider<SessionCredentials> tokenProvider,
      Provider<LocationInfo2> clientProvider, Provider<TokenSource> interceptorProvider,
      Provider<AuthTokenHandler> jwtRepositoryProvider) {
    return new MelmetroAuthenticationFactory(dataStoreProvider, sessionProvider, tokenProvider, clientProvider, interceptorProvider, jwtRepositoryProvider);
  }

  /**
   * Lets callers that already hold ready values build the object directly, without going through
   * the providers.
   */
  public static MelmetroAuthentication newInstance(MelmetroDataStore dataStore,
      DeviceInfo2 session, SessionCredentials token, LocationInfo2 client,
      TokenSource interceptor, AuthTokenHandler jwtRepository) {
    return new MelmetroAuthentication(dataStore, session, token, client, interceptor, jwtRepository);
  }
}
