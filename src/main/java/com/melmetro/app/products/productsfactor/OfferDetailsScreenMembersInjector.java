/*
 * Sets the notificationCenter field of OfferDetailsScreenV2 from a Provider. injectMembers takes
 * one NotificationCenter on each call and hands it to the static injectNotificationCenter, which
 * writes the field directly. The static setter can also be called on its own to place a given
 * instance.
 */
package com.melmetro.app.products.productsfactor;

import com.melmetro.app.util.NotificationCenter;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class OfferDetailsScreenMembersInjector implements dagger.MembersInjector<OfferDetailsScreenV2> {
  public final Provider<NotificationCenter> notificationCenterProvider;

  public OfferDetailsScreenMembersInjector(Provider<NotificationCenter> notificationCenterProvider) {
    this.notificationCenterProvider = notificationCenterProvider;
  }

  public static dagger.MembersInjector<OfferDetailsScreenV2> create(
      Provider<NotificationCenter> notificationCenterProvider) {
    return new OfferDetailsScreenMembersInjector(notificationCenterProvider);
  }

  @Override
  public void injectMembers(OfferDetailsScreenV2 instance) {
    // The provider is asked on every injection, so whether screens share one NotificationCenter
    // depends on that binding's scope.
    injectNotificationCenter(instance, notificationCenterProvider.get());
  }

  @InjectedFieldSignature("com.melmetro.app.products.productsfactor.OfferDetailsScreenV2.notificationCenter")
  public static void injectNotificationCenter(OfferDetailsScreenV2 instance,
      NotificationCenter notificationCenter) {
    instance.notificationCenter = notificationCenter;
  }
}
