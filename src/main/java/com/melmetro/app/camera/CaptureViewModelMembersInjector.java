package com.melmetro.app.camera;

import com.melmetro.app.util.NotificationCenter;

import dagger.internal.e_2;
import dagger.internal.j_2;
import dagger.internal.q_2;

import injection.MembersInjector;

import javax.inject.Provider;

@e_2
@q_2
public final class CaptureViewModelMembersInjector implements MembersInjector<CaptureViewModel> {
  public final Provider<NotificationCenter> notificationCenterProvider;

  public CaptureViewModelMembersInjector(Provider<NotificationCenter> notificationCenterProvider) {
    this.notificationCenterProvider = notificationCenterProvider;
  }

  @Override
  public void injectMembers(CaptureViewModel instance) {
    // Fetches a new value from the provider on each call and overwrites any earlier one.
    injectNotificationCenter(instance, notificationCenterProvider.get());
  }

  public static MembersInjector<CaptureViewModel> create(
      Provider<NotificationCenter> notificationCenterProvider) {
    return new CaptureViewModelMembersInjector(notificationCenterProvider);
  }

  @j_2("com.melmetro.app.camera.CaptureViewModel.notificationCenter")
  public static void injectNotificationCenter(CaptureViewModel instance,
      NotificationCenter notificationCenter) {
    // Plain field write; calling it again replaces the earlier value.
    instance.notificationCenter = notificationCenter;
  }
}
