/*
 * Sets the fourSquareLocationTracker field on a ReportWalkinProblemScreen. injectMembers takes a
 * fresh value from the provider on every call and passes it to the static
 * injectFourSquareLocationTracker. Callers that already hold a tracker can use that static method
 * to set the field directly.
 */
package com.melmetro.app.more;

import com.melmetro.app.location.tracker.FourSquareLocationTracker;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class ReportWalkinProblemScreenMembersInjector implements dagger.MembersInjector<ReportWalkinProblemScreen> {
  /**
   * Queried on every injectMembers call, so injecting the same screen twice reassigns the field
   * with whatever the provider returns then.
   */
  public final Provider<FourSquareLocationTracker> fourSquareLocationTrackerProvider;

  public ReportWalkinProblemScreenMembersInjector(
      Provider<FourSquareLocationTracker> fourSquareLocationTrackerProvider) {
    this.fourSquareLocationTrackerProvider = fourSquareLocationTrackerProvider;
  }

  public static dagger.MembersInjector<ReportWalkinProblemScreen> create(
      Provider<FourSquareLocationTracker> fourSquareLocationTrackerProvider) {
    return new ReportWalkinProblemScreenMembersInjector(fourSquareLocationTrackerProvider);
  }

  @Override
  public void injectMembers(ReportWalkinProblemScreen instance) {
    injectFourSquareLocationTracker(instance, fourSquareLocationTrackerProvider.get());
  }

  @InjectedFieldSignature("com.melmetro.app.more.ReportWalkinProblemScreen.fourSquareLocationTracker")
  public static void injectFourSquareLocationTracker(ReportWalkinProblemScreen instance,
      FourSquareLocationTracker fourSquareLocationTracker) {
    // Plain field write, so the field must be non-private and reachable from this package for this
    // to compile.
    instance.fourSquareLocationTracker = fourSquareLocationTracker;
  }
}
