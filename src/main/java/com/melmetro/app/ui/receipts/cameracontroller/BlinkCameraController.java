package com.melmetro.app.ui.receipts.cameracontroller;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.microblink.BitmapResult;
import com.microblink.CameraCaptureListener;
import com.microblink.RecognizerView;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.receipts.AbstractCameraController;
import com.melmetro.app.receipts.ReceiptScanImageCache;
import com.melmetro.app.receipts.ReceiptScanScreen;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Camera controller of the Blink receipt scan screen: pictures are taken by the screen's
 * {@link RecognizerView}, kept in the receipt image cache for the upload, and handed to the
 * recognizer once the user keeps them (a new section or Done).
 */
public class BlinkCameraController extends AbstractCameraController {

    /** The screen modes of {@link ReceiptScanScreen#updateUi(int)} this controller moves between. */
    public enum CameraState {
        STATE_READY(ReceiptScanScreen.READY_TO_TAKE),
        STATE_PREVIEW(ReceiptScanScreen.PREVIEW_TAKEN_IMAGE),
        STATE_TAKE_ANOTHER(ReceiptScanScreen.TAKE_ANOTHER),
        STATE_ERROR(ReceiptScanScreen.ERROR);

        final int screenMode;

        CameraState(int screenMode) {
            this.screenMode = screenMode;
        }
    }

    private final RecognizerView recognizerView;
    private CameraState currentState = CameraState.STATE_READY;
    private CameraState previousState = currentState;
    /** The last picture taken and not yet confirmed to the recognizer. */
    private BitmapResult pendingPicture;

    public BlinkCameraController(ReceiptScanScreen theFragment, ScreenGlobals globals, Map<String, String> initParams, RelativeLayout mainView) {
        super(theFragment, globals, initParams);
        this.recognizerView = mainView.findViewById(R.id.recognizerView);
        scanCount = 1;
    }

    public void setState(CameraState state) {
        previousState = currentState;
        currentState = state;
        ReceiptScanScreen screen = receiptScanScreenFragment.get();
        if (screen != null) {
            screen.updateUi(state.screenMode);
        }
    }

    @Override
    public void takePhoto() {
        recognizerView.takePicture(new CameraCaptureListener() {
            @Override
            public void onCaptured(@NonNull BitmapResult bitmapResult) {
                recognizerView.post(() -> showCapturedPicture(bitmapResult));
            }

            @Override
            public void onException(@NonNull Throwable throwable) {
                Log.e(LOG_TAG, "takePicture failed", throwable);
                recognizerView.post(() -> setState(CameraState.STATE_ERROR));
            }
        });
    }

    private void showCapturedPicture(BitmapResult bitmapResult) {
        ReceiptScanScreen screen = receiptScanScreenFragment.get();
        if (screen == null) {
            return;
        }
        pendingPicture = bitmapResult;
        Bitmap bitmap = bitmapResult.bitmap();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        lastImageCache = ReceiptScanImageCache.getInstance().addImage(
                screen.getContext().getApplicationContext(), jpeg.toByteArray(), jpegCompressionLevel, 0);
        lastWidthCache = bitmap.getWidth();
        lastHeightCache = bitmap.getHeight();
        ReceiptScanImageCache.getInstance().setLastWidth(lastWidthCache);
        ReceiptScanImageCache.getInstance().setLastHeight(lastHeightCache);
        screen.setPreviewImage(bitmap);
        setState(CameraState.STATE_PREVIEW);
    }

    /** Hands the picture the user kept to the recognizer. */
    public void confirmPendingPicture() {
        if (pendingPicture != null) {
            recognizerView.confirmPicture(pendingPicture);
            pendingPicture = null;
        }
    }

    /** No more pictures: the recognizer finishes and reports its results to the screen. */
    public void finishCapture() {
        recognizerView.finishedScanning();
    }

    @Override
    public void reTake() {
        pendingPicture = null;
        if (lastImageCache != null) {
            ReceiptScanImageCache.getInstance().deleteImage(receiptScanScreenFragment.get().getContext().getApplicationContext(), lastImageCache);
            lastImageCache = null;
        }
        if (previousState == CameraState.STATE_READY) {
            setState(CameraState.STATE_READY);
        } else {
            --scanCount;
            setState(CameraState.STATE_TAKE_ANOTHER);
        }
    }

    @Override
    public void addSection() {
        if (scanCount >= maxScanCount) {
            receiptScanScreenFragment.get().imageCountThresholdHit();
        } else {
            confirmPendingPicture();
            setState(CameraState.STATE_TAKE_ANOTHER);
        }
    }

    @Override
    protected boolean canCancel() {
        return currentState == CameraState.STATE_READY;
    }
}
