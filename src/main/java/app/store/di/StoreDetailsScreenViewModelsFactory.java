/*
 * Dagger factory for StoreDetailsScreenViewModels. get pulls the Application from the provider on
 * each call and hands it to provideInstance. provideInstance constructs a new view-model holder
 * every time, so nothing is cached at this level.
 */
package app.store.di;

import android.app.Application;

import com.melmetro.app.store.viewmodels.StoreDetailsScreenViewModels;

import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class StoreDetailsScreenViewModelsFactory implements Factory<StoreDetailsScreenViewModels> {
  public final Provider<Application> applicationProvider;

  public StoreDetailsScreenViewModelsFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public StoreDetailsScreenViewModels get() {
    // Each call reads the provider again and returns a fresh instance.
    return provideInstance(applicationProvider.get());
  }

  /**
   * Only wraps the provider; the Application is not requested until get is called.
   */
  public static StoreDetailsScreenViewModelsFactory newInstance(
      Provider<Application> applicationProvider) {
    return new StoreDetailsScreenViewModelsFactory(applicationProvider);
  }

  public static StoreDetailsScreenViewModels provideInstance(
      Application application) {
    return new StoreDetailsScreenViewModels(application);
  }
}
