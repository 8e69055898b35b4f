/*
 * Sets the deviceInfo field of DebugDeviceInfoScreen from a DeviceInfo2 provider when the screen
 * is member-injected.
 */
package com.melmetro.app.deviceinfo;

import com.melmetro.network.DeviceInfo2;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class DebugDeviceInfoScreen_MembersInjector implements MembersInjector<DebugDeviceInfoScreen> {
  public final Provider<DeviceInfo2> deviceInfoProvider;

  public DebugDeviceInfoScreen_MembersInjector(Provider<DeviceInfo2> deviceInfoProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
  }

  public static MembersInjector<DebugDeviceInfoScreen> create(
      Provider<DeviceInfo2> deviceInfoProvider) {
    return new DebugDeviceInfoScreen_MembersInjector(deviceInfoProvider);
  }

  @Override
  public void injectMembers(DebugDeviceInfoScreen instance) {
    // Pulls a value from the provider on every call; a second injection overwrites the field with
    // whatever the provider returns at that time.
    injectDeviceInfo(instance, deviceInfoProvider.get());
  }

  @InjectedFieldSignature("com.melmetro.app.deviceinfo.DebugDeviceInfoScreen.deviceInfo")
  public static void injectDeviceInfo(DebugDeviceInfoScreen instance, DeviceInfo2 deviceInfo) {
    instance.deviceInfo = deviceInfo;
  }
}
