/*
 * Builds AdLoader instances for Dagger by pulling an application Context and a CoroutineScope from
 * two providers each time get() runs. The static create and newInstance methods let callers build
 * the factory, or an AdLoader, directly. get() just feeds the current provider values into
 * newInstance.
 */
package com.melmetro.video;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * The ViewModelScoped scope recorded here is not applied inside this class, because get() builds a
 * new AdLoader on every call.
 */
@ScopeMetadata("dagger.hilt.android.scopes.ViewModelScoped")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AdLoaderFactory implements Factory<AdLoader> {
  public final Provider<Context> contextProvider;

  public final Provider<CoroutineScope> dispatcherProvider;

  public AdLoaderFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public AdLoader get() {
    return newInstance(contextProvider.get(), dispatcherProvider.get());
  }

  public static AdLoaderFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> dispatcherProvider) {
    return new AdLoaderFactory(contextProvider, dispatcherProvider);
  }

  public static AdLoader newInstance(Context context, CoroutineScope dispatcher) {
    return new AdLoader(context, dispatcher);
  }
}
