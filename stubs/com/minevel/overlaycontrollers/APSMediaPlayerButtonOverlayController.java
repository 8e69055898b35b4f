// Stand-in for the video player SDK's button overlay (the SDK is not served by any registry): an invisible
// area that opens the ad's click-through page.
package com.minevel.overlaycontrollers;

import android.content.Context;
import android.view.View;

public class APSMediaPlayerButtonOverlayController extends APSMediaPlayerOverlayController {
    @Override
    protected View createView(Context context) {
        View button = new View(context);
        button.setOnClickListener(v -> openClickThrough());
        return button;
    }
}
