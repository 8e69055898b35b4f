package com.melmetro.app.activities;

@ap.e_2(cp.a_2.class)
@pp.a_2(topLevelClass = MultiScreenActivity.class)
@rp.e_2
public interface MultiScreenActivityInjector {
    /**
     * Injection entry point for MultiScreenActivity.
     */
    void injectMultiScreenActivity(MultiScreenActivity multiScreenActivity);
}
