/*
 * Entry point in the fragment component that BlinkAccountLinkingDebugBase casts its component to
 * before injecting itself.
 */
package com.melmetro.app.debug.blink;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Generated entry point through which {@link BlinkAccountLinkingDebugScreen} is injected.
 */
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
@OriginatingElement(topLevelClass = com.melmetro.app.debug.blink.BlinkAccountLinkingDebugScreen.class)
public interface BlinkAccountLinkingDebugInjector {
  // Invoked once per instance, guarded by the base class's injected flag.
  void inject(BlinkAccountLinkingDebugScreen fragment);
}
