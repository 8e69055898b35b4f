/*
 * Builds a byte array in two steps: get() pulls a String from the injected provider, then passes
 * it to NetworkModule.provideSigningKey. The factory stores no result, so every get() fetches the
 * string again and re-runs the module method.
 */
package app.injection2;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("com.melmetro.network.di.NetworkModule.MelmetroAppSecret")
@ScopeMetadata("javax.inject.Singleton")
public final class AppSecretFactory implements Factory<byte[]> {
  public final Provider<String> apiKeyProvider;

  public AppSecretFactory(Provider<String> apiKeyProvider) {
    this.apiKeyProvider = apiKeyProvider;
  }

  @Override
  public byte[] get() {
    return provideAppSecret(apiKeyProvider.get());
  }

  public static AppSecretFactory create(Provider<String> apiKeyProvider) {
    return new AppSecretFactory(apiKeyProvider);
  }

  /**
   * This static form lets generated code call the module without a factory instance. A null result
   * fails at once with NullPointerException.
   */
  public static byte[] provideAppSecret(String apiKey) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSigningKey(apiKey));
  }
}
