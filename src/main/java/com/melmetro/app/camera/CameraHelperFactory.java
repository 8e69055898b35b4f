/*
 * Dagger factory that builds a new CapturedImageProcessor from the application Context on every
 * get call, with nothing cached. create wraps a context provider, and newInstance does the
 * construction, usable directly when a context is already at hand.
 */
package com.melmetro.app.camera;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata
public final class CameraHelperFactory implements Factory<CapturedImageProcessor> {
  public final Provider<Context> contextProvider;

  public CameraHelperFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CapturedImageProcessor get() {
    // The provider is asked for a context on each call.
    return newInstance(contextProvider.get());
  }

  public static CameraHelperFactory create(Provider<Context> contextProvider) {
    return new CameraHelperFactory(contextProvider);
  }

  public static CapturedImageProcessor newInstance(Context context) {
    return new CapturedImageProcessor(context);
  }
}
