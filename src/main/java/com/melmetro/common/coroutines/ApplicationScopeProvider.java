/*
 * Supplies the application-wide CoroutineScope from ApplicationScopeModule.INSTANCE, and Dagger's
 * checkNotNullFromProvides throws if the module returns null. The factory has no fields, so create
 * returns the one shared instance kept in the nested holder.
 */
package com.melmetro.common.coroutines;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class ApplicationScopeProvider implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    // This method asks the module again on every call; nothing in this class enforces the
    // singleton scope named in the annotation.
    return provideApplicationScope();
  }

  public static ApplicationScopeProvider create() {
    return ApplicationScopeHolder.instance();
  }

  public static CoroutineScope provideApplicationScope() {
    return Preconditions.checkNotNullFromProvides(ApplicationScopeModule.INSTANCE.provideApplicationScope());
  }

  public static final class ApplicationScopeHolder {
    public static final ApplicationScopeProvider INSTANCE = new ApplicationScopeProvider();

    public static ApplicationScopeProvider instance() {
      return INSTANCE;
    }
  }
}
