/*
 * Dagger members injector for HomeTabScreen. injectMembers takes a DeepLinkManager from the
 * provider and writes it into the screen's appsFlyerManager field through the static helper.
 */
package com.melmetro.app.tabs;

import com.melmetro.app.application.DeepLinkManager;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class HomeTabMembersInjector implements MembersInjector<HomeTabScreen> {
  public final Provider<DeepLinkManager> appsFlyerManagerProvider;

  public HomeTabMembersInjector(Provider<DeepLinkManager> appsFlyerManagerProvider) {
    this.appsFlyerManagerProvider = appsFlyerManagerProvider;
  }

  public static MembersInjector<HomeTabScreen> create(
      Provider<DeepLinkManager> appsFlyerManagerProvider) {
    return new HomeTabMembersInjector(appsFlyerManagerProvider);
  }

  @Override
  public void injectMembers(HomeTabScreen instance) {
    // Calls get() on every injection. Whether each call yields the same manager depends on how the
    // provider is bound.
    injectAppsFlyerManager(instance, appsFlyerManagerProvider.get());
  }

  @InjectedFieldSignature("com.melmetro.app.tabs.HomeTabScreen.appsFlyerManager")
  public static void injectAppsFlyerManager(HomeTabScreen instance,
      DeepLinkManager appsFlyerManager) {
    // Static, so the field can be set without an injector instance; it writes the field directly.
    instance.appsFlyerManager = appsFlyerManager;
  }
}
