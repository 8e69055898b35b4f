/*
 * Builds ReferralsInlinePromptViewModel, whose only dependency is MelmetroDataStore. The provider
 * is stored by the constructor and read again on each get(), and every call returns a new view
 * model through newInstance. No qualifier is set, so the default data-store binding is used.
 */
package com.melmetro.invitefriends.referrals;

import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ReferralsInlinePromptViewModelFactory implements Factory<ReferralsInlinePromptViewModel> {
  /**
   * Held as a provider so the data store is looked up when the view model is built, not when the
   * factory is made.
   */
  public final Provider<MelmetroDataStore> dataStoreProvider;

  public ReferralsInlinePromptViewModelFactory(Provider<MelmetroDataStore> dataStoreProvider) {
    this.dataStoreProvider = dataStoreProvider;
  }

  @Override
  public ReferralsInlinePromptViewModel get() {
    // One provider read and one new view model per call; instances are not cached.
    return newInstance(dataStoreProvider.get());
  }

  public static ReferralsInlinePromptViewModelFactory create(
      Provider<MelmetroDataStore> dataStoreProvider) {
    return new ReferralsInlinePromptViewModelFactory(dataStoreProvider);
  }

  /**
   * Builds the view model directly from an already resolved data store.
   */
  public static ReferralsInlinePromptViewModel newInstance(MelmetroDataStore dataStore) {
    return new ReferralsInlinePromptViewModel(dataStore);
  }
}
