/*
 * Hands out a BrandedLookbookDao: get() asks databaseProvider for the database and forwards it
 * with the DatabaseModule to provideInstance, which calls module.provideBrandedLookbookDao. The
 * static create builds the factory, and provideInstance can also be called directly with an
 * existing module and database.
 */
package app.di2;

import app.cache.BrandedLookbookDao;
import com.melmetro.database.MelmetroRoomDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ProvideBrandedLookbookDaoFactory implements Factory<BrandedLookbookDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvideBrandedLookbookDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public BrandedLookbookDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvideBrandedLookbookDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvideBrandedLookbookDaoFactory(module, databaseProvider);
  }

  public static BrandedLookbookDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // A null result from the module becomes an exception here instead of a null return.
    return Preconditions.checkNotNullFromProvides(module.provideBrandedLookbookDao(database));
  }
}
