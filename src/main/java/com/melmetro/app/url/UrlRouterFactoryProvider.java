/*
 * Dagger factory for UrlRouterFactory. The single stateless holder instance serves every create
 * call, but get and newInstance build a new UrlRouterFactory each time. The Singleton scope in
 * ScopeMetadata is not enforced here.
 */
package com.melmetro.app.url;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class UrlRouterFactoryProvider implements Factory<UrlRouterFactory> {

  public static final class UrlRouterFactoryProviderHolder {
    public static final UrlRouterFactoryProvider INSTANCE = new UrlRouterFactoryProvider();

    public static UrlRouterFactoryProvider instance() {
      return INSTANCE;
    }
  }

  public static UrlRouterFactoryProvider create() {
    return UrlRouterFactoryProviderHolder.instance();
  }

  public static UrlRouterFactory newInstance() {
    return new UrlRouterFactory();
  }

  @Override
  public UrlRouterFactory get() {
    return newInstance();
  }
}
