/*
 * Builds HomeActivityViewModel from an Application and a DeviceInfo2. Each get pulls both values
 * from their providers and passes them to newInstance.
 */
package com.melmetro.app.activities.home;

import android.app.Application;

import com.melmetro.network.DeviceInfo2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class HomeActivityViewModel_Factory implements Factory<HomeActivityViewModel> {
    public final Provider<Application> applicationProvider;
    public final Provider<DeviceInfo2> deviceInfoProvider;

    public HomeActivityViewModel_Factory(Provider<Application> applicationProvider, Provider<DeviceInfo2> deviceInfoProvider) {
        this.applicationProvider = applicationProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    /**
     * Asks both providers again on every call, so each view model gets whatever the providers
     * return at that moment.
     */
    @Override
    public HomeActivityViewModel get() {
        return newInstance(this.applicationProvider.get(), this.deviceInfoProvider.get());
    }

    public static HomeActivityViewModel_Factory create(Provider<Application> applicationProvider, Provider<DeviceInfo2> deviceInfoProvider) {
        return new HomeActivityViewModel_Factory(applicationProvider, deviceInfoProvider);
    }

    /**
     * Lets a caller build the view model directly from values it already holds, without providers.
     */
    public static HomeActivityViewModel newInstance(Application application, DeviceInfo2 deviceInfo) {
        return new HomeActivityViewModel(application, deviceInfo);
    }
}
