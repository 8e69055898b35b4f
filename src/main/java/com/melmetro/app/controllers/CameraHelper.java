/*
 * Runs one image flow at a time, ending in a crop and a callback with the cropped bytes. The
 * system camera writes a photo to a timestamped file in the app's external files dir, or a picked
 * gallery image is decoded and saved there as the file to crop. That file goes to the media
 * scanner, and the content Uri the scan reports is passed to a crop activity that writes to a
 * second timestamped file. Each external activity answers through onActivityResult on the
 * BaseActivity that started the flow, told apart by request codes 3 (camera), 22 (gallery) and 4
 * (crop). The crop output's bytes go to the caller's callback, and cleanup then deletes the temp
 * files and detaches the listeners.
 */
package com.melmetro.app.controllers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.permissions.PermissionsRequestController;
import com.melmetro.app.util.SKMediaScannerConnectionClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Drives a take-photo or pick-from-gallery flow, then a crop step, and hands the cropped bytes to
 * a callback. It holds one flow at a time; cleanup() resets every field of the flow so that the
 * next launch starts fresh.
 */
public class CameraHelper
    implements
        IActivityResultListener,
        MediaScannerConnection.MediaScannerConnectionClient
{
    /**
     * Keeps the constructor arguments so that fresh helpers can be made on demand; every helper it
     * creates gets the same scanner connection and scanner client objects.
     */
    public static class CameraHelperFactory
    {
        private Context context;
        private AppActivityManager appActivityManager;
        private ContentResolver contentResolver;
        private MediaScannerConnection mediaConnection;
        private SKMediaScannerConnectionClient mediaConnectionClient;

        public CameraHelperFactory(
                Context context,
                AppActivityManager activityManager,
                ContentResolver contentResolver,
                MediaScannerConnection mediaConnection,
                SKMediaScannerConnectionClient mediaConnectionClient)
        {
            this.context = context;
            this.appActivityManager = activityManager;
            this.contentResolver = contentResolver;
            this.mediaConnection = mediaConnection;
            this.mediaConnectionClient = mediaConnectionClient;
        }

        public CameraHelper createCameraHelper()
        {
            return new CameraHelper(
                    context,
                    appActivityManager,
                    contentResolver,
                    mediaConnection,
                    mediaConnectionClient);
        }
    }

    /**
     * photoCropped receives the contents of the crop output file, or null when that file cannot be
     * read or reading it throws.
     */
    public interface ICameraHelperCallback
    {
        void photoCropped(byte[] imageData);
    }

    /**
     * The crop size starts at 640 by 400 until setCropSize changes it.
     */
    public CameraHelper(
            Context context,
            AppActivityManager activityManager,
            ContentResolver resolver,
            MediaScannerConnection mediaScannerConnection,
            SKMediaScannerConnectionClient mediaClient)
    {
        appActivityManager = activityManager;
        contentResolver = resolver;
        mediaConnection = mediaScannerConnection;
        mediaConnectionClient = mediaClient;
        cropX = DEFAULT_CROP_WIDTH;
        cropY = DEFAULT_CROP_HEIGHT;

        // Temp files live in external storage; empty paths mark it as unavailable
        File filed = context.getExternalFilesDir(null);
        // The two paths are name prefixes, not files: a millisecond timestamp and ".jpg" are
        // appended for each file, so a capture at time 123 becomes "<dir>/melmetroImg123.jpg".
        // Empty values make isExternalDirectoryAvailable return false, which blocks both launch
        // methods.
        if (filed != null)
        {
            SD_CARD_TEMP_FILE = filed.getAbsolutePath() + File.separator +  "melmetroImg";
            SD_CARD_TEMP_CROP_FILE = filed.getAbsolutePath() + File.separator +  "melmetroCropImg";
        }
        else
        {
            SD_CARD_TEMP_FILE = "";
            SD_CARD_TEMP_CROP_FILE = "";
        }
    }

    /**
     *  "destroy" method
     *  release all members
     */
    public void destroy()
    {
        // Because cleanup deletes whatever temp files or scanned gallery row are still held, this
        // also ends a flow that is partway through.
        cleanup();
    }

    /**
     * Safe to call more than once, because each resource is null-checked and then nulled.
     */
    private void cleanup()
    {
        // The gallery row is deleted through currentActivity, so this step must run before
        // currentActivity is set to null further down.
        if (cameraCaptureGalleryUri != null)
        {
            currentActivity.
            getContentResolver().
            delete(cameraCaptureGalleryUri, null, null);
            cameraCaptureGalleryUri = null;
        }

        // Undoes the delegate and connect calls made in startCropIntent.
        mediaConnection.disconnect();
        mediaConnectionClient.setDelegate(null);

        if (cameraCaptureFile != null)
        {
            cameraCaptureFile.delete();
            cameraCaptureFile = null;
        }

        if (imageOutputFile != null)
        {
            imageOutputFile.delete();
            imageOutputFile = null;
        }

        if (imageToCropFile != null)
        {
            imageToCropFile.delete();
            imageToCropFile = null;
        }

        // Assumes the activity is a BaseActivity, the same cast both launch methods use when they
        // add the listener.
        if (currentActivity != null)
        {
            ((BaseActivity)currentActivity).removeActivityResultListener(this);
            currentActivity = null;
        }

        cameraCaptureProgress = null;

        callback = null;

        // Without this reset, a later gallery flow would record its scanned Uri in
        // onScanCompleted, and cleanup would then delete that gallery row.
        fromCameraCapture = false;
    }

    /**
     * Both values serve as the crop aspect ratio and as the output size in pixels, so 640 and 400
     * ask for a 16:10 crop scaled to 640x400. They take effect on the next crop intent that is
     * built.
     */
    public void setCropSize(int outX, int outY)
    {
        cropX = outX;
        cropY = outY;
    }

    /**
     * False only when the constructor found no external files dir and set both prefixes to empty
     * strings.
     */
    private boolean isExternalDirectoryAvailable()
    {
        return SD_CARD_TEMP_FILE != null && SD_CARD_TEMP_FILE.length() > 0 &&
                SD_CARD_TEMP_CROP_FILE != null && SD_CARD_TEMP_CROP_FILE.length() > 0;
    }

    /**
     * Returns false when there is no current activity or no external files dir; otherwise it
     * starts the camera with request code 3. When the camera permission is missing, it requests
     * it and returns false without starting the camera.
     */
    public boolean launchCameraScreen(ICameraHelperCallback cameraHelperCallback)
    {
        if (appActivityManager.getCurrentActivity() != null && isExternalDirectoryAvailable())
        {
            if (appActivityManager.getCurrentActivity() != null) {
                // Below API 23 a failed check does not stop the launch. From API 23 on, the method
                // asks for the permission and returns before any flow state is touched.
                if (!PermissionsRequestController.checkPermission(Manifest.permission.CAMERA, appActivityManager.getCurrentActivity())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermission();
                        return false;
                    }
                }
            }
            // Flow state is set only after the permission check passes, so a refused launch leaves
            // the helper as it was.
            callback = cameraHelperCallback;
            fromCameraCapture = true;

            currentActivity = appActivityManager.getCurrentActivity();

            ((BaseActivity) currentActivity).addActivityResultListener(this);

            long currentTime = System.currentTimeMillis();
            String cameraCaptureFilePath =
                    SD_CARD_TEMP_FILE + currentTime + SD_CARD_IMAGE_EXT;
            cameraCaptureFile = new File(cameraCaptureFilePath);

            // setPendingSession is called before each of the three external activity launches in
            // this class.
            appActivityManager.setPendingSession();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // With EXTRA_OUTPUT the camera writes the full image into cameraCaptureFile, which is
            // why handleCaptureResult ignores the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(cameraCaptureFile));

            currentActivity.startActivityForResult(intent, 3);

            return true;
        }

        return false;
    }

    /**
     * The answer to this request, sent with code 4, comes through the activity's permission-result
     * callback, not through onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (appActivityManager.getCurrentActivity() != null) {
                appActivityManager.getCurrentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
            }
        }
    }

    /**
     * Unlike the camera path, this checks no permission and leaves fromCameraCapture false, so the
     * Uri from scanning the saved pick is not kept for deletion.
     */
    public boolean launchPictureGallery(ICameraHelperCallback cameraHelperCallback)
    {
        if (appActivityManager.getCurrentActivity() != null && isExternalDirectoryAvailable())
        {
            callback = cameraHelperCallback;

            currentActivity = appActivityManager.getCurrentActivity();

            ((BaseActivity)currentActivity).addActivityResultListener(this);

            appActivityManager.setPendingSession();

            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            currentActivity.
            startActivityForResult(
                    Intent.createChooser(
                            intent,
                            currentActivity.getString(R.string.camera_helper_select_file_title)), 22);

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(
            BaseActivity baseActivity,
            int requestCode,
            int resultCode,
            Intent data)
    {
        // A result delivered for a different activity abandons the current flow. Unknown request
        // codes from the same activity are ignored, and the flow stays active.
        if (currentActivity == baseActivity)
        {
        	if (requestCode == 3)
            {
				handleCaptureResult(resultCode, data);
			}
        	else if (requestCode == 22)
            {
        		handleGalleryChooseResult(baseActivity, resultCode, data);
            }
        	else if (requestCode == 4)
            {
                handleCropResult(resultCode, data);
			}
        }
        else
        {
        	cleanup();
        }
    }

    private void handleCaptureResult(int resultCode, Intent data)
    {
        // The capture file becomes the crop source; on any other result cleanup deletes it.
        if (resultCode == Activity.RESULT_OK)
        {
        	startCropIntent(cameraCaptureFile);
        }
        else
        {
        	// Cancelled
        	cleanup();
        }
    }

    /**
     * Copies the picked content into a local file by decoding it to a Bitmap and writing it back
     * out, so the crop step always starts from a file. A missing Uri, an image that will not
     * decode or a stream that cannot be opened ends the flow through cleanup.
     */
    private void handleGalleryChooseResult(
            BaseActivity baseActivity,
            int resultCode,
            Intent data)
    {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
            {
                try
                {
                    inputStream = contentResolver.openInputStream(data.getData());

                	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                	if (bitmap == null)
                	{
                	    cleanup();
                	    return;
                	}
                	
                	long currentTime = System.currentTimeMillis();
                	String imageToCropFilePath =
                		SD_CARD_TEMP_CROP_FILE + currentTime + SD_CARD_IMAGE_EXT;
                	File cropFile = new File(imageToCropFilePath);

                    fileOutputStream = new FileOutputStream(cropFile);
                    // PNG is lossless, so the compressor ignores the quality argument 0.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, fileOutputStream);
                    
                    // startCropIntent stores cropFile as imageToCropFile, so cleanup deletes it
                    // later.
                    startCropIntent(cropFile);
                }
                catch (FileNotFoundException e)
                {
                    cleanup();
                }
            }
            else
            {
                cleanup();
            }
        }
        finally
        {
            /*
             * Close open streams
             */
            try
            {
                // Runs on every exit, including the early return after a failed decode; errors
                // while closing are swallowed.
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (fileOutputStream != null)
                {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }
            }
            catch (IOException e2)
            {
            }
        }
    }

    /**
     * Stores the source file so that onMediaScannerConnected can scan it and cleanup can delete
     * it, and reserves the output file the crop activity will write. setDelegate(this) and
     * connect() below hand control to the scanner callbacks, which launch the crop.
     */
    private void startCropIntent(File imageToCropFile)
    {
        if (imageToCropFile == null)
        {
            // Nothing to crop
            cleanup();
        }
        else
        {
            this.imageToCropFile = imageToCropFile;

            // In the gallery flow the source and the output share the crop prefix and differ only
            // in their timestamps.
            long currentTime = System.currentTimeMillis();
            String imageOutputFilePath =
                    SD_CARD_TEMP_CROP_FILE + currentTime + SD_CARD_IMAGE_EXT;
            imageOutputFile = new File(imageOutputFilePath);

            if (this.imageToCropFile.canRead())
            {
                /*
                 * First scan media so that image can be accessed by crop
                 * intent using content uri. Crop intent seems to need content
                 * uri instead of plain file location
                 */
                mediaConnectionClient.setDelegate(this);
                // The dialog below is indeterminate and cannot be cancelled; onScanCompleted
                // dismisses it once the crop is launched.
                mediaConnection.connect();

                // show progress dialog
                cameraCaptureProgress =
                        ProgressDialog.show(
                                currentActivity,
                                currentActivity.getString(R.string.camera_handler_saving_photo_title),
                                currentActivity.getString(R.string.camera_handler_saving_photo_please_crop), true, false);
            }
            else
            {
                cleanup();
            }
        }
    }

    /**
     * The callback runs before cleanup because cleanup deletes imageOutputFile. A cancelled crop
     * just ends the flow.
     */
    private void handleCropResult(int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
        	callback.photoCropped(handleCroppedImage(data));
        }

        cleanup();
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Returns null when the
     * output file is unreadable, or when opening or reading it throws, after logging the error.
     */
    private byte[] handleCroppedImage(Intent data)
    {
        if (imageOutputFile.canRead())
        {
            try
            {
            	FileInputStream fileInputStream = new FileInputStream(imageOutputFile);

                int fileSize = fileInputStream.available();

                byte[] imageData = new byte[fileSize];

                fileInputStream.read(imageData);

                fileInputStream.close();

                return imageData;
            }
            catch (FileNotFoundException e)
            {
                Log.e(CameraHelper.class.getName(),
                		"FileNotFoundException reading photo: " + e.getMessage());
            }
            catch (IOException e)
            {
                Log.e(CameraHelper.class.getName(),
                        "IOException reading photo: " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * A null MIME type lets the scanner infer the type from the file extension.
     */
    @Override
    public void onMediaScannerConnected()
    {
        mediaConnection.scanFile(
        		imageToCropFile.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri)
    {
    	// Only the camera flow keeps the Uri, so that cleanup removes the gallery row the scan
    	// created for the temporary capture.
    	if (fromCameraCapture)
		{
			cameraCaptureGalleryUri = uri;
		}

		// Asks for a crop with a cropX by cropY aspect and output size, scaled, written as JPEG
		// straight to imageOutputFile, and reported back under request code 4.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", cropX);
		intent.putExtra("aspectY", cropY);
		intent.putExtra("outputX", cropX);
		intent.putExtra("outputY", cropY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(imageOutputFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG
				.toString());

        appActivityManager.setPendingSession();

		currentActivity.startActivityForResult(intent,
				4);

        // Dismissed only after the crop activity is launched, so the dialog covers the whole wait
        // for the scan.
        if (cameraCaptureProgress != null)
        {
        	cameraCaptureProgress.dismiss();
            cameraCaptureProgress = null;
        }
    }

    private ContentResolver contentResolver;

    private Activity currentActivity;

    // store the file to crop from internal or creating in external repository
    private File imageToCropFile;
    // cropped image output
    private File imageOutputFile;

    /**
     * The content Uri from scanning a camera capture; it stays null in the gallery flow.
     */
    private Uri cameraCaptureGalleryUri;
    private File cameraCaptureFile;
    private boolean fromCameraCapture;
    /**
     * Shown while the scan runs; null when no dialog is up.
     */
    private ProgressDialog cameraCaptureProgress;

    private static final String SD_CARD_IMAGE_EXT = ".jpg";
    /**
     * Set once in the constructor; empty when there is no external files dir.
     */
    private final String SD_CARD_TEMP_FILE;
    private final String SD_CARD_TEMP_CROP_FILE;

    private static final int DEFAULT_CROP_WIDTH = 640;
    private static final int DEFAULT_CROP_HEIGHT = 400;

    private ICameraHelperCallback callback;

    private int cropX;
    private int cropY;

    private AppActivityManager appActivityManager;
    private MediaScannerConnection mediaConnection;
    private SKMediaScannerConnectionClient mediaConnectionClient;
}
