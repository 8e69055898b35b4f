/*
 * Supplies the dispatcher qualified as DefaultDispatcher by calling
 * DispatcherModule.INSTANCE.defaultDispatcher, and throws through checkNotNullFromProvides if that
 * call returns null. The factory holds no state, so create returns the one instance kept in
 * DefaultDispatcherHolder instead of allocating a new one.
 */
package com.melmetro.common.coroutines;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.DefaultDispatcher")
@DaggerGenerated
public final class DefaultDispatcherProvider implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideDefaultDispatcher();
  }

  public static DefaultDispatcherProvider create() {
    return DefaultDispatcherHolder.instance();
  }

  public static CoroutineDispatcher provideDefaultDispatcher() {
    // The binding is unscoped, so each call asks the module again; whether callers share one
    // dispatcher depends on what the module returns.
    return Preconditions.checkNotNullFromProvides(DispatcherModule.INSTANCE.defaultDispatcher());
  }

  public static final class DefaultDispatcherHolder {
    public static final DefaultDispatcherProvider INSTANCE = new DefaultDispatcherProvider();

    public static DefaultDispatcherProvider instance() {
      return INSTANCE;
    }
  }
}
