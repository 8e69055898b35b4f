/*
 * Wraps the Moshi instance from the provider into a Retrofit MoshiConverterFactory through
 * NetworkModule.provideMoshiConverterFactory. The scope metadata is empty and the factory does no
 * caching, so each get() fetches Moshi and calls the module anew. The JWT, legacy and V2 service
 * factories take this as their converter input.
 */
package app.injection2;

import com.squareup.moshi.Moshi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import retrofit2.converter.moshi.MoshiConverterFactory;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class MoshiConverterFactoryFactory implements Factory<MoshiConverterFactory> {
  public final Provider<Moshi> moshiProvider;

  public MoshiConverterFactoryFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MoshiConverterFactory get() {
    return provideMoshiConverterFactory(moshiProvider.get());
  }

  public static MoshiConverterFactoryFactory create(Provider<Moshi> moshiProvider) {
    return new MoshiConverterFactoryFactory(moshiProvider);
  }

  /**
   * Throws NullPointerException if the module returns null.
   */
  public static MoshiConverterFactory provideMoshiConverterFactory(Moshi moshi) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMoshiConverterFactory(moshi));
  }
}
