/*
 * Builds BlinkAccountLinkingViewModel instances for Dagger from a provider of
 * AccountLinkingClient.
 */
package com.melmetro.app.debug.blink;

import com.microblink.linking.AccountLinkingClient;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class BlinkAccountLinkingViewModelFactory implements Factory<BlinkAccountLinkingViewModel> {
  public final Provider<AccountLinkingClient> accountLinkingClientProvider;

  public BlinkAccountLinkingViewModelFactory(
      Provider<AccountLinkingClient> accountLinkingClientProvider) {
    this.accountLinkingClientProvider = accountLinkingClientProvider;
  }

  public static BlinkAccountLinkingViewModelFactory create(
      Provider<AccountLinkingClient> accountLinkingClientProvider) {
    return new BlinkAccountLinkingViewModelFactory(accountLinkingClientProvider);
  }

  /**
   * Static path that builds the view model from an already obtained client, without going through
   * the provider.
   */
  public static BlinkAccountLinkingViewModel newInstance(AccountLinkingClient accountLinkingClient) {
    return new BlinkAccountLinkingViewModel(accountLinkingClient);
  }

  @Override
  public BlinkAccountLinkingViewModel get() {
    // Each call asks the provider for a client and returns a new view model; whether the client is
    // shared depends on how the provider is bound.
    return newInstance(accountLinkingClientProvider.get());
  }
}
