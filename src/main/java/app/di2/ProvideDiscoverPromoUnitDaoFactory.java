/*
 * Supplies a DiscoverPromoUnitDao: get() pulls the database from databaseProvider and passes it
 * with the DatabaseModule to provideInstance, which asks the module for the DAO. Both create and
 * provideInstance are static, so the module method can be reached with or without a factory
 * instance.
 */
package app.di2;

import app.cache.DiscoverPromoUnitDao;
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
public final class ProvideDiscoverPromoUnitDaoFactory implements Factory<DiscoverPromoUnitDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvideDiscoverPromoUnitDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public DiscoverPromoUnitDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvideDiscoverPromoUnitDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvideDiscoverPromoUnitDaoFactory(module, databaseProvider);
  }

  public static DiscoverPromoUnitDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // checkNotNullFromProvides throws when module.provideDiscoverPromoUnitDao returns null.
    return Preconditions.checkNotNullFromProvides(module.provideDiscoverPromoUnitDao(database));
  }
}
