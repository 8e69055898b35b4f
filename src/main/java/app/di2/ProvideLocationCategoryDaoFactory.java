/*
 * Creates a LocationCategoryDao: get() pulls a database from databaseProvider and passes it, with
 * the DatabaseModule, to provideInstance, which asks the module for the DAO. Nothing is held
 * between calls, so each get() repeats the provider lookup and the module call.
 */
package app.di2;

import app.cache.LocationCategoryDao;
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
public final class ProvideLocationCategoryDaoFactory implements Factory<LocationCategoryDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvideLocationCategoryDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public LocationCategoryDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvideLocationCategoryDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvideLocationCategoryDaoFactory(module, databaseProvider);
  }

  public static LocationCategoryDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // checkNotNullFromProvides raises an exception rather than pass on a null from the module.
    return Preconditions.checkNotNullFromProvides(module.provideLocationCategoryDao(database));
  }
}
