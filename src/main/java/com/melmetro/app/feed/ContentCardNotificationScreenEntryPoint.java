package com.melmetro.app.feed;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;
import internal.HiltEntryPoint;

/**
 * Entry point through which the generated component injects ContentCardNotificationScreen.
 */
@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = ContentCardNotificationScreen.class
)
@HiltEntryPoint
public interface ContentCardNotificationScreenEntryPoint {
    void injectContentCardNotificationScreen(
        ContentCardNotificationScreen contentCardNotificationScreen);
}
