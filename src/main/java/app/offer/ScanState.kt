/*
 * A receipt scan is idle, scanned with a kick count, or scheduled at a timestamp string.
 */
package app.offer

sealed class ScanState {
    object Idle : ScanState()
    class Scanned(val receiptScanKicks: Int) : ScanState()
    class Scheduled(val scheduledTimestamp: String) : ScanState()
}
