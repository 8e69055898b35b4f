/*
 * Builds ProfilePoints instances for dependency injection from two providers, one for the
 * preferences store and one for the notification center. get takes a current value from each
 * provider and passes both to newInstance, which calls the ProfilePoints constructor, so each get
 * call constructs a new object. create wraps the two providers in a factory. The scope annotation
 * records the singleton scope declared on ProfilePoints.
 */
package app.points;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.util.NotificationCenter;

import dagger.internal.Factory;
import dagger.internal.ScopeMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
@ScopeMetadata("javax.inject.Singleton")
public final class ProfilePointsFactory implements Factory<ProfilePoints> {
  public final Provider<AppPreferences> appPrefsProvider;

  public final Provider<NotificationCenter> notificationCenterProvider;

  public ProfilePointsFactory(Provider<AppPreferences> appPrefsProvider,
      Provider<NotificationCenter> notificationCenterProvider) {
    this.appPrefsProvider = appPrefsProvider;
    this.notificationCenterProvider = notificationCenterProvider;
  }

  @Override
  public ProfilePoints get() {
    return newInstance(appPrefsProvider.get(), notificationCenterProvider.get());
  }

  public static ProfilePointsFactory create(Provider<AppPreferences> appPrefsProvider,
      Provider<NotificationCenter> notificationCenterProvider) {
    return new ProfilePointsFactory(appPrefsProvider, notificationCenterProvider);
  }

  public static ProfilePoints newInstance(AppPreferences appPrefs,
      NotificationCenter notificationCenter) {
    return new ProfilePoints(appPrefs, notificationCenter);
  }
}
