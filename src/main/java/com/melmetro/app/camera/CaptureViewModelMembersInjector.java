/*
 * Sets CaptureViewModel's notificationCenter field after construction. injectMembers pulls a fresh
 * value from its provider on each call. The static injectNotificationCenter does the actual
 * assignment, and CaptureViewModelFactory calls it directly, so the field is set the same way with
 * or without an injector instance.
 */
package com.melmetro.app.camera;

import com.melmetro.app.util.NotificationCenter;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;


import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
public final class CaptureViewModelMembersInjector implements dagger.MembersInjector<CaptureViewModel> {
  public final Provider<NotificationCenter> notificationCenterProvider;

  public CaptureViewModelMembersInjector(Provider<NotificationCenter> notificationCenterProvider) {
    this.notificationCenterProvider = notificationCenterProvider;
  }

  @Override
  public void injectMembers(CaptureViewModel instance) {
    injectNotificationCenter(instance, notificationCenterProvider.get());
  }

  public static dagger.MembersInjector<CaptureViewModel> create(
      Provider<NotificationCenter> notificationCenterProvider) {
    return new CaptureViewModelMembersInjector(notificationCenterProvider);
  }

  @InjectedFieldSignature("com.melmetro.app.camera.CaptureViewModel.notificationCenter")
  public static void injectNotificationCenter(CaptureViewModel instance,
      NotificationCenter notificationCenter) {
    // A plain field write, so the field has to stay visible to this package for this to compile.
    instance.notificationCenter = notificationCenter;
  }
}
