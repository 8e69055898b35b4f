/*
 * Dagger factory that makes a BelritraController from a Context and a DataCaptureContext. get()
 * resolves both providers on every call and passes them to newInstance, which calls the
 * constructor. create() only wraps the providers. Nothing is cached in this class, so each get()
 * builds a new controller.
 */
package com.melmetro.app.products.scanning;

import android.content.Context;

import com.belritra.datacapture.core.capture.DataCaptureContext;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Builds BelritraController; the application-context qualifier marks the Context binding it is
 * given.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ScanningContextFactory implements Factory<BelritraController> {
  /**
   * Under the application-context qualifier this yields the application Context, which outlives
   * any single screen.
   */
  public final Provider<Context> contextProvider;

  public final Provider<DataCaptureContext> dataCaptureContextProvider;

  public ScanningContextFactory(Provider<Context> contextProvider,
      Provider<DataCaptureContext> dataCaptureContextProvider) {
    this.contextProvider = contextProvider;
    this.dataCaptureContextProvider = dataCaptureContextProvider;
  }

  @Override
  public BelritraController get() {
    return newInstance(contextProvider.get(), dataCaptureContextProvider.get());
  }

  public static ScanningContextFactory create(Provider<Context> contextProvider,
      Provider<DataCaptureContext> dataCaptureContextProvider) {
    return new ScanningContextFactory(contextProvider, dataCaptureContextProvider);
  }

  public static BelritraController newInstance(Context context,
      DataCaptureContext dataCaptureContext) {
    return new BelritraController(context, dataCaptureContext);
  }
}
