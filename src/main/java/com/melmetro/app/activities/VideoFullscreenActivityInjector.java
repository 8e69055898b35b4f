package com.melmetro.app.activities;

@ap.e_2(cp.a_2.class)
@pp.a_2(topLevelClass = VideoFullscreenActivityNew.class)
@rp.e_2
public interface VideoFullscreenActivityInjector {
    /**
     * Injection entry point for VideoFullscreenActivityNew.
     */
    void injectVideoFullscreenActivity(VideoFullscreenActivityNew videoFullscreenActivityNew);
}
