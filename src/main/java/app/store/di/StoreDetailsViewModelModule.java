package app.store.di;

import androidx.lifecycle.ViewModel;

import ap.e_2;

import com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels;

import cp.f_2;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import fq.d_2;

import yo.h_2;
import yo.i_2;

/**
 * Ties the Hilt view-model bindings to StoreDetailsScreenViewModels.
 */
@pp.a_2(
    topLevelClass = StoreDetailsScreenViewModels.class
)
public final class StoreDetailsViewModelModule {
  @h_2
  @e_2(cp.b_2.class)
  public static final class ViewModelKeyHolder {
    @fq.e_2
    @i_2
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // This key must match the string in the binding module below, or the map lookup will not
      // find the binding.
      return "com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels";
    }
  }

  @h_2
  @e_2(f_2.class)
  public abstract static class ViewModelBindingModule {
    /**
     * Binds the concrete view model into the Hilt view-model map under the same fully qualified
     * class name used by the key set.
     */
    @d_2
    @fq.h_2("com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels")
    @yo.a_2
    @HiltViewModelMap
    public abstract ViewModel binds(StoreDetailsScreenViewModels vm);
  }
}
