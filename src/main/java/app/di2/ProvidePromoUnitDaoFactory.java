/*
 * Provides a PromoUnitDao: get() fetches the database from databaseProvider and forwards it with
 * the DatabaseModule to provideInstance, which calls module.providePromoUnitDao. The factory
 * stores only its two inputs, so each get() repeats both the provider lookup and the module call.
 */
package app.di2;

import app.cache.PromoUnitDao;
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
public final class ProvidePromoUnitDaoFactory implements Factory<PromoUnitDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvidePromoUnitDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public PromoUnitDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvidePromoUnitDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvidePromoUnitDaoFactory(module, databaseProvider);
  }

  public static PromoUnitDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // A null from the module makes this throw rather than return null.
    return Preconditions.checkNotNullFromProvides(module.providePromoUnitDao(database));
  }
}
