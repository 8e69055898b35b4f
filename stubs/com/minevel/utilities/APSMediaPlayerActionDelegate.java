// Stand-in for the video player SDK's action delegate (the SDK is not served by any registry): lets the app
// handle URLs that overlays open.
package com.minevel.utilities;

public interface APSMediaPlayerActionDelegate {
    boolean canRespondTo(String url);

    /** Handles the URL; true when it should still open in a web view. */
    boolean respondTo(String url);
}
