/*
 * Supplies a non-null String binding by calling NetworkModule.provideClientIdValue(). One
 * stateless factory instance is shared through the nested holder, and get() only delegates to the
 * static provideApiKey(), so generated code can use either path.
 */
package app.injection2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@DaggerGenerated
@QualifierMetadata("com.melmetro.network.di.NetworkModule.MelmetroApiKey")
@ScopeMetadata("javax.inject.Singleton")
public final class ApiKeyFactory implements Factory<String> {
  @Override
  public String get() {
    return provideApiKey();
  }

  public static ApiKeyFactory create() {
    return ApiKeyHolder.getInstance();
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so
   * consumers never receive a null string.
   */
  public static String provideApiKey() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideClientIdValue());
  }

  public static final class ApiKeyHolder {
    public static final ApiKeyFactory INSTANCE = new ApiKeyFactory();

    public static ApiKeyFactory getInstance() {
      return INSTANCE;
    }
  }
}
