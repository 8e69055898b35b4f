package com.melmetro.app.application;

@pp.a_2(
    topLevelClass = SKApp.class
)
@ap.e_2(qp.a_2.class)
@rp.e_2
public interface SKAppInjector {
    /**
     * Implemented by SingletonComponent, which injects SKApp.
     */
    void injectSKApp(SKApp sKApp);
}
