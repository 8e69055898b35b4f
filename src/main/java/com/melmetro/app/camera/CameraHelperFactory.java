package com.melmetro.app.camera;

import android.content.Context;

import dagger.internal.e_2;
import dagger.internal.h_2;
import dagger.internal.q_2;
import dagger.internal.r_2;

import javax.inject.Provider;

@e_2
@q_2("dagger.hilt.android.qualifiers.ApplicationContext")
@r_2
public final class CameraHelperFactory implements h_2<CapturedImageProcessor> {
  public final Provider<Context> contextProvider;

  public CameraHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CapturedImageProcessor get() {
    // Each call builds a new processor; nothing is cached.
    return newInstance(contextProvider.get());
  }

  public static CameraHelperFactory create(Provider<Context> contextProvider) {
    return new CameraHelperFactory(contextProvider);
  }

  public static CapturedImageProcessor newInstance(Context context) {
    return new CapturedImageProcessor(context);
  }
}
