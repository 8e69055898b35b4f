/*
 * Supplies UserAccountHolder objects for Dagger through one shared, stateless factory instance
 * kept in the nested InstanceHolder. create always returns that shared instance, while get builds
 * a brand-new holder through provideRepository on every call.
 */
package com.melmetro.app.account;

import dagger.internal.Factory;
import dagger.internal.ScopeMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class AccountStateFactory implements Factory<UserAccountHolder> {
  @Override
  public UserAccountHolder get() {
    return provideRepository();
  }

  public static AccountStateFactory create() {
    return InstanceHolder.getInstance();
  }

  public static UserAccountHolder provideRepository() {
    return new UserAccountHolder();
  }

  public static final class InstanceHolder {
    /**
     * Built once, when InstanceHolder is first used.
     */
    public static final AccountStateFactory INSTANCE = new AccountStateFactory();

    public static AccountStateFactory getInstance() {
      return INSTANCE;
    }
  }
}
