/*
 * Builds an AdDao on demand: get() fetches a database from databaseProvider and passes it, with
 * the held DatabaseModule, to provideInstance, which asks the module for the DAO. Nothing is
 * cached here, so each get() repeats both steps.
 */
package app.di2;

import app.cache.AdDao;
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
public final class ProvideAdDaoFactory implements Factory<AdDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvideAdDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AdDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvideAdDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvideAdDaoFactory(module, databaseProvider);
  }

  public static AdDao provideInstance(DatabaseModule module, MelmetroRoomDatabase database) {
    // checkNotNullFromProvides throws rather than let a null from the module reach any caller of
    // get().
    return Preconditions.checkNotNullFromProvides(module.provideAdDao(database));
  }
}
