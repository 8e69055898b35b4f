/*
 * Creates SkVideoLegacyInterop objects for the Dagger dependency graph by pulling its five
 * dependencies from injected providers. The graph either wires the instance through create or, in
 * some cases, calls newInstance directly with ready values. Each get call builds a new object.
 */
package app.overlay9;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.ftue.FtueStateManager;
import com.melmetro.app.overlays.SkVideoLegacyInterop;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.util.NotificationCenter;

import dagger.internal.Factory;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import com.melmetro.app.points.ProfilePoints;

import javax.inject.Provider;

/**
 * No qualifier or scope is declared, so nothing here caches the created object between get calls.
 */
@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class SkVideoLegacyInteropFactory implements Factory<SkVideoLegacyInterop> {
  /**
   * Each provider is stored unresolved and queried only inside get, so constructing the factory
   * does not create any dependency.
   */
  public final Provider<UrlRouterFactory> urlDispatcherFactoryProvider;

  public final Provider<FtueStateManager> ftueStateManagerProvider;

  public final Provider<AppPreferences> appPreferencesProvider;

  public final Provider<NotificationCenter> notificationCenterProvider;

  public final Provider<ProfilePoints> profilePointsProvider;

  /**
   * Only saves the providers; the order of the parameters here matches the order newInstance
   * expects.
   */
  public SkVideoLegacyInteropFactory(Provider<UrlRouterFactory> urlDispatcherFactoryProvider,
      Provider<FtueStateManager> ftueStateManagerProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<NotificationCenter> notificationCenterProvider,
      Provider<ProfilePoints> profilePointsProvider) {
    this.urlDispatcherFactoryProvider = urlDispatcherFactoryProvider;
    this.ftueStateManagerProvider = ftueStateManagerProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.notificationCenterProvider = notificationCenterProvider;
    this.profilePointsProvider = profilePointsProvider;
  }

  @Override
  public SkVideoLegacyInterop get() {
    // Java evaluates the arguments left to right, so the providers are asked for values in
    // declaration order, and each call yields a new SkVideoLegacyInterop.
    return newInstance(urlDispatcherFactoryProvider.get(), ftueStateManagerProvider.get(), appPreferencesProvider.get(), notificationCenterProvider.get(), profilePointsProvider.get());
  }

  /**
   * Static entry point that wraps the five providers in a new factory.
   */
  public static SkVideoLegacyInteropFactory create(Provider<UrlRouterFactory> urlDispatcherFactoryProvider,
      Provider<FtueStateManager> ftueStateManagerProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<NotificationCenter> notificationCenterProvider,
      Provider<ProfilePoints> profilePointsProvider) {
    return new SkVideoLegacyInteropFactory(urlDispatcherFactoryProvider, ftueStateManagerProvider, appPreferencesProvider, notificationCenterProvider, profilePointsProvider);
  }

  /**
   * Builds the object from values that are already resolved, skipping the providers entirely.
   */
  public static SkVideoLegacyInterop newInstance(UrlRouterFactory urlDispatcherFactory,
      FtueStateManager ftueStateManager,
      AppPreferences appPreferences,
      NotificationCenter notificationCenter,
      ProfilePoints profilePoints) {
    return new SkVideoLegacyInterop(urlDispatcherFactory, ftueStateManager, appPreferences, notificationCenter, profilePoints);
  }
}
