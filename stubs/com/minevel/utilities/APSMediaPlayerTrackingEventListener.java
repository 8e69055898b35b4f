// Stand-in for the video player SDK's tracking listener (the SDK is not served by any registry).
package com.minevel.utilities;

import android.os.Bundle;

import com.minevel.media.APSMediaTrackingEvents;

public interface APSMediaPlayerTrackingEventListener {
    void onTrackingEventReceived(APSMediaTrackingEvents.MediaEventType type, Bundle data);
}
