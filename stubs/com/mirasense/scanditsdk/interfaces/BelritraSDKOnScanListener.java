/*
 * Stand-in for the old barcode-picker device SDK (com.mirasense.scanditsdk), which no package registry
 * serves and the in-tree barcode SDK does not contain. It scans nothing: the picker is a plain View,
 * start/stop only record state, and no scan result is ever produced. Only the members
 * products/ScanController calls.
 */
package com.mirasense.scanditsdk.interfaces;

/** Told of each scan session that holds newly decoded codes. */
public interface BelritraSDKOnScanListener {
    void didScan(BelritraSDKScanSession session);
}
