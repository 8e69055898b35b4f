/*
 * Builds a ProfileAttributesDao: get() asks databaseProvider for the database and passes it with
 * the stored DatabaseModule to provideInstance, which asks the module for the DAO. The static
 * create builds the factory from the same module and provider that the constructor stores.
 */
package app.di2;

import app.cache.ProfileAttributesDao;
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
public final class ProvideProfileAttributesDaoFactory implements Factory<ProfileAttributesDao> {
  public final DatabaseModule module;

  public final Provider<MelmetroRoomDatabase> databaseProvider;

  public ProvideProfileAttributesDaoFactory(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ProfileAttributesDao get() {
    return provideInstance(module, databaseProvider.get());
  }

  public static ProvideProfileAttributesDaoFactory create(DatabaseModule module,
      Provider<MelmetroRoomDatabase> databaseProvider) {
    return new ProvideProfileAttributesDaoFactory(module, databaseProvider);
  }

  public static ProfileAttributesDao provideInstance(DatabaseModule module,
      MelmetroRoomDatabase database) {
    // checkNotNullFromProvides throws when the module hands back null instead of a DAO.
    return Preconditions.checkNotNullFromProvides(module.provideProfileAttributesDao(database));
  }
}
