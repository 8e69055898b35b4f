package com.melmetro.app.offerdetails;

import codegen.OriginatingClass;

import components.BrandedLookbookScreenComponent;

import hilt.InstallIn;

import hiltinternal.InternalEntryPoint;

@InstallIn(BrandedLookbookScreenComponent.class)
@OriginatingClass(
    topLevelClass = SingleImageCaptureScreen.class
)
@InternalEntryPoint
public interface SingleImageCaptureComponent {
  void inject(SingleImageCaptureScreen singleImageCaptureScreen);
}
