package com.melmetro.app.account;

import components.BrandedLookbookScreenModule;
import codegen.OriginatingClass;
import entrypoints.HiltEntryPoint;
import injection.InstallIn;

@InstallIn(BrandedLookbookScreenModule.class)
@OriginatingClass(
    topLevelClass = UserProfileScreen.class
)
@HiltEntryPoint
public interface UserProfileScreenInjector {
    public void inject(UserProfileScreen target);
}
