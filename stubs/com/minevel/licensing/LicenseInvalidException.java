// Stand-in for the video player SDK's invalid-licence error (the SDK is not served by any registry).
package com.minevel.licensing;

public class LicenseInvalidException extends Exception {
    public LicenseInvalidException() {
        super("The player's licence is not valid");
    }
}
