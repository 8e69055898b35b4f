/*
 * Supplies the ActivityManager for injection by handing the application-qualified Context to
 * DeviceModule.INSTANCE.activityManager. checkNotNullFromProvides turns a null result into an
 * exception. get fetches the context on each call and forwards it to the static
 * provideActivityManager, and create builds a factory around the given context provider.
 */
package com.melmetro.common.device;

import android.app.ActivityManager;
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
public final class ActivityManagerProvider implements Factory<ActivityManager> {
  public final Provider<Context> contextProvider;

  public ActivityManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ActivityManager get() {
    // No result is cached in this class, even though the annotation records singleton scope.
    return provideActivityManager(contextProvider.get());
  }

  public static ActivityManagerProvider create(Provider<Context> contextProvider) {
    return new ActivityManagerProvider(contextProvider);
  }

  public static ActivityManager provideActivityManager(Context context) {
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.activityManager(context));
  }
}
