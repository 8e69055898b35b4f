/*
 * Entry point installed in the fragment component through which SingleImageCaptureScreen receives
 * its injected members.
 */
package com.melmetro.app.offerdetails;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.android.components.FragmentComponent;


import dagger.hilt.internal.GeneratedEntryPoint;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = SingleImageCaptureScreen.class
)
@GeneratedEntryPoint
public interface SingleImageCaptureComponent {
  /**
   * InjectableScreen.injectIfNeeded() casts the generated component to this interface and calls
   * this method.
   */
  void inject(SingleImageCaptureScreen singleImageCaptureScreen);
}
