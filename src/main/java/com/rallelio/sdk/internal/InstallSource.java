package com.rallelio.sdk.internal;

/**
 * What started an app install flow.
 */
enum InstallSource {
    INSTALL_CARD
}
