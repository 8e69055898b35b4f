/*
 * Builds FirstUseControllerV2 instances for dependency injection. The constructor stores four
 * providers, and each get() call pulls one value from every provider and passes them to
 * newInstance in constructor order. create is a static shortcut to the constructor, and
 * newInstance builds the controller directly from objects that are already resolved. The singleton
 * scope metadata only marks the binding; this factory caches nothing itself, so reuse depends on
 * the component that wraps it.
 */
package com.melmetro.app.launch;

import com.melmetro.app.account.UserAccountHolder;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.util.NotificationCenter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class FirstUseControllerV2Factory implements Factory<FirstUseControllerV2> {
  public final Provider<AppActivityManager> appActivityManagerProvider;

  public final Provider<NotificationCenter> notificationCenterProvider;

  public final Provider<AppPreferences> appPreferencesProvider;

  /**
   * Supplies the UserAccountHolder that becomes the controller's fourth constructor argument.
   */
  public final Provider<UserAccountHolder> userAccountRepositoryProvider;

  public FirstUseControllerV2Factory(
      Provider<AppActivityManager> appActivityManagerProvider,
      Provider<NotificationCenter> notificationCenterProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<UserAccountHolder> userAccountRepositoryProvider) {
    this.appActivityManagerProvider = appActivityManagerProvider;
    this.notificationCenterProvider = notificationCenterProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.userAccountRepositoryProvider = userAccountRepositoryProvider;
  }

  @Override
  public FirstUseControllerV2 get() {
    // All four providers are resolved on every call, in argument order, before the controller is
    // constructed.
    return newInstance(appActivityManagerProvider.get(), notificationCenterProvider.get(), appPreferencesProvider.get(), userAccountRepositoryProvider.get());
  }

  public static FirstUseControllerV2Factory create(
      Provider<AppActivityManager> appActivityManagerProvider,
      Provider<NotificationCenter> notificationCenterProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<UserAccountHolder> userAccountRepositoryProvider) {
    return new FirstUseControllerV2Factory(appActivityManagerProvider, notificationCenterProvider, appPreferencesProvider, userAccountRepositoryProvider);
  }

  public static FirstUseControllerV2 newInstance(AppActivityManager appActivityManager,
      NotificationCenter notificationCenter, AppPreferences appPreferences,
      UserAccountHolder userAccountRepository) {
    return new FirstUseControllerV2(appActivityManager, notificationCenter, appPreferences, userAccountRepository);
  }
}
