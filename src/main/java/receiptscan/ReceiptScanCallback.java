package receiptscan;

/**
 * Screens on top of the receipt scan activity that want to hear how a receipt upload (a claim)
 * went.
 */
public interface ReceiptScanCallback {

    /** The claim made with the scanned receipt finished; success is false when it failed. */
    void onClaimResult(boolean success);

    /** The receipt upload started. */
    default void onUploadStarted() {
    }

    /** The receipt upload finished; its outcome is the claim's result. */
    default void onUploadFinished(boolean success) {
        onClaimResult(success);
    }
}
