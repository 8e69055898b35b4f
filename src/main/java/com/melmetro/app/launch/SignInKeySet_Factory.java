/*
 * Supplies the MoburstSignInViewModel class-name string to Dagger as a Factory<String>. get() and
 * provideKeySet both return SignInClassNameProvider.classNameString(), checked by
 * Preconditions.checkNotNullFromProvides. Because the factory is stateless, create() returns the
 * one instance held by the nested holder class.
 */
package com.melmetro.app.launch;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class SignInKeySet_Factory implements Factory<String> {

  @Override
  public String get() {
    return provideKeySet();
  }

  public static SignInKeySet_Factory create() {
    return SignInKeySetHolder.getInstance();
  }

  public static String provideKeySet() {
    return Preconditions.checkNotNullFromProvides(SignInViewModelModule.SignInClassNameProvider.classNameString());
  }

  public static final class SignInKeySetHolder {
    public static final SignInKeySet_Factory INSTANCE = new SignInKeySet_Factory();

    public static SignInKeySet_Factory getInstance() {
      return INSTANCE;
    }
  }
}
