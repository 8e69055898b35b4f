package com.moat.analytics.mobile;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad-viewability SDK's factory (a vendor SDK that no registry serves). It hands
 * out trackers that record what they were asked to track and report nothing anywhere.
 */
public abstract class MoatFactory {

    public static MoatFactory create(Activity activity) {
        return new MoatFactory() {
            @Override
            public NativeDisplayTracker createNativeDisplayTracker(View view, String partnerCode) {
                return new NativeDisplayTracker(view, partnerCode);
            }
        };
    }

    public abstract NativeDisplayTracker createNativeDisplayTracker(View view, String partnerCode);
}
