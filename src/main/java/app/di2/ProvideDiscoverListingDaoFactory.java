/*
 * Creates a DiscoverListingDao on request: get() obtains the database from databaseProvider and
 * gives it, together with the DatabaseModule, to provideInstance, which calls
 * module.provideDiscoverListingDao. No result is stored, so each get() repeats the provider call
 * and the module call.
 */
package app.di2;

import app.cache.DiscoverListingDao;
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
public final class ProvideDiscoverListingDaoFactory implements Factory<DiscoverListingDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvideDiscoverListingDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DiscoverListingDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvideDiscoverListingDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvideDiscoverListingDaoFactory(module, databaseProvider);
  }

  public static DiscoverListingDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // Turns a null from the module into an exception rather than returning it.
    return Preconditions.checkNotNullFromProvides(module.provideDiscoverListingDao(database));
  }
}
