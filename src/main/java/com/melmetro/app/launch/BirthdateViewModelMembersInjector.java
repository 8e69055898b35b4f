/*
 * Dagger members injector that fills the appboy field of MoburstBirthdateViewModel with a Braze
 * instance from the provider. create builds it, and injectMembers delegates to the static
 * injectAppboy, which other code can also call directly.
 */
package com.melmetro.app.launch;

import com.braze.Braze;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;


@QualifierMetadata
@DaggerGenerated
public final class BirthdateViewModelMembersInjector implements dagger.MembersInjector<MoburstBirthdateViewModel> {
    public final Provider<Braze> brazeProvider;

    public BirthdateViewModelMembersInjector(Provider<Braze> provider) {
        this.brazeProvider = provider;
    }

    public static dagger.MembersInjector<MoburstBirthdateViewModel> create(Provider<Braze> provider) {
        return new BirthdateViewModelMembersInjector(provider);
    }

    @InjectedFieldSignature("com.melmetro.app.launch.MoburstBirthdateViewModel.appboy")
    public static void injectAppboy(MoburstBirthdateViewModel birthdateViewModel, Braze braze) {
        birthdateViewModel.appboy = braze;
    }

    @Override
    public void injectMembers(MoburstBirthdateViewModel instance) {
        // The provider is queried on every call, so each injection receives whatever the provider
        // yields at that moment.
        injectAppboy(instance, this.brazeProvider.get());
    }
}
