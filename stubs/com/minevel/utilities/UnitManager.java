// Stand-in for the video player SDK's unit manager plugin (the SDK is not served by any registry): plays a
// unit in place of the renderer, e.g. for DRM.
package com.minevel.utilities;

import com.minevel.media.events.APSMediaUnit;

public interface UnitManager {
    void start(APSMediaUnit unit);

    void end();
}
