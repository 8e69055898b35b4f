/*
 * Registers StoreDetailsScreenViewModels with Hilt's view-model lookup in two halves. One module
 * adds the class-name key to the set of known view-model keys in the activity-retained component.
 * The other maps that same key to the view model in the view-model component. Both strings must
 * match exactly, or a key is listed with no binding behind it.
 */
package app.store.di;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;

import com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.multibindings.IntoMap;

import dagger.Module;
import dagger.Provides;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = StoreDetailsScreenViewModels.class
)
public final class StoreDetailsViewModelModule {
  @Module
  @InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class ViewModelKeyHolder {
    @dagger.multibindings.IntoSet
    @Provides
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // Must equal the StringKey on the binding below character for character.
      return "com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels";
    }
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class ViewModelBindingModule {
    /**
     * The map entry binds the view model under the key string, so Hilt can find it by the name
     * published in the key set.
     */
    @IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel binds(StoreDetailsScreenViewModels vm);
  }
}
