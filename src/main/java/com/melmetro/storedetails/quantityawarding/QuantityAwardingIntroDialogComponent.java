package com.melmetro.storedetails.quantityawarding;

import cp.c_2;

/**
 * Entry point whose inject call is cast to in injectIfNeeded; the dialog's component must
 * implement it or that cast fails.
 */
@ap.e_2(c_2.class)
@pp.a_2(
    topLevelClass = QuantityAwardingIntroDialog.class
)
@rp.e_2
public interface QuantityAwardingIntroDialogComponent {
  void inject(QuantityAwardingIntroDialog quantityAwardingIntroDialog);
}
