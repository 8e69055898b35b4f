/*
 * Creates TestRepository instances for Dagger from a MelmetroServiceV2 provider. The Singleton
 * scope metadata tells the component to keep one instance. This factory does not cache, so each
 * get() builds a new repository around whatever service the provider returns.
 */
package com.melmetro.app.jwtpoc;

import com.melmetro.network.api.MelmetroServiceV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * Factory that creates {@link TestRepository} from the service provider.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class TestRepositoryFactory implements Factory<TestRepository> {
  public final Provider<MelmetroServiceV2> serviceProvider;

  public TestRepositoryFactory(Provider<MelmetroServiceV2> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public TestRepository get() {
    // The service is fetched from its provider at call time, not held from construction.
    return newInstance(serviceProvider.get());
  }

  public static TestRepositoryFactory create(Provider<MelmetroServiceV2> serviceProvider) {
    return new TestRepositoryFactory(serviceProvider);
  }

  public static TestRepository newInstance(MelmetroServiceV2 service) {
    return new TestRepository(service);
  }
}
