/*
 * Builds MoburstSignInViewModel for Dagger from an Application provider and a DeviceInfo2
 * provider. Each get() pulls values from both providers and constructs a new view model through
 * newInstance, so this factory caches nothing. create() only wraps the two providers in a new
 * factory.
 */
package com.melmetro.app.launch;

import android.app.Application;

import com.melmetro.network.DeviceInfo2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SignInViewModel_Factory implements Factory<MoburstSignInViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<DeviceInfo2> deviceInfoProvider;

  public SignInViewModel_Factory(Provider<Application> applicationProvider,
      Provider<DeviceInfo2> deviceInfoProvider) {
    this.applicationProvider = applicationProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public MoburstSignInViewModel get() {
    return newInstance(applicationProvider.get(), deviceInfoProvider.get());
  }

  public static SignInViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<DeviceInfo2> deviceInfoProvider) {
    return new SignInViewModel_Factory(applicationProvider, deviceInfoProvider);
  }

  /**
   * Static, so a caller that already holds both values can build the view model without going
   * through providers.
   */
  public static MoburstSignInViewModel newInstance(Application application,
      DeviceInfo2 deviceInfo) {
    return new MoburstSignInViewModel(application, deviceInfo);
  }
}
