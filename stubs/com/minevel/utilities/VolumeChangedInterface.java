// Stand-in for the video player SDK's volume callback (the SDK is not served by any registry).
package com.minevel.utilities;

public interface VolumeChangedInterface {
    void volumeChanged(int volume);
}
