/*
 * Builds AppActivityManager instances for dependency injection: get() pulls a NotificationCenter
 * from the stored provider and passes it to the constructor through newInstance.
 */
package com.melmetro.app.application;

import com.melmetro.app.util.NotificationCenter;

import javax.inject.Provider;

@dagger.internal.DaggerGenerated
@dagger.internal.QualifierMetadata
@dagger.internal.ScopeMetadata("javax.inject.Singleton")
public final class AppActivityManagerFactory implements dagger.internal.Factory<AppActivityManager> {
  public final Provider<NotificationCenter> notificationCenterProvider;

  public AppActivityManagerFactory(Provider<NotificationCenter> notificationCenterProvider) {
    this.notificationCenterProvider = notificationCenterProvider;
  }

  @Override
  public AppActivityManager get() {
    // Nothing is cached here, so each get() yields a new manager; the singleton scope is only
    // recorded in the class metadata.
    return newInstance(notificationCenterProvider.get());
  }

  public static AppActivityManagerFactory create(
      Provider<NotificationCenter> notificationCenterProvider) {
    return new AppActivityManagerFactory(notificationCenterProvider);
  }

  public static AppActivityManager newInstance(NotificationCenter notificationCenter) {
    return new AppActivityManager(notificationCenter);
  }
}
