package com.melmetro.app.camera;

import com.melmetro.network.api.MelmetroServiceV2;

import dagger.internal.e_2;
import dagger.internal.h_2;
import dagger.internal.q_2;
import dagger.internal.r_2;

import javax.inject.Provider;

@e_2
@q_2
@r_2
public final class CaptureServiceFactory implements h_2<ShelfImageRepository> {
  public final Provider<MelmetroServiceV2> melmetroServiceProvider;

  public CaptureServiceFactory(Provider<MelmetroServiceV2> melmetroServiceProvider) {
    this.melmetroServiceProvider = melmetroServiceProvider;
  }

  @Override
  public ShelfImageRepository get() {
    // Each call builds a new repository around the service the provider gives.
    return newInstance(melmetroServiceProvider.get());
  }

  public static CaptureServiceFactory create(Provider<MelmetroServiceV2> melmetroServiceProvider) {
    return new CaptureServiceFactory(melmetroServiceProvider);
  }

  public static ShelfImageRepository newInstance(MelmetroServiceV2 melmetroService) {
    return new ShelfImageRepository(melmetroService);
  }
}
