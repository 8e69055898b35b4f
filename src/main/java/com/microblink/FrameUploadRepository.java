/*
 * Writes captured camera frames to files on the io executor and uploads them, keeping failed
 * uploads in a retry directory for later attempts. capture, direct and writeToInternal each encode
 * a bitmap into a file through FrameUtils and return a Task for that file. upload sends a given
 * list of files and deletes each original once its status arrives, copying failures into the retry
 * directory first. retry later regroups those copies by the name prefix before the first
 * underscore and sends them again, deleting each one only after a successful status. Both upload
 * paths return null while the SDK reports the network as offline.
 */
package com.microblink;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;


import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.ExecutorSupplier;
import com.microblink.core.internal.IOUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.internal.BitmapUtils;
import com.microblink.internal.FrameDescriptor;
import com.microblink.internal.FrameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

final class FrameUploadRepository {

    /**
     * JPEG settings used only to name internal copies and retry copies, independent of the
     * characteristics in the caller's ScanOptions.
     */
    private final FrameCharacteristics internalCharacterisitcs = FrameCharacteristics.newBuilder()
            .compressFormat(Bitmap.CompressFormat.JPEG)
            .build();

    @NonNull
    private final Context context;

    public FrameUploadRepository(@NonNull Context context) {
        // Keeps the application context rather than the one passed in, so the repository does not
        // hold a shorter-lived context such as an activity; a null context throws
        // NullPointerException here.
        this.context = Objects.requireNonNull(context).getApplicationContext();
    }

    /**
     * Groups the retry directory's files by the text before the first underscore in each name,
     * e.g. "abc_1.jpg" and "abc_2.jpg" both go under "abc"; returns an empty map, never null, when
     * nothing is listed.
     */
    private Map<String, List<File>> filesToRetry() {
        final Map<String, List<File>> map = new HashMap<>();

        final File retryDirectory = FrameUtils.retryDirectory(context);
        // listFiles returns null for a missing or unreadable directory, which the check below
        // treats like an empty one.
        final File[] files = retryDirectory.listFiles();

        if (files != null && files.length > 0) {
            for (File file : files) {
                final String[] tokens = file.getName().split("_");
                // A name starting with an underscore gives an empty first token, and the next
                // check skips that file.
                final String sessionId = tokens[0];

                if (!StringUtils.isNullOrEmpty(sessionId)) {
                    if (map.containsKey(sessionId)) {
                        final List<File> tempFiles = map.get(sessionId);
                        if (tempFiles != null) {
                            tempFiles.add(file);
                        }
                    } else {
                        map.put(sessionId, CollectionUtils.newArrayList(file));
                    }
                }
            }
        }

        return map;
    }

    /**
     * Non blocking implementation.
     *
     * @param options   current scan options
     * @param bitmap    actual captured frame
     * @param sessionId scanning session id
     * @param index     order index of frame in session
     * @return Task<File> if captured, null otherwise.
     */
    @androidx.annotation.Nullable
    public Task<File> capture(@NonNull ScanOptions options, @NonNull Bitmap bitmap,
            @NonNull String sessionId,
            int index) {
        // The outer try turns failures while scheduling the work, e.g. an executor refusing it,
        // into a null return; failures inside the work give a task whose result is null.
        try {
            return Tasks.call(ExecutorSupplier.getInstance().io(), () -> {
                try {
                    final FrameCharacteristics characteristics = options.frameCharacteristics();
                    // The name combines the session id, the "captured" tag, the extension of the
                    // configured format, the bitmap's size and the frame's index in the session.
                    String fileName = FrameUtils.fileName(
                            sessionId, "captured", characteristics.toExtension(),
                            bitmap.getWidth(), bitmap.getHeight(), index);

                    return FrameUtils.capture(context,
                            fileName, "/microblink/captured", bitmap,
                            characteristics);
                } catch (Exception | Error error) {
                    // Catching Error as well as Exception means even an OutOfMemoryError while
                    // encoding is logged and yields a null file instead of failing the task.
                    Timberland.e(error);
                }
                return null;
            });
        } catch (Exception exception) {
            Timberland.e(exception);
        }
        return null;
    }

