package com.melmetro.app.video;

import ap.e_2;

import cp.c_2;

@e_2(c_2.class)
@pp.a_2(
        topLevelClass = VideoBonusKicksDialogFragment.class
)
@rp.e_2
public interface VideoFragmentInjector {
    /**
     * Called once from injectOnce with this fragment cast to VideoBonusKicksDialogFragment.
     */
    void injectFragment(VideoBonusKicksDialogFragment parent);
}
