package com.melmetro.app.launch;

import codegen.OriginatingElement;
import components.BrandedLookbookScreenModule;
import entrypoints.EntryPoint;
import install.InstallIn;

/**
 * Hilt entry point that lets the notification screen request field injection from the lookbook
 * screen component.
 */
@EntryPoint
@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingElement(
    topLevelClass = MoburstNotificationScreen.class
)
public interface MoburstNotificationScreenComponent {
  void inject(MoburstNotificationScreen fragment);
}