    public void clearInternalImagesForSession(@NonNull String sessionId) {
        FrameUtils.deleteFilesById(context, sessionId);
    }

    /**
     * Unlike capture, the name comes from the descriptor and the bitmap goes through
     * BitmapUtils.copy before encoding; exceptions while encoding are logged and give a null file,
     * and a failed task is logged by the failure listener.
     */
    @NonNull
    public Task<File> direct(@NonNull ScanOptions options, @NonNull Bitmap bitmap,
            @NonNull FrameDescriptor descriptor)
    {
        return Tasks.call(ExecutorSupplier.getInstance().io(), () -> {
            try {
                final FrameCharacteristics characteristics = options.frameCharacteristics();
                final String fileName = descriptor.fileName(characteristics);

                return FrameUtils.capture(context,
                        fileName, "/microblink/captured", BitmapUtils.copy(bitmap, false),
                        characteristics);
            } catch (Exception exception) {
                Timberland.e(exception);
            }

            return null;
        }).addOnFailureListener(Timberland::e);
    }

    /**
     * Returns null when offline, when the retry directory holds nothing, or when gathering fails;
     * otherwise one task per scheduled file, which is an empty list if no file gives a usable
     * descriptor.
     */
    @androidx.annotation.Nullable
    public List<Task<FrameUploadStatus>> retry() {
        if (BlinkReceiptSdk.networkOffline()) {
            Timberland.w("Network is offline!");
            return null;
        }

        try {
            final Map<String, List<File>> map = filesToRetry();
            if (!CollectionUtils.isNullOrEmpty(map)) {
                final Executor executor = ExecutorSupplier.getInstance().io();
                final List<Task<FrameUploadStatus>> tasks = new ArrayList<>();

                for (Map.Entry<String, List<File>> entry : map.entrySet()) {
                    final List<File> sessionFiles = entry.getValue();

                    if (!CollectionUtils.isNullOrEmpty(sessionFiles)) {
                        final String sessionId = entry.getKey();
                        // The FileMapper's output, not the raw directory listing, decides which of
                        // the session's files are uploaded.
                        final FileMapper mapper = new FileMapper(sessionId);
                        final List<File> files = mapper.transform(
                                sessionFiles.toArray(new File[sessionFiles.size()]));

                        if (!CollectionUtils.isNullOrEmpty(files)) {
                            for (File file : files) {
                                try {
                                    final FrameDescriptor descriptor = FrameDescriptor.parse(file);

                                    // Files with no parsable descriptor or with index -1 are left
                                    // in place, so every later call sees them again.
                                    if (descriptor != null && descriptor.index() != -1) {
                                        final FrameUploadCallable uploadCallable =
                                                new FrameUploadCallable(
                                                        new FrameUpload(file, descriptor));
                                        final Task<FrameUploadStatus> task =
                                                Tasks.call(executor, uploadCallable)
                                                        .addOnFailureListener(Timberland::e)
                                                        .continueWith(inner -> {
                                                            // When the upload task itself failed, getResult
                                                            // throws; the exception is logged and the
                                                            // continuation yields null, leaving the file for the
                                                            // next retry.
                                                            try {
                                                                final FrameUploadStatus status =
                                                                        inner.getResult();

                                                                if (status != null) {
                                                                    final File result =
                                                                            status.data().file();

                                                                    // Only a successful status removes the retry copy;
                                                                    // an unsuccessful or null status keeps it for the
                                                                    // next call.
                                                                    if (status.successful()) {
                                                                        result.delete();
                                                                    }
                                                                }

                                                                return status;
                                                            } catch (Exception exception) {
                                                                Timberland.e(exception);
                                                            }
                                                            return null;
                                                        });

                                        tasks.add(task);
                                    }
                                } catch (Exception exception) {
                                    // A failure for one file is logged and the loop goes on to the
                                    // next file.
                                    Timberland.e(exception);
                                }
                            }
                        }
                    }
                }

                return tasks;
            }
        } catch (Exception exception) {
            Timberland.e(exception);
        }

        return null;
    }

