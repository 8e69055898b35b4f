/*
 * Dagger factory that builds a new ShelfImageRepository around a MelmetroServiceV2 each time get
 * runs, with no scope or caching. create wraps the service provider, and newInstance performs the
 * construction and can be called directly with an existing service.
 */
package com.melmetro.app.camera;

import com.melmetro.network.api.MelmetroServiceV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class CaptureServiceFactory implements Factory<ShelfImageRepository> {
  public final Provider<MelmetroServiceV2> melmetroServiceProvider;

  public CaptureServiceFactory(Provider<MelmetroServiceV2> melmetroServiceProvider) {
    this.melmetroServiceProvider = melmetroServiceProvider;
  }

  @Override
  public ShelfImageRepository get() {
    // Each call pulls the service from the provider before constructing.
    return newInstance(melmetroServiceProvider.get());
  }

  public static CaptureServiceFactory create(Provider<MelmetroServiceV2> melmetroServiceProvider) {
    return new CaptureServiceFactory(melmetroServiceProvider);
  }

  public static ShelfImageRepository newInstance(MelmetroServiceV2 melmetroService) {
    return new ShelfImageRepository(melmetroService);
  }
}
