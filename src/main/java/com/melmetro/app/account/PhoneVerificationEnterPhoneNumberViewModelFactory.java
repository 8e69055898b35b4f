/*
 * Builds PhoneVerificationEnterPhoneNumberViewModel objects from an Application provider and a
 * DeviceInfo2 provider. get resolves both providers on every call and hands the results to
 * newInstance, so each call yields a fresh ViewModel. The empty scope metadata marks the binding
 * as unscoped. create is the static route to a new factory.
 */
package com.melmetro.app.account;

import android.app.Application;

import com.melmetro.network.DeviceInfo2;

import dagger.internal.Factory;
import dagger.internal.ScopeMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PhoneVerificationEnterPhoneNumberViewModelFactory implements Factory<PhoneVerificationEnterPhoneNumberViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<DeviceInfo2> deviceInfoProvider;

  public PhoneVerificationEnterPhoneNumberViewModelFactory(Provider<Application> applicationProvider,
      Provider<DeviceInfo2> deviceInfoProvider) {
    this.applicationProvider = applicationProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public PhoneVerificationEnterPhoneNumberViewModel get() {
    // The Application is passed first and the device info second, matching the ViewModel
    // constructor.
    return newInstance(applicationProvider.get(), deviceInfoProvider.get());
  }

  public static PhoneVerificationEnterPhoneNumberViewModelFactory create(
      Provider<Application> applicationProvider, Provider<DeviceInfo2> deviceInfoProvider) {
    return new PhoneVerificationEnterPhoneNumberViewModelFactory(applicationProvider, deviceInfoProvider);
  }

  /**
   * Builds the ViewModel directly from resolved values, without going through any provider.
   */
  public static PhoneVerificationEnterPhoneNumberViewModel newInstance(Application application,
      DeviceInfo2 deviceInfo) {
    return new PhoneVerificationEnterPhoneNumberViewModel(application, deviceInfo);
  }
}
