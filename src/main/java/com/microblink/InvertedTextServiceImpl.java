/*
 * Runs a batch of image files through either a remote "Linux" service or an OCR recognizer, one
 * task per file on the caller's executor, and returns the results as a map keyed by each file's
 * position. Both methods work the same way. Missing files are dropped first, per-file tasks go
 * into a LinkedHashMap, `Tasks.whenAllComplete` waits for all of them, and the results are copied
 * into a LinkedHashMap so the keys stay in ascending index order. Results and errors reach the
 * caller only through a TaskCompletionSource, so setup or collection exceptions fail the returned
 * task instead of being thrown.
 */
package com.microblink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.Timberland;
import com.microblink.core.internal.CollectionUtils;
import com.microblink.core.internal.IOUtils;
import com.microblink.internal.Sdk;
import com.microblink.internal.services.linux.LinuxResponse;
import com.microblink.internal.services.linux.LinuxService;
import com.microblink.internal.services.linux.LinuxServiceImpl;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;

final class InvertedTextServiceImpl implements InvertedTextService {

    @NonNull
    private final Context context;
    @NonNull
    private final Sdk sdk;
    @NonNull
    private final LinuxService linuxService;

    /**
     * The application context is kept so the service does not hold an Activity, and one
     * LinuxServiceImpl is built here and shared by every call and every per-file task.
     */
    public InvertedTextServiceImpl(@NonNull Context context, @NonNull Sdk sdk) {
        this.sdk = Objects.requireNonNull(sdk);
        this.context = Objects.requireNonNull(context).getApplicationContext();
        linuxService = new LinuxServiceImpl(this.context, sdk);
    }

    @NonNull
    @Override
    public Task<Map<Integer, LinuxResponse>> checkLinuxForMissingDateTotal(@NonNull Executor executor, @NonNull List<File> bitmapFile, @Nullable String apiKey, @NonNull String userAgent, int serverRotation) {
        TaskCompletionSource<Map<Integer, LinuxResponse>> tcs = new TaskCompletionSource<>();
        try {
            // Indexes used as map keys refer to this filtered list, not the caller's list: for
            // files [a, missing, c], c gets key 1.
            final List<File> filesThatExist = IOUtils.filterFilesThatDontExist(bitmapFile);
            if (CollectionUtils.isNullOrEmpty(filesThatExist)) {
                tcs.setException(new IllegalStateException("Bitmaps couldn't be found on disk!"));
                return tcs.getTask();
            }

            final Map<Integer, Task<LinuxResponse>> tasksLinux = new LinkedHashMap<>();
            for (int itemIndex = 0; itemIndex < filesThatExist.size(); itemIndex++) {
                // Each file becomes its own task on the supplied executor, so files may be
                // processed in parallel and finish in any order; the map keeps their submission
                // order.
                final Task<LinuxResponse> linuxResponseTask = Tasks.call(executor, new InvertedTextLinuxCallable(context, linuxService, filesThatExist.get(itemIndex), apiKey, userAgent, itemIndex, serverRotation));
                tasksLinux.put(itemIndex, linuxResponseTask);
            }

            // whenAllComplete succeeds once every task has finished, whether or not each one
            // succeeded, so the success listener below also runs after individual failures.
            final Task<List<Task<?>>> loadAllTask = Tasks.whenAllComplete(tasksLinux.values());
            loadAllTask
                    .addOnSuccessListener(results -> {
                        try {
                            Map<Integer, LinuxResponse> callResult = new LinkedHashMap<>();

                            for (Map.Entry<Integer, Task<LinuxResponse>> entry : tasksLinux.entrySet()) {
                                Task<LinuxResponse> task = entry.getValue();
                                if (task == null) {
                                    continue;
                                }

                                // getResult throws for a task that failed, and the catch below
                                // then fails the whole batch; a null response is replaced with
                                // LinuxService.EMPTY so every key has a value.
                                LinuxResponse value = task.getResult();
                                callResult.put(entry.getKey(), value != null ? value : LinuxService.EMPTY);
                            }

                            tcs.setResult(callResult);

                        } catch (Exception e) {
                            Timberland.e(e);
                            tcs.setException(e);
                        }
                    })
                    .addOnFailureListener(failure -> {
                        try {
                            Timberland.e(failure);
                            tcs.setException(failure);
                        } catch (Exception e) {
                            Timberland.e(failure);
                            tcs.setException(e);
                        }
                    });

        } catch (Exception e) {
            Timberland.e(e);
            tcs.setException(e);
        }

        return tcs.getTask();
    }

    @NonNull
    @Override
    public Task<Map<Integer, OcrResult>> checkOcrForMissingDateTotal(@NonNull Executor executor, @NonNull List<File> bitmapFile, @Nullable String country, @NonNull String locale, int zone, int ocrTimeoutSeconds, boolean postValidate) {
        TaskCompletionSource<Map<Integer, OcrResult>> tcs = new TaskCompletionSource<>();

        // A null country defaults to "US" before it is handed to each OCR task.
        final String toCountry = country == null ? "US" : country;

        try {
            final List<File> filesThatExist = IOUtils.filterFilesThatDontExist(bitmapFile);
            if (CollectionUtils.isNullOrEmpty(filesThatExist)) {
                tcs.setException(new IllegalStateException("Bitmaps couldn't be found on disk!"));
                return tcs.getTask();
            }

            final Map<Integer, Task<OcrResult>> tasksOcr = new LinkedHashMap<>();
            // One recognizer is created per batch and shared by all its tasks; the factory
            // receives 1 when on-device OCR is enabled and 0 otherwise.
            final OcrRecognizer ocrRecognizer = OcrRecognizerFactory.create(context, sdk, BlinkReceiptSdk.onDeviceOcr() ? 1 : 0);

            for (int itemIndex = 0; itemIndex < filesThatExist.size(); itemIndex++) {
                final Task<OcrResult> ocrResultTask = Tasks.call(executor, new InvertedTextOcrCallable(ocrRecognizer, filesThatExist.get(itemIndex), toCountry, locale, itemIndex, zone, ocrTimeoutSeconds, postValidate));
                tasksOcr.put(itemIndex, ocrResultTask);
            }

            final Task<List<Task<?>>> loadAllTask = Tasks.whenAllComplete(tasksOcr.values());
            loadAllTask
                    .addOnSuccessListener(results -> {
                        try {
                            Map<Integer, OcrResult> callResult = new LinkedHashMap<>();

                            for (Map.Entry<Integer, Task<OcrResult>> entry : tasksOcr.entrySet()) {
                                Task<OcrResult> task = entry.getValue();
                                if (task == null) {
                                    continue;
                                }

                                OcrResult value = task.getResult();
                                // As with the Linux path, a failed task's getResult throws and
                                // fails the batch, while a null result becomes an empty OcrResult.
                                callResult.put(entry.getKey(), value != null ? value : new OcrResult());
                            }

                            tcs.setResult(callResult);

                        } catch (Exception e) {
                            Timberland.e(e);
                            tcs.setException(e);
                        }
                    })
                    .addOnFailureListener(failure -> {
                        try {
                            Timberland.e(failure);
                            tcs.setException(failure);
                        } catch (Exception e) {
                            Timberland.e(failure);
                            tcs.setException(e);
                        }
                    });

        } catch (Exception e) {
            Timberland.e(e);
            tcs.setException(e);
        }

        return tcs.getTask();
    }
}
