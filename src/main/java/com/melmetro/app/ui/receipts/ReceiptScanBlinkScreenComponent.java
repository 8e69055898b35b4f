package com.melmetro.app.ui.receipts;

import dagger.hilt.codegen.OriginatingElement;

import dagger.hilt.android.components.FragmentComponent;


import dagger.hilt.internal.GeneratedEntryPoint;

@dagger.hilt.InstallIn(FragmentComponent.class)
@OriginatingElement(
    topLevelClass = ReceiptScanBlinkScreen.class
)
@GeneratedEntryPoint
public interface ReceiptScanBlinkScreenComponent {
  void inject(ReceiptScanBlinkScreen receiptScanBlinkScreen);
}
