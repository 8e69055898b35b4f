/*
 * Builds MelmetroDataStore objects for dependency injection: get() takes a Context from the
 * injected provider and passes it to newInstance, which calls the store's constructor directly.
 */
package com.melmetro.datastore;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class MelmetroDataStoreFactory implements Factory<MelmetroDataStore> {
  public final Provider<Context> contextProvider;

  public MelmetroDataStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MelmetroDataStore get() {
    // A Context is requested and a new store is built on each call; this class keeps no instance
    // between calls.
    return newInstance(contextProvider.get());
  }

  public static MelmetroDataStoreFactory create(Provider<Context> contextProvider) {
    return new MelmetroDataStoreFactory(contextProvider);
  }

  public static MelmetroDataStore newInstance(Context context) {
    return new MelmetroDataStore(context);
  }
}