    /**
     * Returns null when offline or when the list is null or empty; otherwise one task per file
     * whose descriptor parses, in list order.
     */
    @androidx.annotation.Nullable
    public List<Task<FrameUploadStatus>> upload(@NonNull List<File> files) {
        if (BlinkReceiptSdk.networkOffline()) {
            Timberland.w("Network is offline!");
            return null;
        }

        List<Task<FrameUploadStatus>> tasks = null;

        try {
            if (!CollectionUtils.isNullOrEmpty(files)) {
                tasks = new ArrayList<>();
                final Executor executor = ExecutorSupplier.getInstance().io();

                for (int i = 0; i < files.size(); i++) {
                    try {
                        final File file = files.get(i);
                        final FrameDescriptor descriptor = FrameDescriptor.parse(file);

                        if (descriptor != null) {
                            // The position in the list becomes the frame index, overriding the
                            // parsed one, e.g. the third file is sent as index 2.
                            descriptor.index(i);
                            final FrameUploadCallable uploadCallable =
                                    new FrameUploadCallable(
                                            new FrameUpload(file, descriptor));
                            final Task<FrameUploadStatus> task =
                                    Tasks.call(executor, uploadCallable)
                                            .addOnFailureListener(Timberland::e)
                                            .continueWith(inner -> {
                                                try {
                                                    final FrameUploadStatus status
                                                            = inner.getResult();

                                                    if (status != null) {
                                                        final File result = status.data().file();

                                                        // An unsuccessful status copies the file into the
                                                        // retry directory under its JPEG-style descriptor
                                                        // name, and mkdirs first ensures that directory
                                                        // exists for the copy.
                                                        if (!status.successful()) {
                                                            final File retryDirectory =
                                                                    FrameUtils.retryDirectory(context);
                                                            retryDirectory.mkdirs();

                                                            IOUtils.copy(result, new File(
                                                                    retryDirectory.getAbsolutePath(),
                                                                    descriptor.fileName(
                                                                            internalCharacterisitcs)));
                                                        }

                                                        // The original is deleted whether or not the upload
                                                        // succeeded, so after a failure the retry copy is
                                                        // the only one left.
                                                        result.delete();
                                                    }

                                                    return status;
                                                } catch (Exception exception) {
                                                    Timberland.e(exception);
                                                }
                                                return null;
                                            });

                            tasks.add(task);
                        } else {
                            // A file whose descriptor cannot be parsed is deleted instead of
                            // uploaded.
                            file.delete();
                        }
                    } catch (Exception exception) {
                        Timberland.e(exception);
                    }
                }
            }
        } catch (Exception exception) {
            Timberland.e(exception);
        }

        return tasks;
    }

    /**
     * Names the file from the descriptor with the JPEG characteristics and writes it through
     * FrameUtils.internal; encoding failures are logged and give a task with a null result.
     */
    @androidx.annotation.Nullable
    public Task<File> writeToInternal(@NonNull Bitmap bitmap, @NonNull FrameDescriptor descriptor) {
        return writeToInternal(bitmap, descriptor.fileName(internalCharacterisitcs));
    }

    @NonNull
    private Task<File> writeToInternal(@NonNull Bitmap bitmap, @NonNull String fileName) {
        return Tasks.call(ExecutorSupplier.getInstance().io(), () -> {
            try {
                return FrameUtils.internal(context, fileName, bitmap);
            } catch (Exception exception) {
                Timberland.e(exception);
            }
            return null;
        }).addOnFailureListener(Timberland::e);
    }
}
