/*
 * Supplies DeepLinkManager objects for dependency injection. It passes the context from its single
 * provider, the one tagged as the application context, into the DeepLinkManager constructor.
 */
package com.melmetro.app.application;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class ApplicationComponentFactory implements Factory<DeepLinkManager> {
    public final Provider<Context> contextProvider;

    public ApplicationComponentFactory(Provider<Context> provider) {
        this.contextProvider = provider;
    }

    public static ApplicationComponentFactory create(Provider<Context> provider) {
        return new ApplicationComponentFactory(provider);
    }

    public static DeepLinkManager newInstance(Context context) {
        return new DeepLinkManager(context);
    }

    @Override // javax.inject.Provider
    public DeepLinkManager get() {
        // Builds a new DeepLinkManager on every call; the class itself keeps nothing between
        // calls.
        return newInstance(this.contextProvider.get());
    }
}
