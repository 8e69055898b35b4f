/*
 * Supplies the AccountManager for injection by passing the application-qualified Context to
 * DeviceModule.INSTANCE.accountManager, and checkNotNullFromProvides throws if the module returns
 * null. get reads the context provider on each call, then hands the context to the static
 * provideAccountManager. create wraps a context provider in a new factory.
 */
package com.melmetro.common.device;

import android.accounts.AccountManager;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AccountManagerProvider implements Factory<AccountManager> {
  public final Provider<Context> contextProvider;

  public AccountManagerProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountManager get() {
    // The singleton scope in the annotation is not applied here; each call reaches the module
    // again.
    return provideAccountManager(contextProvider.get());
  }

  public static AccountManagerProvider create(Provider<Context> contextProvider) {
    return new AccountManagerProvider(contextProvider);
  }

  public static AccountManager provideAccountManager(Context context) {
    return Preconditions.checkNotNullFromProvides(DeviceModule.INSTANCE.accountManager(context));
  }
}
