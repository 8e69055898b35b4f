// Stand-in for the video player SDK's event state listener (the SDK is not served by any registry).
package com.minevel.media.events;

public interface APSMediaEventStateListener {
    void onEventStateChanged(APSMediaEvent event, APSMediaEvent.APSMediaEventState newEventState);
}
