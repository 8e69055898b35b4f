/*
 * Supplies the Blink view model's key string for the HiltViewModelMap.KeySet binding, through a
 * single shared factory instance.
 */
package com.melmetro.app.debug.blink;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class BlinkViewModelKeySetFactory implements Factory<String> {
  public static BlinkViewModelKeySetFactory create() {
    // The nested holder class creates INSTANCE when it is first used, so every call returns the
    // same factory.
    return BlinkViewModelKeySetFactory.InstanceHolder.instance();
  }

  public static String provideKeySet() {
    // Throws NullPointerException if bindingKey returns null.
    return Preconditions.checkNotNullFromProvides(BlinkAccountLinkingViewModelModule.BlinkViewModelKeyModule.bindingKey());
  }

  @Override
  public String get() {
    // Delegates, so each get returns the module's constant key.
    return provideKeySet();
  }

  public static final class InstanceHolder {
    public static final BlinkViewModelKeySetFactory INSTANCE = new BlinkViewModelKeySetFactory();

    public static BlinkViewModelKeySetFactory instance() {
      return INSTANCE;
    }
  }
}
