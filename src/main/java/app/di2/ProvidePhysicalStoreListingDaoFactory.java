/*
 * Hands out a PhysicalStoreListingDao: get() takes the database from databaseProvider and gives
 * it, together with the DatabaseModule, to provideInstance, which calls
 * module.providePhysicalStoreListingDao. No instance is kept, so every get() runs the provider and
 * the module method again.
 */
package app.di2;

import app.cache.PhysicalStoreListingDao;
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
public final class ProvidePhysicalStoreListingDaoFactory implements Factory<PhysicalStoreListingDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvidePhysicalStoreListingDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PhysicalStoreListingDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvidePhysicalStoreListingDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvidePhysicalStoreListingDaoFactory(module, databaseProvider);
  }

  public static PhysicalStoreListingDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // Throws if the module returns null, so no caller of get() sees a null DAO.
    return Preconditions.checkNotNullFromProvides(module.providePhysicalStoreListingDao(database));
  }
}
