/*
 * Builds VideoPlayerViewModel for Dagger from ten stored providers. Several of them yield types
 * that other factories in this package build: AdLoaderFactory, GetVastTagUriUseCaseFactory and
 * VideoRepositoryFactory. The constructor and create store the providers. get() pulls one value
 * from each in parameter order and passes them to newInstance, the single place that calls the
 * view model constructor.
 */
package com.melmetro.video;

import analytics.VideoAnalytics;

import config.RemoteConfig;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.melmetro.datastore.MelmetroDataStore;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import app.enums.VideoEventListener;

/**
 * Empty scope and qualifier metadata mean VideoPlayerViewModel is unscoped here and none of its
 * ten dependencies is qualified, so each get() yields a new view model.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class VideoPlayerViewModelFactory implements Factory<VideoPlayerViewModel> {
  public final Provider<ExoPlayer> playerProvider;

  public final Provider<VideoRemoteSource> requestScopeProvider;

  public final Provider<AdLoader> adLoaderProvider;

  public final Provider<DefaultMediaSourceFactory> mediaSourceFactoryProvider;

  public final Provider<RemoteConfig> trackerProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<VideoEventListener> eventListenerProvider;

  /**
   * get() unwraps this provider, so the view model receives one already-built GetVastTagUriUseCase
   * at construction rather than a Provider.
   */
  public final Provider<GetVastTagUriUseCase> vastTagUseCaseProvider;

  public final Provider<VideoAnalytics> analyticsProvider;

  /**
   * This provider yields an AutoPlayGate, the type that VideoRepositoryFactory produces.
   */
  public final Provider<AutoPlayGate> repositoryProvider;

  public VideoPlayerViewModelFactory(Provider<ExoPlayer> playerProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<AdLoader> adLoaderProvider,
      Provider<DefaultMediaSourceFactory> mediaSourceFactoryProvider,
      Provider<RemoteConfig> trackerProvider, Provider<MelmetroDataStore> dataStoreProvider,
      Provider<VideoEventListener> eventListenerProvider,
      Provider<GetVastTagUriUseCase> vastTagUseCaseProvider,
      Provider<VideoAnalytics> analyticsProvider, Provider<AutoPlayGate> repositoryProvider) {
    this.playerProvider = playerProvider;
    this.requestScopeProvider = requestScopeProvider;
    this.adLoaderProvider = adLoaderProvider;
    this.mediaSourceFactoryProvider = mediaSourceFactoryProvider;
    this.trackerProvider = trackerProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.eventListenerProvider = eventListenerProvider;
    this.vastTagUseCaseProvider = vastTagUseCaseProvider;
    this.analyticsProvider = analyticsProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VideoPlayerViewModel get() {
    // Providers run left to right, so the ExoPlayer is obtained first and the AutoPlayGate last. A
    // provider that throws ends the call before the view model is constructed.
    return newInstance(playerProvider.get(), requestScopeProvider.get(), adLoaderProvider.get(), mediaSourceFactoryProvider.get(), trackerProvider.get(), dataStoreProvider.get(), eventListenerProvider.get(), vastTagUseCaseProvider.get(), analyticsProvider.get(), repositoryProvider.get());
  }

  public static VideoPlayerViewModelFactory create(Provider<ExoPlayer> playerProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<AdLoader> adLoaderProvider,
      Provider<DefaultMediaSourceFactory> mediaSourceFactoryProvider,
      Provider<RemoteConfig> trackerProvider, Provider<MelmetroDataStore> dataStoreProvider,
      Provider<VideoEventListener> eventListenerProvider,
      Provider<GetVastTagUriUseCase> vastTagUseCaseProvider,
      Provider<VideoAnalytics> analyticsProvider, Provider<AutoPlayGate> repositoryProvider) {
    return new VideoPlayerViewModelFactory(playerProvider, requestScopeProvider, adLoaderProvider, mediaSourceFactoryProvider, trackerProvider, dataStoreProvider, eventListenerProvider, vastTagUseCaseProvider, analyticsProvider, repositoryProvider);
  }

  /**
   * Parameter order here must match both get() and the VideoPlayerViewModel constructor. A
   * signature change has to be carried through the constructor, create, get() and this method.
   */
  public static VideoPlayerViewModel newInstance(ExoPlayer player,
      VideoRemoteSource requestScope, AdLoader adLoader,
      DefaultMediaSourceFactory mediaSourceFactory, RemoteConfig tracker,
      MelmetroDataStore dataStore, VideoEventListener eventListener,
      GetVastTagUriUseCase vastTagUseCase, VideoAnalytics analytics, AutoPlayGate repository) {
    return new VideoPlayerViewModel(player, requestScope, adLoader, mediaSourceFactory, tracker, dataStore, eventListener, vastTagUseCase, analytics, repository);
  }
}
