/*
 * Builds UserAccount objects for Dagger from five providers: session credentials, app preferences,
 * notification center, Firebase Analytics and the data store. The constructor, or the static
 * create, only stores the providers. Each get call pulls one value from every provider and passes
 * them to newInstance in constructor order, which calls the UserAccount constructor. The Singleton
 * scope is only recorded as metadata here, because get itself builds a new UserAccount on every
 * call.
 */
package com.melmetro.app.account;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.network.SessionCredentials;

import dagger.internal.Factory;
import dagger.internal.ScopeMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AccountSettingsFactory implements Factory<UserAccount> {
  /**
   * Despite its name, this supplies the SessionCredentials that becomes the first UserAccount
   * constructor argument.
   */
  public final Provider<SessionCredentials> appInfoProvider;

  public final Provider<AppPreferences> appPrefsProvider;

  public final Provider<NotificationCenter> notificationCenterProvider;

  public final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public AccountSettingsFactory(Provider<SessionCredentials> appInfoProvider,
      Provider<AppPreferences> appPrefsProvider,
      Provider<NotificationCenter> notificationCenterProvider,
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    this.appInfoProvider = appInfoProvider;
    this.appPrefsProvider = appPrefsProvider;
    this.notificationCenterProvider = notificationCenterProvider;
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public UserAccount get() {
    // Every provider is asked once per call, so an unscoped provider hands each new UserAccount
    // its own fresh dependency.
    return newInstance(appInfoProvider.get(), appPrefsProvider.get(), notificationCenterProvider.get(), firebaseAnalyticsProvider.get(), dataStoreProvider.get());
  }

  /**
   * Static counterpart of the constructor that wires the five providers into a new factory.
   */
  public static AccountSettingsFactory create(Provider<SessionCredentials> appInfoProvider,
      Provider<AppPreferences> appPrefsProvider,
      Provider<NotificationCenter> notificationCenterProvider,
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new AccountSettingsFactory(appInfoProvider, appPrefsProvider, notificationCenterProvider, firebaseAnalyticsProvider, dataStoreProvider);
  }

  /**
   * Builds a UserAccount from values that are already resolved, bypassing the providers entirely;
   * get delegates here.
   */
  public static UserAccount newInstance(SessionCredentials appInfo, AppPreferences appPrefs,
      NotificationCenter notificationCenter, FirebaseAnalytics firebaseAnalytics,
      MelmetroDataStore dataStore) {
    return new UserAccount(appInfo, appPrefs, notificationCenter, firebaseAnalytics, dataStore);
  }
}
