/*
 * Dagger factory that supplies the view-model key string from the key holder module. It has no
 * state, so create hands out one shared instance kept in a nested holder class.
 */
package app.store.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@ScopeMetadata
public final class ViewModelKeySet implements Factory<String> {
  @Override
  public String get() {
    return provideKeySet();
  }

  public static ViewModelKeySet create() {
    return KeySetHolder.getInstance();
  }

  public static String provideKeySet() {
    // Throws NullPointerException if the provider method ever returns null.
    return Preconditions.checkNotNullFromProvides(StoreDetailsViewModelModule.ViewModelKeyHolder.viewModelKey());
  }

  /**
   * The holder class is initialised on first use, so INSTANCE is created only when create is first
   * called.
   */
  public static final class KeySetHolder {
    public static final ViewModelKeySet INSTANCE = new ViewModelKeySet();

    public static ViewModelKeySet getInstance() {
      return INSTANCE;
    }
  }
}
