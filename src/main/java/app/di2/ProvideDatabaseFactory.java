/*
 * Produces the Room database: get() takes a Context from contextProvider and passes it with the
 * DatabaseModule to provideInstance, which calls module.provideDatabase. The annotations record a
 * singleton scope and an application-context qualifier as metadata; get() itself calls the module
 * each time it runs.
 */
package app.di2;

import android.content.Context;

import com.melmetro.database.MelmetroRoomDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ProvideDatabaseFactory implements Factory<MelmetroRoomDatabase> {
  public final DatabaseModule module;

  public final Provider<Context> contextProvider;

  public ProvideDatabaseFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MelmetroRoomDatabase get() {
    return provideInstance(module, contextProvider.get());
  }

  public static ProvideDatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    return new ProvideDatabaseFactory(module, contextProvider);
  }

  public static MelmetroRoomDatabase provideInstance(DatabaseModule module, Context context) {
    // Throws if provideDatabase returns null, so callers always receive a database object.
    return Preconditions.checkNotNullFromProvides(module.provideDatabase(context));
  }
}
