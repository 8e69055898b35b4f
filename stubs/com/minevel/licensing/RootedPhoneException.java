// Stand-in for the video player SDK's rooted-device error (the SDK is not served by any registry).
package com.minevel.licensing;

public class RootedPhoneException extends Exception {
    public RootedPhoneException() {
        super("Playback is restricted on rooted devices");
    }
}
