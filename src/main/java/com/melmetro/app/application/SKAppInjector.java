/*
 * Entry point on SingletonComponent through which SKApp gets its fields injected.
 */
package com.melmetro.app.application;

@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = SKApp.class
)
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface SKAppInjector {
    void injectSKApp(SKApp sKApp);
}
