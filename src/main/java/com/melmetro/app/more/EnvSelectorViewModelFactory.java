/*
 * Creates EnvSelectorViewModel with no dependencies. get delegates to provideViewModel, which
 * returns a new instance on every call. create hands back one shared factory held by
 * InstanceHolder.
 */
package com.melmetro.app.more;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class EnvSelectorViewModelFactory implements Factory<EnvSelectorViewModel> {
  @Override
  public EnvSelectorViewModel get() {
    return provideViewModel();
  }

  public static EnvSelectorViewModelFactory create() {
    return InstanceHolder.getInstance();
  }

  public static EnvSelectorViewModel provideViewModel() {
    return new EnvSelectorViewModel();
  }

  public static final class InstanceHolder {
    /**
     * Initialized when InstanceHolder is first loaded, so the factory is made only when something
     * asks for it.
     */
    public static final EnvSelectorViewModelFactory INSTANCE = new EnvSelectorViewModelFactory();

    public static EnvSelectorViewModelFactory getInstance() {
      return INSTANCE;
    }
  }
}
