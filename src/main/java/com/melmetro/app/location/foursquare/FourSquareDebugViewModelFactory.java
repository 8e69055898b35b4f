/*
 * Builds FourSquareDebugViewModel objects from a visit repository and a FourSquare location
 * tracker. The constructor and create only store the two providers. Each get call pulls one value
 * from each provider, repository first and then tracker, and hands both to newInstance.
 * newInstance calls the view model constructor directly, so it also works when both dependencies
 * are already at hand.
 */
package com.melmetro.app.location.foursquare;

import com.melmetro.app.location.tracker.FourSquareLocationTracker;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class FourSquareDebugViewModelFactory implements Factory<FourSquareDebugViewModel> {
  public final Provider<MelmetroVisitRepository> repositoryProvider;

  public final Provider<FourSquareLocationTracker> trackerProvider;

  public FourSquareDebugViewModelFactory(
      Provider<MelmetroVisitRepository> fourSquareLocationRepositoryProvider,
      Provider<FourSquareLocationTracker> fourSquareLocationTrackerProvider) {
    this.repositoryProvider = fourSquareLocationRepositoryProvider;
    this.trackerProvider = fourSquareLocationTrackerProvider;
  }

  @Override
  public FourSquareDebugViewModel get() {
    // Both providers are queried on every call, so whether the repository and tracker are shared
    // depends on the providers, not on this factory.
    return newInstance(repositoryProvider.get(), trackerProvider.get());
  }

  public static FourSquareDebugViewModelFactory create(
      Provider<MelmetroVisitRepository> fourSquareLocationRepositoryProvider,
      Provider<FourSquareLocationTracker> fourSquareLocationTrackerProvider) {
    return new FourSquareDebugViewModelFactory(fourSquareLocationRepositoryProvider, fourSquareLocationTrackerProvider);
  }

  public static FourSquareDebugViewModel newInstance(
      MelmetroVisitRepository fourSquareLocationRepository,
      FourSquareLocationTracker fourSquareLocationTracker) {
    return new FourSquareDebugViewModel(fourSquareLocationRepository, fourSquareLocationTracker);
  }
}
