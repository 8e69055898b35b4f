/*
 * Supplies MelmetroRemoteConfig instances to the dependency graph: get pulls a dispatcher from the
 * stored provider and passes it to newInstance, which calls the constructor directly. create and
 * the constructor only store the provider, so no dispatcher is resolved until get runs.
 * newInstance is public and static, so it can be called with a dispatcher obtained some other way.
 */
package com.melmetro.app.remoteconfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Dagger factory that builds a new MelmetroRemoteConfig on every call to get, with nothing cached.
 * The dispatcher is taken from the IoDispatcher-qualified binding.
 */
@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MelmetroRemoteConfigFactory implements Factory<MelmetroRemoteConfig> {
  public final Provider<CoroutineDispatcher> backgroundDispatcherProvider;

  public MelmetroRemoteConfigFactory(Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    this.backgroundDispatcherProvider = backgroundDispatcherProvider;
  }

  @Override
  public MelmetroRemoteConfig get() {
    return newInstance(backgroundDispatcherProvider.get());
  }

  public static MelmetroRemoteConfigFactory create(
      Provider<CoroutineDispatcher> backgroundDispatcherProvider) {
    return new MelmetroRemoteConfigFactory(backgroundDispatcherProvider);
  }

  public static MelmetroRemoteConfig newInstance(CoroutineDispatcher backgroundDispatcher) {
    return new MelmetroRemoteConfig(backgroundDispatcher);
  }
}
