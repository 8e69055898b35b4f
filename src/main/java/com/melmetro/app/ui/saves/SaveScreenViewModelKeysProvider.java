/*
 * Dagger factory that supplies the SaveScreenViewModel key string to Hilt's view model key set. It
 * holds no state, so the single holder instance serves every create call. get delegates to
 * provideKeySet, which goes through checkNotNullFromProvides before handing the key on.
 */
package com.melmetro.app.ui.saves;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class SaveScreenViewModelKeysProvider implements Factory<String> {

  public static final class SaveScreenViewModelKeysHolder {
    public static final SaveScreenViewModelKeysProvider INSTANCE = new SaveScreenViewModelKeysProvider();

    public static SaveScreenViewModelKeysProvider instance() {
      return INSTANCE;
    }
  }

  public static SaveScreenViewModelKeysProvider create() {
    return SaveScreenViewModelKeysHolder.instance();
  }

  public static String provideKeySet() {
    return Preconditions.checkNotNullFromProvides(SaveScreenViewModelModule.SaveScreenViewModelKey.provideViewModelKey());
  }

  @Override
  public String get() {
    return provideKeySet();
  }
}
