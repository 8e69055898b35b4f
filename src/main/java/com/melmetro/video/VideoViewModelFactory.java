/*
 * Builds VideoViewModel for Dagger from nine providers, passing each provider's value, in
 * constructor order, through newInstance to the view model constructor. It shares the player,
 * remote source, ad loader, media source factory, data store, event listener and analytics
 * dependencies with VideoPlayerViewModelFactory. In place of RemoteConfig, the VAST tag use case
 * and AutoPlayGate, it takes a GetRemoteDataFromUrlUseCase and a ConnectivityManager.
 */
package com.melmetro.video;

import analytics.VideoAnalytics;

import android.net.ConnectivityManager;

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
 * No scope and no qualifiers are recorded, so each get() creates a new VideoViewModel and every
 * dependency is looked up by its type alone.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class VideoViewModelFactory implements Factory<VideoViewModel> {
  public final Provider<ExoPlayer> playerProvider;

  public final Provider<VideoRemoteSource> requestScopeProvider;

  public final Provider<AdLoader> adLoaderProvider;

  public final Provider<DefaultMediaSourceFactory> mediaSourceFactoryProvider;

  public final Provider<MelmetroDataStore> dataStoreProvider;

  public final Provider<VideoEventListener> eventListenerProvider;

  /**
   * GetRemoteDataFromUrlUseCaseFactory can fill this provider. The view model receives one use
   * case instance, fetched when get() runs.
   */
  public final Provider<GetRemoteDataFromUrlUseCase> useCaseProvider;

  public final Provider<VideoAnalytics> analyticsProvider;

  /**
   * ConnectivityManager is an Android system service type, and this factory only forwards what the
   * provider returns.
   */
  public final Provider<ConnectivityManager> connectivityProvider;

  public VideoViewModelFactory(Provider<ExoPlayer> playerProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<AdLoader> adLoaderProvider,
      Provider<DefaultMediaSourceFactory> mediaSourceFactoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<VideoEventListener> eventListenerProvider,
      Provider<GetRemoteDataFromUrlUseCase> useCaseProvider,
      Provider<VideoAnalytics> analyticsProvider,
      Provider<ConnectivityManager> connectivityProvider) {
    this.playerProvider = playerProvider;
    this.requestScopeProvider = requestScopeProvider;
    this.adLoaderProvider = adLoaderProvider;
    this.mediaSourceFactoryProvider = mediaSourceFactoryProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.eventListenerProvider = eventListenerProvider;
    this.useCaseProvider = useCaseProvider;
    this.analyticsProvider = analyticsProvider;
    this.connectivityProvider = connectivityProvider;
  }

  @Override
  public VideoViewModel get() {
    // Each get() makes nine provider calls, left to right. If any of them throws, no
    // VideoViewModel is created.
    return newInstance(playerProvider.get(), requestScopeProvider.get(), adLoaderProvider.get(), mediaSourceFactoryProvider.get(), dataStoreProvider.get(), eventListenerProvider.get(), useCaseProvider.get(), analyticsProvider.get(), connectivityProvider.get());
  }

  public static VideoViewModelFactory create(Provider<ExoPlayer> playerProvider,
      Provider<VideoRemoteSource> requestScopeProvider, Provider<AdLoader> adLoaderProvider,
      Provider<DefaultMediaSourceFactory> mediaSourceFactoryProvider,
      Provider<MelmetroDataStore> dataStoreProvider,
      Provider<VideoEventListener> eventListenerProvider,
      Provider<GetRemoteDataFromUrlUseCase> useCaseProvider,
      Provider<VideoAnalytics> analyticsProvider,
      Provider<ConnectivityManager> connectivityProvider) {
    return new VideoViewModelFactory(playerProvider, requestScopeProvider, adLoaderProvider, mediaSourceFactoryProvider, dataStoreProvider, eventListenerProvider, useCaseProvider, analyticsProvider, connectivityProvider);
  }

  public static VideoViewModel newInstance(ExoPlayer player, VideoRemoteSource requestScope,
      AdLoader adLoader, DefaultMediaSourceFactory mediaSourceFactory, MelmetroDataStore dataStore,
      VideoEventListener eventListener, GetRemoteDataFromUrlUseCase useCase, VideoAnalytics analytics,
      ConnectivityManager connectivity) {
    // This is the only call to the VideoViewModel constructor. A change to that signature must be
    // mirrored here and in get(), create and this class's constructor, keeping the same parameter
    // order.
    return new VideoViewModel(player, requestScope, adLoader, mediaSourceFactory, dataStore, eventListener, useCase, analytics, connectivity);
  }
}
