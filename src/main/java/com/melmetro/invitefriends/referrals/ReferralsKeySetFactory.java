/*
 * Supplies the referrals inline-prompt view-model key for the view-model key set. get() delegates
 * to the static provideKeySet(), which reads ReferralsViewModelModule's key and rejects null.
 * create() returns the single instance held by ReferralsKeySetHolder.
 */
package com.melmetro.invitefriends.referrals;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class ReferralsKeySetFactory implements Factory<String>
{

    @Override
    public String get() {
        // Instance and static access go through the same method, so both return one identical
        // string.
        return provideKeySet();
    }

    /**
     * Repeated calls return the same object; the factory has no state.
     */
    public static ReferralsKeySetFactory create() {
        return ReferralsKeySetHolder.getInstance();
    }

    public static String provideKeySet() {
        // Throws at provision time if the module's key method returns null.
        return Preconditions.checkNotNullFromProvides(ReferralsViewModelModule.ReferralsViewModelKeyModule.provideViewModelKey());
    }

    /**
     * The holder defers building INSTANCE until its class is first used.
     */
    public static final class ReferralsKeySetHolder {
        public static final ReferralsKeySetFactory INSTANCE = new ReferralsKeySetFactory();

        public static ReferralsKeySetFactory getInstance() {
            return INSTANCE;
        }
    }
}
