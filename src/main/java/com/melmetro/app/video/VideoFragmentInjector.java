/*
 * Entry point in the fragment component through which VideoFragmentBase injects a
 * VideoBonusKicksDialogFragment's dependencies.
 */
package com.melmetro.app.video;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.FragmentComponent;

@InstallIn(FragmentComponent.class)
@dagger.hilt.codegen.OriginatingElement(
        topLevelClass = VideoBonusKicksDialogFragment.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface VideoFragmentInjector {
    void injectFragment(VideoBonusKicksDialogFragment parent);
}
