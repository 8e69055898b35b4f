/*
 * Supplies the TelephonyManager for injection by handing the application-qualified Context to
 * DeviceModule.INSTANCE.telephonyManager. A null module result makes checkNotNullFromProvides
 * throw. get reads the context provider on each call and passes the context to the static
 * provideTelephonyManager, and create builds a factory around a given context provider.
 */
package com.melmetro.common.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class TelephonyManagerProvider implements Factory<TelephonyManager> {
  public final Provider<Context> contextProvider;

  public TelephonyManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TelephonyManager get() {
    // No caching happens here, so each call reaches the module again despite the singleton scope
    // noted in the annotation.
    return provideTelephonyManager(contextProvider.get());
  }

  public static TelephonyManagerProvider create(Provider<Context> contextProvider) {
    return new TelephonyManagerProvider(contextProvider);
  }

  public static TelephonyManager provideTelephonyManager(Context context) {
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.telephonyManager(context));
  }
}
