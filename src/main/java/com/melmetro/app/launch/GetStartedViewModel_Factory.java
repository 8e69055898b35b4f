/*
 * Builds MoburstGetStartedViewModel instances for Dagger from an Application and a DeviceInfo2,
 * each taken from its own provider.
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
public final class GetStartedViewModel_Factory implements Factory<MoburstGetStartedViewModel> {
    public final Provider<Application> applicationProvider;

    public final Provider<DeviceInfo2> deviceInfoProvider;

    public GetStartedViewModel_Factory(Provider<Application> applicationProvider,
                                       Provider<DeviceInfo2> deviceInfoProvider) {
        this.applicationProvider = applicationProvider;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    @Override
    public MoburstGetStartedViewModel get() {
        // Each call asks both providers again, so whether the view model gets a shared or a fresh
        // dependency depends on how those providers are scoped.
        return newInstance(applicationProvider.get(), deviceInfoProvider.get());
    }

    /**
     * Static entry point that only keeps the two providers for later get calls.
     */
    public static GetStartedViewModel_Factory create(
            Provider<Application> applicationProvider, Provider<DeviceInfo2> deviceInfoProvider) {
        return new GetStartedViewModel_Factory(applicationProvider, deviceInfoProvider);
    }

    /**
     * Constructs the view model from values the caller already has, without going through the
     * providers.
     */
    public static MoburstGetStartedViewModel newInstance(Application application,
                                                         DeviceInfo2 deviceInfo) {
        return new MoburstGetStartedViewModel(application, deviceInfo);
    }
}
