// Stand-in for the video player SDK's trackable object (the SDK is not served by any registry): the
// tracking URLs of a playlist item by event name.
package com.minevel.media;

import java.util.ArrayList;
import java.util.HashMap;

public class APSMediaTrackableObject {
    public HashMap<String, ArrayList<String>> trackingURLs = new HashMap<>();
}
