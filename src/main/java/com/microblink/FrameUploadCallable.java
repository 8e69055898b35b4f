/*
 * Uploads one frame as a multipart request and reports the outcome as a FrameUploadStatus instead
 * of throwing. It reads the file and metadata from the FrameUpload, gets the service from the
 * shared ServiceGenerator, runs the call synchronously, and maps a success body, an error body or
 * any exception to a status.
 */
package com.microblink;

import androidx.annotation.NonNull;


import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.microblink.internal.services.receipt.ReceiptRemoteService;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

final class FrameUploadCallable implements Callable<FrameUploadStatus> {

    @NonNull
    private final FrameUpload data;

    public FrameUploadCallable(@NonNull FrameUpload data) {
        this.data = data;
    }

    @Override
    @NonNull
    @androidx.annotation.WorkerThread
    public FrameUploadStatus call() {
        try {

            final File file = data.file();
            final MediaType type = ServiceUtils.MULTI_MEDIA_TYPE;
            // The image goes under the form field receipt_images[image], keeping the file's own
            // name.
            final MultipartBody.Part part = MultipartBody.Part.createFormData(
                    "receipt_images[image]",
                    file.getName(),
                    RequestBody.create(file, type)
            );

            // A null or empty id is sent as an empty string part.
            String id = data.id();

            final ReceiptRemoteService service =
                    ServiceGenerator.getInstance().createService(ReceiptRemoteService.class);

            // upload the frame to the receipt_images endpoint, sending its blur score along
            final Call<String> call = service.images(
                    "https://licensing-local.receipts.example/api/receipt_images",
                    part,
                    RequestBody.create(Integer.toString(data.index() + 1), type),
                    RequestBody.create(Float.toString(0f), type),
                    RequestBody.create(StringUtils.isNullOrEmpty(id) ? "" : id, type),
                    RequestBody.create(Float.toString(data.blurScore()), type),
                    RequestBody.create(Boolean.toString(data.isBlurry()), type),
                    RequestBody.create(Boolean.toString(data.notReceipt()), type),
                    RequestBody.create(Boolean.toString(data.isScreen()), type)
            );

            // execute() blocks the calling thread until the reply arrives, so call() must run off
            // the main thread.
            Response<String> uploadResponse = call.execute();

            if (uploadResponse.isSuccessful()) {
                // A successful reply with no body still counts as success, with an empty string in
                // place of the body.
                final String encodedId = uploadResponse.body();
                return new FrameUploadStatus(data, true,
                        encodedId != null ? encodedId : "");
            } else {
                // On an unsuccessful reply the message comes from the error body and the status is
                // marked failed.
                final String errorMessage = ServiceUtils.errorMessage(uploadResponse.errorBody());
                return new FrameUploadStatus(data, false, errorMessage);
            }

        } catch (Exception e) {
            // Any failure, such as an unreadable file or a network error, is logged and turned
            // into a failed status carrying the exception's text.
            Timberland.e(e);
            return new FrameUploadStatus(data, false, e.toString());
        }
    }
}
