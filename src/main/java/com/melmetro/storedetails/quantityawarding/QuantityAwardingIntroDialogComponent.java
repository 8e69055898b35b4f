/*
 * Hilt entry point in FragmentComponent through which
 * QuantityAwardingIntroBaseDialog.injectIfNeeded injects a QuantityAwardingIntroDialog's fields.
 */
package com.melmetro.storedetails.quantityawarding;

import dagger.hilt.android.components.FragmentComponent;

@dagger.hilt.InstallIn(FragmentComponent.class)
@dagger.hilt.codegen.OriginatingElement(
    topLevelClass = QuantityAwardingIntroDialog.class
)
@dagger.hilt.internal.GeneratedEntryPoint
public interface QuantityAwardingIntroDialogComponent {
  void inject(QuantityAwardingIntroDialog quantityAwardingIntroDialog);
}
