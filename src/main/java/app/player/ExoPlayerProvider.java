/*
 * Dagger factory that supplies an ExoPlayer. get() pulls a Context and a DefaultMediaSourceFactory
 * from their providers and passes both to PlayerModule.INSTANCE.providePlayer. The class
 * annotations record the application-context qualifier and the view-model scope. The static create
 * and provideExoPlayer methods let generated code build the factory or call the module directly.
 */
package app.player;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("dagger.hilt.android.scopes.ViewModelScoped")
public final class ExoPlayerProvider implements Factory<ExoPlayer> {
   public final Provider<Context> contextProvider;
   public final Provider<DefaultMediaSourceFactory> factoryProvider;

   public ExoPlayerProvider(Provider<Context> contextProvider, Provider<DefaultMediaSourceFactory> factoryProvider) {
      this.contextProvider = contextProvider;
      this.factoryProvider = factoryProvider;
   }

   @Override
   public ExoPlayer get() {
      // Each call draws from both providers again; whether that yields new objects depends on how
      // those providers are scoped.
      return provideExoPlayer(this.contextProvider.get(), this.factoryProvider.get());
   }

   public static ExoPlayerProvider create(Provider<Context> contextProvider, Provider<DefaultMediaSourceFactory> factoryProvider) {
      return new ExoPlayerProvider(contextProvider, factoryProvider);
   }

   public static ExoPlayer provideExoPlayer(Context context, DefaultMediaSourceFactory factory) {
      // checkNotNullFromProvides throws if the module method returns null, so callers never
      // receive a null player.
      return Preconditions.checkNotNullFromProvides(PlayerModule.INSTANCE.providePlayer(context, factory));
   }
}
