// Stand-in for the video player SDK's event timeout listener (the SDK is not served by any registry).
package com.minevel.media.events;

public interface APSMediaEventTimeoutListener {
    void onEventTimeout(APSMediaEvent event);
}
