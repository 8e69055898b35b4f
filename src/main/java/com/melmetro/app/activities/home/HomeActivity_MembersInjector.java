/*
 * Fills HomeActivity's dataStore and remoteConfig fields from providers. It is created with
 * create, and injectMembers sets both fields in turn. The static injectors let a caller set one
 * field by itself.
 */
package com.melmetro.app.activities.home;

import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;
import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class HomeActivity_MembersInjector implements dagger.MembersInjector<HomeActivity> {
    public final Provider<MelmetroDataStore> dataStoreProvider;
    public final Provider<MelmetroRemoteConfig> remoteConfigProvider;

    public HomeActivity_MembersInjector(Provider<MelmetroDataStore> dataStoreProvider, Provider<MelmetroRemoteConfig> remoteConfigProvider) {
        this.dataStoreProvider = dataStoreProvider;
        this.remoteConfigProvider = remoteConfigProvider;
    }

    public static dagger.MembersInjector<HomeActivity> create(Provider<MelmetroDataStore> dataStoreProvider, Provider<MelmetroRemoteConfig> remoteConfigProvider) {
        return new HomeActivity_MembersInjector(dataStoreProvider, remoteConfigProvider);
    }

    /**
     * Assigns the field directly, so HomeActivity.dataStore must be visible to this package.
     */
    @InjectedFieldSignature("com.melmetro.app.activities.home.HomeActivity.dataStore")
    public static void injectDataStore(HomeActivity instance, MelmetroDataStore dataStore) {
        instance.dataStore = dataStore;
    }

    @InjectedFieldSignature("com.melmetro.app.activities.home.HomeActivity.remoteConfig")
    public static void injectRemoteConfig(HomeActivity instance, MelmetroRemoteConfig remoteConfig) {
        instance.remoteConfig = remoteConfig;
    }

    @Override
    public void injectMembers(HomeActivity instance) {
        // Sets dataStore first, then remoteConfig. Each provider is asked once per call, and a
        // provider that throws leaves the later field unset.
        injectDataStore(instance, this.dataStoreProvider.get());
        injectRemoteConfig(instance, this.remoteConfigProvider.get());
    }
}
