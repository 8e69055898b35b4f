/*
 * Dagger factory that supplies a DefaultMediaSourceFactory by passing the Context from its
 * provider to PlayerModule.INSTANCE.provideMediaSourceFactory. The annotations record the
 * application-context qualifier and the view-model scope. ExoPlayerProvider consumes the resulting
 * factory when it builds a player.
 */
package app.player;

import android.content.Context;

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
public final class MediaSourceFactoryProvider implements Factory<DefaultMediaSourceFactory> {
   public final Provider<Context> contextProvider;

   public MediaSourceFactoryProvider(Provider<Context> contextProvider) {
      this.contextProvider = contextProvider;
   }

   @Override
   public DefaultMediaSourceFactory get() {
      // The context is fetched on every get(), so each call asks the module to build a factory
      // again.
      return provideMediaSourceFactory(this.contextProvider.get());
   }

   public static MediaSourceFactoryProvider create(Provider<Context> contextProvider) {
      return new MediaSourceFactoryProvider(contextProvider);
   }

   public static DefaultMediaSourceFactory provideMediaSourceFactory(Context context) {
      // A null result from the module raises an error here instead of being injected.
      return Preconditions.checkNotNullFromProvides(PlayerModule.INSTANCE.provideMediaSourceFactory(context));
   }
}
