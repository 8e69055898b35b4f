/*
 * Builds VideoControlViewModel objects for Dagger from four providers of its dependencies. get
 * pulls a value from each provider on every call and passes them to newInstance, so each call
 * yields a new view model, while create and the constructor only store the providers.
 */
package com.melmetro.app.video.viewModel;

import app.util.ResourceProvider;

import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.video.VideoRemoteSource;

import config.RemoteConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata
public final class VideoControlViewModelFactory implements Factory<VideoControlViewModel> {
    /**
     * The four providers follow the order of the VideoControlViewModel constructor's parameters,
     * and get and newInstance must pass them in that same order.
     */
    public final Provider<ResourceProvider> stringResourcesProvider;

    public final Provider<MelmetroDataStore> dataStoreProvider;

    public final Provider<VideoRemoteSource> videoRepositoryProvider;

    public final Provider<RemoteConfig> remoteConfigProvider;

    public VideoControlViewModelFactory(Provider<ResourceProvider> stringResourcesProvider,
                                        Provider<MelmetroDataStore> dataStoreProvider,
                                        Provider<VideoRemoteSource> videoRepositoryProvider,
                                        Provider<RemoteConfig> remoteConfigProvider) {
        this.stringResourcesProvider = stringResourcesProvider;
        this.dataStoreProvider = dataStoreProvider;
        this.videoRepositoryProvider = videoRepositoryProvider;
        this.remoteConfigProvider = remoteConfigProvider;
    }

    @Override
    public VideoControlViewModel get() {
        // No scope is declared, so nothing is cached here; whether each dependency is new or
        // shared depends on its own provider.
        return newInstance(stringResourcesProvider.get(), dataStoreProvider.get(), videoRepositoryProvider.get(), remoteConfigProvider.get());
    }

    public static VideoControlViewModelFactory create(Provider<ResourceProvider> stringResourcesProvider,
                                                      Provider<MelmetroDataStore> dataStoreProvider,
                                                      Provider<VideoRemoteSource> videoRepositoryProvider,
                                                      Provider<RemoteConfig> remoteConfigProvider) {
        // Static counterpart of the constructor, taking the providers in the same order.
        return new VideoControlViewModelFactory(stringResourcesProvider, dataStoreProvider, videoRepositoryProvider, remoteConfigProvider);
    }
    /**
     * Lets callers that already hold the four dependencies build the view model without going
     * through providers.
     */
    public static VideoControlViewModel newInstance(ResourceProvider stringResources,
                                                    MelmetroDataStore dataStore,
                                                    VideoRemoteSource videoRepository,
                                                    RemoteConfig remoteConfig) {
        return new VideoControlViewModel(stringResources, dataStore, videoRepository, remoteConfig);
    }
}
