/*
 * Builds InviteFriendsViewModel from four injected providers. The providers are stored at
 * construction, and each get() pulls one value from every provider and passes them to newInstance.
 * The qualifier metadata names the IoDispatcher qualifier, which applies to the
 * CoroutineDispatcher input. The field names do not match their types: sessionProvider holds
 * InviteLinkService and analyticsProvider holds RemoteConfig.
 */
package com.melmetro.invitefriends;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
public final class InviteFriendsViewModelFactory implements Factory<InviteFriendsViewModel> {
  /**
   * Kept unresolved so each get() asks for a current repository rather than one fixed at
   * construction.
   */
  public final Provider<InviteFriendsRepository> repositoryProvider;

  public final Provider<app.invite.link.InviteLinkService> sessionProvider;

  public final Provider<config.RemoteConfig> analyticsProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public InviteFriendsViewModelFactory(Provider<InviteFriendsRepository> repositoryProvider,
      Provider<app.invite.link.InviteLinkService> sessionProvider,
      Provider<config.RemoteConfig> analyticsProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionProvider = sessionProvider;
    this.analyticsProvider = analyticsProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public InviteFriendsViewModel get() {
    // Providers are read in constructor-argument order (repository, link service, remote config,
    // dispatcher). A new view model comes back on every call, because newInstance always uses new.
    return newInstance(repositoryProvider.get(), sessionProvider.get(), analyticsProvider.get(), dispatcherProvider.get());
  }

  /**
   * Only wraps the four providers; nothing is resolved until get() runs.
   */
  public static InviteFriendsViewModelFactory create(Provider<InviteFriendsRepository> repositoryProvider,
      Provider<app.invite.link.InviteLinkService> sessionProvider,
      Provider<config.RemoteConfig> analyticsProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new InviteFriendsViewModelFactory(repositoryProvider, sessionProvider, analyticsProvider, dispatcherProvider);
  }

  /**
   * Static entry point that builds the view model from ready values without going through
   * providers.
   */
  public static InviteFriendsViewModel newInstance(InviteFriendsRepository repository,
      app.invite.link.InviteLinkService session, config.RemoteConfig analytics, CoroutineDispatcher dispatcher) {
    return new InviteFriendsViewModel(repository, session, analytics, dispatcher);
  }
}
