package com.melmetro.app.feed;

import components.BrandedLookbookScreenModule;

import install.InstallIn;
import codegen.OriginatingClass;
import internal.HiltEntryPoint;

/**
 * Entry point through which the generated component injects ContentCardNotificationScreen.
 */
@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(
    topLevelClass = ContentCardNotificationScreen.class
)
@HiltEntryPoint
public interface ContentCardNotificationScreenEntryPoint {
    void injectContentCardNotificationScreen(
        ContentCardNotificationScreen contentCardNotificationScreen);
}
