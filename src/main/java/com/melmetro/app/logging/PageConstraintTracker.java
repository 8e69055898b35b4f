/*
 * Keeps impressions weakly in cores and toggles one shared constraint key on them with the
 * tracking state. onTrackingStart sets the key on every known impression, and onTrackingStop
 * removes it from all of them. An impression reported while tracking is off has the key removed;
 * one reported while tracking is on is recorded but left unchanged.
 */
package com.melmetro.app.logging;

import android.view.View;

import java.util.WeakHashMap;

/**
 * ViewabilityListener that causes all impression cores registered with it to be constrained
 * only when the page is actually active.
 *
 */
public class PageConstraintTracker implements ViewabilityListener {
    public static final String CONSTRAINT_KEY = "PageConstraintKey";
    public boolean constraintActive;

    /**
     * Used as a weak set: values are null and collected impressions drop out, and transient keeps
     * it out of Java serialization.
     */
    public transient WeakHashMap<ViewImpression, Object> cores = new WeakHashMap<ViewImpression, Object>();

    @Override
    public void onViewImpression(ViewImpression core, View cellView) {
        cores.put(core, null);
        if (!constraintActive) {
            core.removeConstraint(CONSTRAINT_KEY);
        }
    }

    @Override
    public void onViewChanged(ViewImpression viewImpression,
            View verticalListViewCell, View horizontalListViewCell) {
        cores.put(viewImpression, null);
        if (!constraintActive) {
            viewImpression.removeConstraint(CONSTRAINT_KEY);
        }
    }

    @Override
    public void onTrackingStart() {
        constraintActive = true;
        for (ViewImpression core : cores.keySet()) {
            core.addConstraint(CONSTRAINT_KEY);
        }
    }

    @Override
    public void onTrackingStop() {
        for (ViewImpression core : cores.keySet()) {
            core.removeConstraint(CONSTRAINT_KEY);
        }
        constraintActive = false;
    }

}
