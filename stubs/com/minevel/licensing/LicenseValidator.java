// Stand-in for the video player SDK's licence check (the SDK is not served by any registry). There is no
// licence server and no key: the answer is known at once, and the licence is always refused.
package com.minevel.licensing;

public class LicenseValidator {
    private static LicenseValidator instance;

    private String packageName;

    public static synchronized LicenseValidator getInstance() {
        if (instance == null) {
            instance = new LicenseValidator();
        }
        return instance;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** Nothing to fetch: no licence is issued to this package. */
    public void startLicenseRetrieval() {
    }

    public boolean isLicenseRetrieved() {
        return true;
    }

    public boolean isLicenseValid() {
        return false;
    }
}
