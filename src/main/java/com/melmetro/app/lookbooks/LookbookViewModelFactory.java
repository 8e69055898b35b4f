/*
 * Creates LookbookViewModel instances for dependency injection. Each get() pulls an application
 * Context and an InviteLinkService from the two providers and passes them to the constructor
 * through newInstance. Of the two static methods, create wraps ready providers in a factory, and
 * newInstance constructs directly from ready values.
 */
package com.melmetro.app.lookbooks;

import android.content.Context;

import app.invite.link.InviteLinkService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

/**
 * A creation class for {@link LookbookViewModel}.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class LookbookViewModelFactory implements Factory<LookbookViewModel> {
  /**
   * Yields the Context qualified as the application context, as the QualifierMetadata annotation
   * records.
   */
  public final Provider<Context> applicationProvider;

  public final Provider<InviteLinkService> attributionProvider;

  public LookbookViewModelFactory(Provider<Context> applicationProvider,
      Provider<InviteLinkService> attributionProvider) {
    this.applicationProvider = applicationProvider;
    this.attributionProvider = attributionProvider;
  }

  @Override
  public LookbookViewModel get() {
    // Both providers are consulted on every call, and each call constructs a new view model.
    return newInstance(applicationProvider.get(), attributionProvider.get());
  }

  public static LookbookViewModelFactory create(Provider<Context> applicationProvider,
      Provider<InviteLinkService> attributionProvider) {
    return new LookbookViewModelFactory(applicationProvider, attributionProvider);
  }

  public static LookbookViewModel newInstance(Context application,
      InviteLinkService attribution) {
    return new LookbookViewModel(application, attribution);
  }
}
