// Stand-in for the video player SDK's media builder (the SDK is not served by any registry): the
// configuration values that ad breaks read, and the download of a VAST document.
package com.minevel.media;

import android.os.AsyncTask;

import com.minevel.media.events.APSMediaOverlay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class APSMediaBuilder {
    /** What the player does once the web page opened by an ad tap is closed. */
    public enum APSWebviewDismissedAction {
        APSDoNothingOnWebviewDismiss,
        APSHideOverlayOnWebviewDismiss,
        APSSkipUnitOnWebviewDismiss
    }

    public enum APSResolvMultipleAdsConflictsBy {
        APSResolvMultipleAdsConflictsByDropping,
        APSResolvMultipleAdsConflictsBySelectingFirst,
        APSResolvMultipleAdsConflictsBySelectingRandom
    }

    /** The controls' own parameters: the dictionary without its position, which picks the controls display. */
    public static HashMap<String, Object> controlsParametersFromDictionary(HashMap<String, Object> dictionary) {
        HashMap<String, Object> parameters = new HashMap<>(dictionary);
        parameters.remove("position");
        return parameters;
    }

    public static APSMediaOverlay.APSMediaOverlayPosition positionFromString(String position) {
        switch (position == null ? "" : position.toLowerCase().replaceAll("[-_ ]", "")) {
            case "topleft": return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopLeft;
            case "topright": return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopRight;
            case "bottomleft": return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomLeft;
            case "bottomright": return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomRight;
            case "top": return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTop;
            case "bottom": return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottom;
            case "fullscreen": return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionFullscreen;
            default: return APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified;
        }
    }

    /** Reads a URL's body as text; an empty text when it can't be read. */
    public static class getDataAsync extends AsyncTask<URL, Void, String> {
        @Override
        protected String doInBackground(URL... urls) {
            try (InputStream in = urls[0].openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                return "";
            }
        }
    }
}
