package com.melmetro.app.activities.home;

import cp.a_2;

@ap.e_2(a_2.class)
@pp.a_2(topLevelClass = HomeActivity.class)
@rp.e_2
public interface HomeActivityInjector {
    /**
     * Injection entry point for HomeActivity. It is called from Hilt_HomeActivity.inject.
     */
    void injectHomeActivity(HomeActivity homeActivity);
}
