/*
 * Pairs a submittable auth request with the listener that handles its result; AuthManager's
 * ensureAuth and handle401ErrorResponse each build one and hand it back to their caller. The
 * constructor rejects a null for either part, and neither private field is reassigned afterwards,
 * so both getters always return non-null values.
 */
package com.melmetro.fetchers.auth;

import net.toddm.comm.DependentWorkListener;
import net.toddm.comm.SubmittableWork;

/**
 * Holds the dependent auth work and the listener that handles its result.
 */
public class DependentAuthWorkDetails {
    /**
     * Constructor for DependentAuthWorkDetails.
     *
     * @param dependentAuthWork         {@link net.toddm.comm.SubmittableWork}
     * @param dependentAuthWorkListener {@link net.toddm.comm.DependentWorkListener}
     */
    public DependentAuthWorkDetails(SubmittableWork dependentAuthWork,
                                    DependentWorkListener dependentAuthWorkListener) {
        // Both checks run before any field is assigned, so a null argument throws
        // IllegalStateException and no object is created at all.
        if (dependentAuthWork == null) {
            throw new IllegalStateException("Missing dependentAuthWork in DependentAuthWorkDetails");
        }
        if (dependentAuthWorkListener == null) {
            throw new IllegalStateException("Missing dependentAuthWorkListener in DependentAuthWorkDetails");
        }
        this.dependentAuthWork = dependentAuthWork;
        this.dependentAuthWorkListener = dependentAuthWorkListener;
    }

    public SubmittableWork getDependentAuthWork() {
        return this.dependentAuthWork;
    }

    public DependentWorkListener getDependentWorkListener() {
        return this.dependentAuthWorkListener;
    }

    private SubmittableWork dependentAuthWork;
    private DependentWorkListener dependentAuthWorkListener;
}
