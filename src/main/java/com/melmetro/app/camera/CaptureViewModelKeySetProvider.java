/*
 * Dagger factory that yields the CaptureViewModel key string from the key module. One shared
 * instance lives in InstanceHolder, created when that nested class first loads. get and
 * provideKeySet both return the string after a non-null check on the provides method's result.
 */
package com.melmetro.app.camera;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class CaptureViewModelKeySetProvider implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static CaptureViewModelKeySetProvider create() {
    return InstanceHolder.instance();
  }

  public static String provideKeySet() {
    return Preconditions.checkNotNullFromProvides(CaptureViewModelHiltModule.CaptureViewModelKeyModule_ProvideFactory.provide());
  }

  public static final class InstanceHolder {
    public static final CaptureViewModelKeySetProvider INSTANCE = new CaptureViewModelKeySetProvider();

    public static CaptureViewModelKeySetProvider instance() {
      return INSTANCE;
    }
  }
}
