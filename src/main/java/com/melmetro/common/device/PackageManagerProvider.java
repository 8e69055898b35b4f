/*
 * Supplies the PackageManager for injection by passing the application-qualified Context to
 * DeviceModule.INSTANCE.packageManager. checkNotNullFromProvides throws if the module returns
 * null. get reads the context provider on every call and forwards the context to the static
 * providePackageManager, while create builds a factory around a context provider.
 */
package com.melmetro.common.device;

import android.content.Context;
import android.content.pm.PackageManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class PackageManagerProvider implements Factory<PackageManager> {
  public final Provider<Context> contextProvider;

  public PackageManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PackageManager get() {
    // Nothing here caches the result, even though the annotation names singleton scope.
    return providePackageManager(contextProvider.get());
  }

  public static PackageManagerProvider create(Provider<Context> contextProvider) {
    return new PackageManagerProvider(contextProvider);
  }

  public static PackageManager providePackageManager(Context context) {
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.packageManager(context));
  }
}
