/*
 * Builds SplashScreenRepository instances from three providers: the legacy service, device info
 * and location info. get() pulls one value from each provider on every call and passes them to
 * newInstance. Whether repositories share these objects therefore depends on how those providers
 * are scoped. create() is a static wrapper around the constructor, and newInstance() can be called
 * directly with ready-made objects.
 */
package com.melmetro.app.activities.splash;

import com.melmetro.network.DeviceInfo2;
import com.melmetro.network.api.MelmetroLegacyServiceV2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import location.LocationInfo2;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SplashRepositoryFactory implements Factory<SplashScreenRepository> {
    /**
     * Providers are stored rather than resolved values, so each dependency is looked up only when
     * get() runs.
     */
    public final Provider<MelmetroLegacyServiceV2> melmetroLegacyApiProvider;

    public final Provider<DeviceInfo2> deviceInfoProvider;

    public final Provider<LocationInfo2> locationInfoProvider;

    public SplashRepositoryFactory(Provider<MelmetroLegacyServiceV2> melmetroLegacyApiProvider,
                             Provider<DeviceInfo2> deviceInfoProvider,
                             Provider<LocationInfo2> locationInfoProvider) {
        this.melmetroLegacyApiProvider = melmetroLegacyApiProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.locationInfoProvider = locationInfoProvider;
    }

    @Override
    public SplashScreenRepository get() {
        // Each call builds a new repository; the arguments follow the repository constructor's
        // order of service, device info and location.
        return newInstance(melmetroLegacyApiProvider.get(), deviceInfoProvider.get(), locationInfoProvider.get());
    }

    public static SplashRepositoryFactory create(Provider<MelmetroLegacyServiceV2> melmetroLegacyApiProvider,
                                           Provider<DeviceInfo2> deviceInfoProvider,
                                           Provider<LocationInfo2> locationInfoProvider) {
        return new SplashRepositoryFactory(melmetroLegacyApiProvider, deviceInfoProvider, locationInfoProvider);
    }

    public static SplashScreenRepository newInstance(MelmetroLegacyServiceV2 melmetroLegacyApi,
                                                     DeviceInfo2 deviceInfo, LocationInfo2 locationInfo) {
        return new SplashScreenRepository(melmetroLegacyApi, deviceInfo, locationInfo);
    }
}
