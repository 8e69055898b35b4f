/*
 * Creates MoburstBirthdateViewModel instances in two steps: newInstance constructs the view model
 * from the Application, then get sets its Braze member through
 * BirthdateViewModelMembersInjector.injectAppboy. Each get call resolves both providers and
 * returns a new instance, and create only wraps the constructor. A view model from newInstance
 * alone lacks the Braze member, and the constructor runs before that member is set.
 */
package com.melmetro.app.launch;

import android.app.Application;

import com.braze.Braze;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MoburstBirthdateViewModelFactory implements Factory<MoburstBirthdateViewModel> {
  public final Provider<Application> applicationProvider;

  public final Provider<Braze> brazeProvider;

  public MoburstBirthdateViewModelFactory(Provider<Application> applicationProvider,
      Provider<Braze> appboyProvider) {
    this.applicationProvider = applicationProvider;
    this.brazeProvider = appboyProvider;
  }

  @Override
  public MoburstBirthdateViewModel get() {
    MoburstBirthdateViewModel instance = newInstance(applicationProvider.get());
    BirthdateViewModelMembersInjector.injectAppboy(instance, brazeProvider.get());
    return instance;
  }

  public static MoburstBirthdateViewModelFactory create(Provider<Application> applicationProvider,
      Provider<Braze> appboyProvider) {
    return new MoburstBirthdateViewModelFactory(applicationProvider, appboyProvider);
  }

  public static MoburstBirthdateViewModel newInstance(Application application) {
    return new MoburstBirthdateViewModel(application);
  }
}
