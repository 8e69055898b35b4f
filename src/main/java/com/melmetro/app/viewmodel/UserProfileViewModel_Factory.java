/*
 * Builds UserProfileViewModel for Dagger from two providers, one for an Application and one for a
 * DeviceInfo2. get() asks each provider for a value at call time and hands both to newInstance.
 * Each call therefore yields a new view model holding whatever instances the providers return at
 * that moment. create() and newInstance() let callers build the factory, or the object itself,
 * without calling the constructors directly.
 */
package com.melmetro.app.viewmodel;

import android.app.Application;

import com.melmetro.network.DeviceInfo2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@ScopeMetadata
@QualifierMetadata
public final class UserProfileViewModel_Factory implements Factory<UserProfileViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<DeviceInfo2> deviceInfoProvider;

  public UserProfileViewModel_Factory(
      Provider<Application> applicationProvider, Provider<DeviceInfo2> deviceInfoProvider) {
    this.applicationProvider = applicationProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public UserProfileViewModel get() {
    // The Application is fetched before the DeviceInfo2, matching the constructor's parameter
    // order.
    return newInstance(applicationProvider.get(), deviceInfoProvider.get());
  }

  public static UserProfileViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<DeviceInfo2> deviceInfoProvider) {
    return new UserProfileViewModel_Factory(applicationProvider, deviceInfoProvider);
  }

  public static UserProfileViewModel newInstance(Application application, DeviceInfo2 deviceInfo) {
    return new UserProfileViewModel(application, deviceInfo);
  }
}
