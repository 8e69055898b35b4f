/*
 * Dagger factory for CaptureViewModel that builds it in two steps: five dependencies go through
 * the constructor, then the NotificationCenter is written into a field through
 * CaptureViewModelMembersInjector. Every get call pulls each provider again and returns a new view
 * model. create only stores the providers; the work happens in get.
 */
package com.melmetro.app.camera;

import com.melmetro.app.util.NotificationCenter;
import com.melmetro.productdetail.repository.OfferDetailsRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import app.util.ResourceProvider;

@DaggerGenerated
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@ScopeMetadata
public final class CaptureViewModelFactory implements Factory<CaptureViewModel> {
  /**
   * Supplies the CapturedImageProcessor passed to the constructor as cameraHelper.
   */
  public final Provider<CapturedImageProcessor> cameraHelperProvider;

  public final Provider<ShelfImageRepository> captureServiceProvider;

  public final Provider<OfferDetailsRepository> offerDetailsRepositoryProvider;

  /**
   * Supplies the ResourceProvider passed to the constructor as locationTracker.
   */
  public final Provider<ResourceProvider> locationTrackerProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  /**
   * Used only for field injection after construction, not passed to the constructor.
   */
  public final Provider<NotificationCenter> notificationCenterProvider;

  public CaptureViewModelFactory(Provider<CapturedImageProcessor> cameraHelperProvider,
      Provider<ShelfImageRepository> captureServiceProvider,
      Provider<OfferDetailsRepository> offerDetailsRepositoryProvider,
      Provider<ResourceProvider> locationTrackerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<NotificationCenter> notificationCenterProvider) {
    this.cameraHelperProvider = cameraHelperProvider;
    this.captureServiceProvider = captureServiceProvider;
    this.offerDetailsRepositoryProvider = offerDetailsRepositoryProvider;
    this.locationTrackerProvider = locationTrackerProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.notificationCenterProvider = notificationCenterProvider;
  }

  @Override
  public CaptureViewModel get() {
    // Provider order must match the constructor's parameter order exactly, since newInstance
    // passes them positionally.
    CaptureViewModel instance = newInstance(cameraHelperProvider.get(), captureServiceProvider.get(), offerDetailsRepositoryProvider.get(), locationTrackerProvider.get(), dispatcherProvider.get());
    // Runs after construction, so notificationCenter is not yet set by this factory while the
    // constructor body executes.
    CaptureViewModelMembersInjector.injectNotificationCenter(instance, notificationCenterProvider.get());
    return instance;
  }

  public static CaptureViewModelFactory create(
      Provider<CapturedImageProcessor> cameraHelperProvider,
      Provider<ShelfImageRepository> captureServiceProvider,
      Provider<OfferDetailsRepository> offerDetailsRepositoryProvider,
      Provider<ResourceProvider> locationTrackerProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<NotificationCenter> notificationCenterProvider) {
    return new CaptureViewModelFactory(cameraHelperProvider, captureServiceProvider, offerDetailsRepositoryProvider, locationTrackerProvider, dispatcherProvider, notificationCenterProvider);
  }

  /**
   * Performs only constructor injection; a caller using this directly gets a view model without
   * its notificationCenter unless it also calls
   * CaptureViewModelMembersInjector.injectNotificationCenter.
   */
  public static CaptureViewModel newInstance(CapturedImageProcessor cameraHelper,
      ShelfImageRepository captureService, OfferDetailsRepository offerDetailsRepository,
      ResourceProvider locationTracker, CoroutineDispatcher dispatcher) {
    return new CaptureViewModel(cameraHelper, captureService, offerDetailsRepository, locationTracker, dispatcher);
  }
}
