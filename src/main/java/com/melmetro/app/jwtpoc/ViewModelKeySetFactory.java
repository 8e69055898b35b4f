/*
 * Supplies, for Dagger, the view model key string from JwtPocViewModelModule to Hilt's view model
 * key set. The factory has no state, so create always returns one shared instance kept by a lazily
 * loaded holder class. Each get() calls the module method again.
 */
package com.melmetro.app.jwtpoc;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Provides the view model key of {@link JwtPocViewModel} for the view model key set.
 */
@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ViewModelKeySetFactory implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static ViewModelKeySetFactory create() {
    return InstanceHolder.instance();
  }

  public static String provideKeySet() {
    // checkNotNullFromProvides throws a NullPointerException if the module method ever returns
    // null, so the key set never holds null.
    return Preconditions.checkNotNullFromProvides(JwtPocViewModelModule.ViewModelKeyModule.provideViewModelKey());
  }

  // The holder class is loaded only on first access, which delays creating INSTANCE until create
  // is first called.
  public static final class InstanceHolder {
    public static final ViewModelKeySetFactory INSTANCE = new ViewModelKeySetFactory();

    public static ViewModelKeySetFactory instance() {
      return INSTANCE;
    }
  }
}
