/*
 * Supplies a String from NetworkModule.provideClientSecretValue() through one shared, stateless
 * factory in a nested holder. It has the same qualifier as AppSecretFactory but a different type
 * (String rather than byte[]). Dagger tells bindings apart by both qualifier and type, so the two
 * do not clash.
 */
package app.injection2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("com.melmetro.network.di.NetworkModule.MelmetroAppSecret")
@ScopeMetadata("javax.inject.Singleton")
public final class AppSecretStringFactory implements Factory<String> {
  @Override
  public String get() {
    return provideAppSecretString();
  }

  public static AppSecretStringFactory create() {
    return AppSecretHolder.getInstance();
  }

  public static String provideAppSecretString() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideClientSecretValue());
  }

  public static final class AppSecretHolder {
    public static final AppSecretStringFactory INSTANCE = new AppSecretStringFactory();

    public static AppSecretStringFactory getInstance() {
      return INSTANCE;
    }
  }
}
