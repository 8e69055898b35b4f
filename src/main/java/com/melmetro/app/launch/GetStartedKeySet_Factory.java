/*
 * Supplies the MoburstGetStartedViewModel class-name string to Dagger as a Factory<String>. get()
 * and the static provideKeySet both return GetStartedClassNameProvider.classNameString(), passed
 * through Preconditions.checkNotNullFromProvides. The factory holds no state, so create() returns
 * the single instance kept in the nested holder class, which the JVM initializes on first use.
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
public final class GetStartedKeySet_Factory implements Factory<String> {

  @Override
  public String get() {
    return provideKeySet();
  }

  public static GetStartedKeySet_Factory create() {
    return GetStartedKeySetHolder.getInstance();
  }

  public static String provideKeySet() {
    return Preconditions.checkNotNullFromProvides(GetStartedViewModelModule.GetStartedClassNameProvider.classNameString());
  }

  public static final class GetStartedKeySetHolder {
    public static final GetStartedKeySet_Factory INSTANCE = new GetStartedKeySet_Factory();

    public static GetStartedKeySet_Factory getInstance() {
      return INSTANCE;
    }
  }
}
