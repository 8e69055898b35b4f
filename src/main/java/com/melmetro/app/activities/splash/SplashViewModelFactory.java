/*
 * Builds SplashViewModel instances from six providers: user account holder, splash repository, app
 * preferences, first-use controller, network error messages and a coroutine dispatcher. Each get()
 * resolves every provider once and passes the values to newInstance in the same order as the view
 * model's constructor. Every call therefore yields a new view model, holding whatever instances
 * the providers return at that moment. create() wraps the constructor, and newInstance() lets a
 * caller build the view model from values it already holds, with no providers involved.
 */
package com.melmetro.app.activities.splash;

import com.melmetro.app.account.UserAccountHolder;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.launch.FirstUseControllerV2;

import errors.NetworkErrorMessages;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * The qualifier metadata records that the coroutine dispatcher comes from the
 * IoDispatcher-qualified binding, not from an unqualified dispatcher.
 */
@ScopeMetadata
@QualifierMetadata("com.melmetro.common.coroutines.IoDispatcher")
@DaggerGenerated
public final class SplashViewModelFactory implements Factory<SplashViewModel> {

    /**
     * The field name says repository, but it supplies the UserAccountHolder that becomes the view
     * model's first constructor argument.
     */
    public final Provider<UserAccountHolder> userAccountRepositoryProvider;
    public final Provider<SplashScreenRepository> splashScreenRepositoryProvider;
    public final Provider<AppPreferences> appPrefsProvider;
    public final Provider<FirstUseControllerV2> firstUseControllerV2Provider;
    public final Provider<NetworkErrorMessages> networkErrorMessagesProvider;
    /**
     * Resolved on each get(), so the view model receives the dispatcher bound under the
     * IoDispatcher qualifier.
     */
    public final Provider<CoroutineDispatcher> dispatcherProvider;


    public SplashViewModelFactory(Provider<UserAccountHolder> userAccountRepositoryProvider,
                                  Provider<SplashScreenRepository> splashScreenRepositoryProvider,
                                  Provider<AppPreferences> appPrefsProvider,
                                  Provider<FirstUseControllerV2> firstUseControllerV2Provider,
                                  Provider<NetworkErrorMessages> networkErrorMessagesProvider,
                                  Provider<CoroutineDispatcher> dispatcherProvider) {
        this.userAccountRepositoryProvider = userAccountRepositoryProvider;
        this.splashScreenRepositoryProvider = splashScreenRepositoryProvider;
        this.appPrefsProvider = appPrefsProvider;
        this.firstUseControllerV2Provider = firstUseControllerV2Provider;
        this.networkErrorMessagesProvider = networkErrorMessagesProvider;
        this.dispatcherProvider = dispatcherProvider;
    }

    @Override
    public SplashViewModel get() {
        // The argument order must match newInstance's parameter list exactly: account holder,
        // repository, preferences, first-use controller, error messages, then dispatcher.
        return newInstance(userAccountRepositoryProvider.get(), splashScreenRepositoryProvider.get(),
                appPrefsProvider.get(), firstUseControllerV2Provider.get(),
                networkErrorMessagesProvider.get(), dispatcherProvider.get()
        );
    }

    /**
     * Static wrapper around the constructor, so callers obtain the factory without naming its
     * constructor.
     */
    public static SplashViewModelFactory create(Provider<UserAccountHolder> userAccountRepositoryProvider,
                                                Provider<SplashScreenRepository> splashScreenRepositoryProvider,
                                                Provider<AppPreferences> appPrefsProvider,
                                                Provider<FirstUseControllerV2> firstUseControllerV2Provider,
                                                Provider<NetworkErrorMessages> networkErrorMessagesProvider,
                                                Provider<CoroutineDispatcher> dispatcherProvider) {
        return new SplashViewModelFactory(userAccountRepositoryProvider,
                splashScreenRepositoryProvider, appPrefsProvider,
                firstUseControllerV2Provider, networkErrorMessagesProvider, dispatcherProvider);
    }

    public static SplashViewModel newInstance(UserAccountHolder userAccountRepository,
                                              SplashScreenRepository splashScreenRepository,
                                              AppPreferences appPrefs,
                                              FirstUseControllerV2 firstUseControllerV2,
                                              NetworkErrorMessages networkErrorMessages,
                                              CoroutineDispatcher dispatcher) {
        // All six arguments are required; none are defaulted or checked here.
        return new SplashViewModel(userAccountRepository, splashScreenRepository,
                appPrefs, firstUseControllerV2, networkErrorMessages, dispatcher);
    }
}
