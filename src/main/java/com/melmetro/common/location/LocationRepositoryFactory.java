/*
 * Builds LocationRepository instances for injection from an application-qualified Context and a
 * FusedLocationProviderClient provider. The client is expected to come from a binding such as
 * FusedLocationProviderClientProvider. get pulls one value from each provider and hands both to
 * newInstance, which calls the repository constructor. No scope is recorded, so each get returns a
 * new repository.
 */
package com.melmetro.common.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class LocationRepositoryFactory implements Factory<LocationRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<FusedLocationProviderClient> clientProvider;

  public LocationRepositoryFactory(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> clientProvider) {
    this.contextProvider = contextProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public LocationRepository get() {
    // The context is read before the client, which matches the constructor's parameter order; both
    // providers are read again on each call.
    return newInstance(contextProvider.get(), clientProvider.get());
  }

  public static LocationRepositoryFactory create(Provider<Context> contextProvider,
      Provider<FusedLocationProviderClient> clientProvider) {
    return new LocationRepositoryFactory(contextProvider, clientProvider);
  }

  public static LocationRepository newInstance(Context context,
      FusedLocationProviderClient client) {
    return new LocationRepository(context, client);
  }
}
