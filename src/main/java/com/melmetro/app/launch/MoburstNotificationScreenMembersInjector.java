/*
 * Injects dependencies into a MoburstNotificationScreen that already exists. injectMembers takes
 * one MelmetroDataStore from the provider and hands it to injectDataStore, which assigns the
 * screen's dataStore field directly. The screen is not constructed here, so injection has to
 * finish before screen code reads dataStore.
 */
package com.melmetro.app.launch;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;
import dagger.MembersInjector;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class MoburstNotificationScreenMembersInjector implements MembersInjector<MoburstNotificationScreen> {
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public MoburstNotificationScreenMembersInjector(Provider<MelmetroDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  public static MembersInjector<MoburstNotificationScreen> create(
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new MoburstNotificationScreenMembersInjector(dataStoreProvider);
  }

  @Override
  public void injectMembers(MoburstNotificationScreen instance) {
    injectDataStore(instance, dataStoreProvider.get());
  }

  @InjectedFieldSignature("com.melmetro.app.launch.MoburstNotificationScreen.dataStore")
  public static void injectDataStore(MoburstNotificationScreen instance, MelmetroDataStore dataStore) {
    instance.dataStore = dataStore;
  }
}
