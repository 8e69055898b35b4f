/*
 * Supplies the ContentResolver for injection: the application-qualified Context from the provider
 * goes to DeviceModule.INSTANCE.contentResolver, and checkNotNullFromProvides throws on a null
 * result. get reads the context on each call before forwarding it to the static
 * provideContentResolver. create wraps a context provider in a new instance of this factory.
 */
package com.melmetro.common.device;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ContentResolverProvider implements Factory<ContentResolver> {
  public final Provider<Context> contextProvider;

  public ContentResolverProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentResolver get() {
    // Every call asks the module afresh; the singleton scope named above is not enforced by this
    // method.
    return provideContentResolver(contextProvider.get());
  }

  public static ContentResolverProvider create(Provider<Context> contextProvider) {
    return new ContentResolverProvider(contextProvider);
  }

  public static ContentResolver provideContentResolver(Context context) {
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.contentResolver(context));
  }
}
