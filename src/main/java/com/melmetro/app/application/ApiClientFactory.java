/*
 * Supplies DeveloperInfo objects for dependency injection. get pulls a byte array and a string
 * from the two providers and passes them, in that order, to the DeveloperInfo constructor through
 * newInstance. newInstance can also be called directly with plain values, without any providers.
 */
package com.melmetro.app.application;

import javax.inject.Provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

/**
 * Dagger factory building DeveloperInfo from a key byte array and a key string, tagged with the
 * MelmetroApiKey qualifier and singleton scope.
 */
@DaggerGenerated
@QualifierMetadata("com.melmetro.network.di.NetworkModule.MelmetroApiKey")
@ScopeMetadata("javax.inject.Singleton")
public final class ApiClientFactory implements Factory<DeveloperInfo> {
    public final Provider<byte[]> keyBytesProvider;
    public final Provider<String> keyStringProvider;

    public ApiClientFactory(Provider<byte[]> provider, Provider<String> provider2) {
        this.keyBytesProvider = provider;
        this.keyStringProvider = provider2;
    }

    public static ApiClientFactory create(Provider<byte[]> provider, Provider<String> provider2) {
        return new ApiClientFactory(provider, provider2);
    }

    public static DeveloperInfo newInstance(byte[] bArr, String str) {
        return new DeveloperInfo(bArr, str);
    }

    @Override // javax.inject.Provider
    public DeveloperInfo get() {
        // Each call reads both providers afresh and builds a new DeveloperInfo; this class keeps
        // no instance between calls.
        return newInstance(this.keyBytesProvider.get(), this.keyStringProvider.get());
    }
}
