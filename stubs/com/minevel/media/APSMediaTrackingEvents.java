// Stand-in for the video player SDK's tracking event names (the SDK is not served by any registry).
package com.minevel.media;

public class APSMediaTrackingEvents {
    public enum MediaEventType {
        START_PROCESSING_NEW_UNIT,
        LAUNCH,
        IMPRESSION,
        CREATIVE_VIEW,
        START,
        POSITION,
        CLOCK_TICK,
        PLAYBACK_STATE_CHANGED,
        PAUSE,
        RESUME,
        REWIND,
        FORWARD,
        MUTE,
        UNMUTE,
        FULLSCREEN,
        EXIT_FULLSCREEN,
        CLICK,
        SKIP,
        COMPLETE,
        CLOSE,
        CLOSE_LINEAR,
        FINISH,
        ERROR,
        PLAYLIST_FINISHED
    }
}
