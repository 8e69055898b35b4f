/*
 * Hilt entry point in the FragmentComponent; BaseHiltComposeableScreen casts its generated
 * component to this type to inject ContentCardNotificationScreen's fields.
 */
package com.melmetro.app.feed;

import dagger.hilt.android.components.FragmentComponent;

import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = ContentCardNotificationScreen.class
)
@GeneratedEntryPoint
public interface ContentCardNotificationScreenEntryPoint {
    void injectContentCardNotificationScreen(
        ContentCardNotificationScreen contentCardNotificationScreen);
}
