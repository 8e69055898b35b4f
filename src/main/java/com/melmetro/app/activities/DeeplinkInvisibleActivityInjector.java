package com.melmetro.app.activities;

@ap.e_2(cp.a_2.class)
@pp.a_2(topLevelClass = DeeplinkInvisibleActivity.class)
@rp.e_2
public interface DeeplinkInvisibleActivityInjector {
    /**
     * Injection entry point for DeeplinkInvisibleActivity.
     */
    void injectDeeplinkInvisibleActivity(DeeplinkInvisibleActivity deeplinkInvisibleActivity);
}
