/*
 * Supplies the Resources object for injection: the application-qualified Context goes to
 * DeviceModule.INSTANCE.resources, and checkNotNullFromProvides rejects a null return with an
 * exception. get fetches the context on each call before delegating to the static
 * provideResources. create wraps a context provider in a new factory.
 */
package com.melmetro.common.device;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ResourcesProvider implements Factory<Resources> {
  public final Provider<Context> contextProvider;

  public ResourcesProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    // The module is consulted on every call; this class does not enforce the recorded singleton
    // scope.
    return provideResources(contextProvider.get());
  }

  public static ResourcesProvider create(Provider<Context> contextProvider) {
    return new ResourcesProvider(contextProvider);
  }

  public static Resources provideResources(Context context) {
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.resources(context));
  }
}
