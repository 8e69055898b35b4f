/*
 * Dagger factory that builds an SKDeskIntegrationController from a data store, device info and
 * session credentials. create wraps the three providers. get pulls one value from each provider
 * and passes them to newInstance, which calls the constructor. So get itself keeps no instance and
 * builds a new controller on each call.
 */
package com.melmetro.app.controllers;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.DeviceInfo2;
import com.melmetro.network.SessionCredentials;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class DeskIntegrationControllerFactory implements Factory<SKDeskIntegrationController> {
    /**
     * Providers are read on each get call, not when the factory is created.
     */
    public final Provider<MelmetroDataStore> dataStoreProvider;
    public final Provider<DeviceInfo2> deviceInfoProvider;
    public final Provider<SessionCredentials> appInfoProvider;

    public DeskIntegrationControllerFactory(Provider<MelmetroDataStore> dataStoreProvider,
            Provider<DeviceInfo2> deviceInfoProvider, Provider<SessionCredentials> appInfoProvider) {
        this.dataStoreProvider = dataStoreProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.appInfoProvider = appInfoProvider;
    }

    public static DeskIntegrationControllerFactory create(Provider<MelmetroDataStore> dataStoreProvider,
            Provider<DeviceInfo2> deviceInfoProvider, Provider<SessionCredentials> appInfoProvider) {
        return new DeskIntegrationControllerFactory(dataStoreProvider, deviceInfoProvider, appInfoProvider);
    }

    /**
     * Static entry point that builds the controller from values already in hand, without going
     * through the providers.
     */
    public static SKDeskIntegrationController newInstance(MelmetroDataStore dataStore, DeviceInfo2 deviceInfo,
            SessionCredentials appInfo) {
        return new SKDeskIntegrationController(dataStore, deviceInfo, appInfo);
    }

    @Override
    public SKDeskIntegrationController get() {
        return newInstance(dataStoreProvider.get(), deviceInfoProvider.get(), appInfoProvider.get());
    }
}
