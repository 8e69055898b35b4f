/*
 * Supplies the FusedLocationProviderClient from the Google Play services location library for
 * injection. get reads the application-qualified Context from its provider and passes it to
 * provideFusedLocationProviderClient. That method asks LocationModule.INSTANCE for the client and
 * throws through checkNotNullFromProvides if the module returns null. create wraps a context
 * provider in a new factory.
 */
package com.melmetro.common.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class FusedLocationProviderClientProvider implements Factory<FusedLocationProviderClient> {
  public final Provider<Context> contextProvider;

  public FusedLocationProviderClientProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FusedLocationProviderClient get() {
    // The annotation records singleton scope, but this method does not cache anything: each call
    // builds its result through the module again.
    return provideFusedLocationProviderClient(contextProvider.get());
  }

  public static FusedLocationProviderClientProvider create(Provider<Context> contextProvider) {
    return new FusedLocationProviderClientProvider(contextProvider);
  }

  public static FusedLocationProviderClient provideFusedLocationProviderClient(Context context) {
    return Preconditions.checkNotNullFromProvides(LocationModule.INSTANCE.fusedLocationProviderClient(context));
  }
}
