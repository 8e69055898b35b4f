/*
 * Builds an EarnBonusKicksBannerDao: get() asks databaseProvider for the database and passes it,
 * along with the held DatabaseModule, to provideInstance, which calls
 * module.provideEarnBonusKicksBannerDao. The factory caches nothing, so each get() runs the
 * provider and the module method anew.
 */
package app.di2;

import app.cache.EarnBonusKicksBannerDao;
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
public final class ProvideEarnBonusKicksBannerDaoFactory implements Factory<EarnBonusKicksBannerDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvideEarnBonusKicksBannerDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public EarnBonusKicksBannerDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvideEarnBonusKicksBannerDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvideEarnBonusKicksBannerDaoFactory(module, databaseProvider);
  }

  public static EarnBonusKicksBannerDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // Throws instead of returning null if the module yields no DAO.
    return Preconditions.checkNotNullFromProvides(module.provideEarnBonusKicksBannerDao(database));
  }
}
