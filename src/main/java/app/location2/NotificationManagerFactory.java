/*
 * Supplies LocationRepository2 to Dagger: get() pulls a NotificationCenter from the held provider
 * and hands it to the static provideNotificationManager, which constructs the repository. The
 * Singleton scope metadata marks the binding as singleton-scoped, but get() itself builds a new
 * repository on every call.
 */
package app.location2;

import com.melmetro.app.util.NotificationCenter;

import dagger.internal.Factory;
import dagger.internal.ScopeMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class NotificationManagerFactory implements Factory<LocationRepository2> {
  public final Provider<NotificationCenter> provider;

  public NotificationManagerFactory(Provider<NotificationCenter> provider) {
    this.provider = provider;
  }

  @Override
  public LocationRepository2 get() {
    // A NotificationCenter is requested from the provider on each call, before the repository is
    // built.
    return provideNotificationManager(provider.get());
  }

  public static NotificationManagerFactory create(Provider<NotificationCenter> provider) {
    return new NotificationManagerFactory(provider);
  }

  /**
   * Static so the repository can be built without a factory instance.
   */
  public static LocationRepository2 provideNotificationManager(NotificationCenter notificationCenter) {
    return new LocationRepository2(notificationCenter);
  }
}
