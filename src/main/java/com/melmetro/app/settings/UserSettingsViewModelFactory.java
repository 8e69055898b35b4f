/*
 * Builds UserSettingsViewModel from four dependencies: the data store, the resource provider, the
 * notification status checker and the remote config. create and the constructor only store the
 * providers, so nothing is resolved until get runs. get then asks each provider for a value and
 * hands the four to newInstance, which calls the constructor. The factory caches nothing, so every
 * get yields a new view model built from whatever the providers return at that moment.
 */
package com.melmetro.app.settings;

import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;
import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import app.device.NotificationStatusChecker;
import app.util.ResourceProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class UserSettingsViewModelFactory implements Factory<UserSettingsViewModel> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<ResourceProvider> stringResourcesProvider;

  public final Provider<NotificationStatusChecker> permissionsProvider;

  public final Provider<MelmetroRemoteConfig> remoteConfigProvider;

  public UserSettingsViewModelFactory(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<ResourceProvider> stringResourcesProvider,
      Provider<NotificationStatusChecker> permissionsProvider,
      Provider<MelmetroRemoteConfig> remoteConfigProvider) {
    this.dataStoreProvider = dataStoreProvider;
    this.stringResourcesProvider = stringResourcesProvider;
    this.permissionsProvider = permissionsProvider;
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public UserSettingsViewModel get() {
    // Providers are called in constructor-argument order; if one throws, the later ones are not
    // called and no view model is built.
    return newInstance(dataStoreProvider.get(), stringResourcesProvider.get(), permissionsProvider.get(), remoteConfigProvider.get());
  }

  public static UserSettingsViewModelFactory create(Provider<MelmetroDataStore> dataStoreProvider,
      Provider<ResourceProvider> stringResourcesProvider,
      Provider<NotificationStatusChecker> permissionsProvider,
      Provider<MelmetroRemoteConfig> remoteConfigProvider) {
    return new UserSettingsViewModelFactory(dataStoreProvider, stringResourcesProvider, permissionsProvider, remoteConfigProvider);
  }

  public static UserSettingsViewModel newInstance(MelmetroDataStore dataStore,
      ResourceProvider stringResources, NotificationStatusChecker permissions,
      MelmetroRemoteConfig remoteConfig) {
    // Public and static, so the view model can also be built from dependencies already in hand
    // without any provider.
    return new UserSettingsViewModel(dataStore, stringResources, permissions, remoteConfig);
  }
}
