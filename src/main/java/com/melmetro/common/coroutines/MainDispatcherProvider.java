/*
 * Supplies the dispatcher qualified as MainDispatcher from
 * DispatcherModule.INSTANCE.mainDispatcher, and checkNotNullFromProvides rejects a null result
 * with an exception. Because the factory keeps no state, create always returns the shared
 * MainDispatcherHolder instance.
 */
package com.melmetro.common.coroutines;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.MainDispatcher")
@DaggerGenerated
public final class MainDispatcherProvider implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideMainDispatcher();
  }

  public static MainDispatcherProvider create() {
    return MainDispatcherHolder.instance();
  }

  public static CoroutineDispatcher provideMainDispatcher() {
    // The binding carries no scope, so the module method runs again on each request.
    return Preconditions.checkNotNullFromProvides(DispatcherModule.INSTANCE.mainDispatcher());
  }

  public static final class MainDispatcherHolder {
    public static final MainDispatcherProvider INSTANCE = new MainDispatcherProvider();

    public static MainDispatcherProvider instance() {
      return INSTANCE;
    }
  }
}
