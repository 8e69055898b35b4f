/*
 * Supplies the dispatcher qualified as IoDispatcher from DispatcherModule.INSTANCE.ioDispatcher,
 * and a null result is turned into an exception by checkNotNullFromProvides. The class is
 * stateless, so create hands out the single IoDispatcherHolder instance.
 */
package com.melmetro.common.coroutines;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
public final class IoDispatcherProvider implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher();
  }

  public static IoDispatcherProvider create() {
    return IoDispatcherHolder.instance();
  }

  public static CoroutineDispatcher provideIoDispatcher() {
    // No caching takes place here; every get call goes back to the module.
    return Preconditions.checkNotNullFromProvides(DispatcherModule.INSTANCE.ioDispatcher());
  }

  public static final class IoDispatcherHolder {
    public static final IoDispatcherProvider INSTANCE = new IoDispatcherProvider();

    public static IoDispatcherProvider instance() {
      return INSTANCE;
    }
  }
}
