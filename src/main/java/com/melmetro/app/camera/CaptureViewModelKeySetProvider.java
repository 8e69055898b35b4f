package com.melmetro.app.camera;

import dagger.internal.e_2;
import dagger.internal.h_2;
import dagger.internal.o_2;
import dagger.internal.q_2;
import dagger.internal.r_2;

@e_2
@q_2("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@r_2
public final class CaptureViewModelKeySetProvider implements h_2<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  /**
   * Returns a single shared instance, since the provider holds no state.
   */
  public static CaptureViewModelKeySetProvider create() {
    return InstanceHolder.instance();
  }

  public static String provideKeySet() {
    // Wraps the key returned by provide, defined in CaptureViewModelHiltModule.
    return o_2.f(CaptureViewModelHiltModule.CaptureViewModelKeyModule_ProvideFactory.provide());
  }

  public static final class InstanceHolder {
    public static final CaptureViewModelKeySetProvider INSTANCE = new CaptureViewModelKeySetProvider();

    public static CaptureViewModelKeySetProvider instance() {
      return INSTANCE;
    }
  }
}
