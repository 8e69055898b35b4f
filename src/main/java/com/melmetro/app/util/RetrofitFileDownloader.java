package com.melmetro.app.util;

import android.content.Context;
import android.os.AsyncTask;

import com.melmetro.app.application.SKApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 *  Downloads files with Retrofit and saves them to the app's private files.
 */
public class RetrofitFileDownloader {

    public interface RetrofitFileDownloaderInterface {

        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl);

        @Streaming
        @GET
        Call<ResponseBody> downloadFileStreaming(@Url String fileUrl);

    }

    /**
     * Created lazily by getService; public, so a value assigned from outside replaces the built
     * service.
     */
    public static RetrofitFileDownloaderInterface service;

    public interface Callback {
        // Called when the file was saved completely.
        void onDownloadSuccess(String fileURL, String fileName);

        // Called when the download or saving failed.
        void onDownloadFailure(String fileURL, String fileName);
    }

    /**
     * Downloads the whole response before saving it. Meant for relatively small files.
     * @param fileUrl  the file to download
     * @param fileName the name of the saved file, passed back to the {@link Callback}
     * @param listener notified of the result, may be null
     */
    public static void downloadFile2(final String fileUrl, final String fileName, final Callback listener) {

        Call<ResponseBody> call = getService().downloadFile(fileUrl);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx response is reported through the same failure path with no Throwable.
                if(response.isSuccessful()) {
                    handleDownloadBody(fileUrl, response.body(), fileName, listener);
                }else {
                    onFailure(call, null);
                }
            }
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null) {
                    listener.onDownloadFailure(fileUrl, fileName);
                }
            }
        });
    }

    public static void handleDownloadBody(String fileUrl, ResponseBody responseBody, String fileName, Callback listener) {
        saveBodyAndNotify(fileUrl, responseBody, fileName, listener);
    }

    /**
     * Streams the response to the file in a background task. Meant for files that could be bigger.
     *
     * @param fileUrl   the file to download
     * @param fileName  the name of the saved file, passed back to the {@link Callback}
     * @param listener  notified of the result, may be null
     */
    public static void downloadFileStreaming2(final String fileUrl, final String fileName, final Callback listener) {
        Call<ResponseBody> call = getService().downloadFileStreaming(fileUrl);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (listener != null) {
                    listener.onDownloadFailure(fileUrl, fileName);
                }
            }
            @Override public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if(response.isSuccessful()) {
                    // Streaming bodies are read while saving, so the file write is moved off the
                    // main thread that Retrofit callbacks use on Android.
                    AsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, Void>() {
                        @Override protected Void doInBackground(Void... voids) {
                            handleDownloadBody(fileUrl, response.body(), fileName, listener);
                            return null;
                        }
                    }, new Void[0]);
                } else {
                    onFailure(call, null);
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls build only one service.
     */
    public static synchronized RetrofitFileDownloaderInterface getService() {
        if (service == null) {

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://localhost/") // Something needs to be here but won't be used.
                    .build();

            service = retrofit.create(RetrofitFileDownloaderInterface.class);
        }
        return service;
    }

    /**
     * Will write contents of {@code body} to {@code fileName}.
     * @param body the response to save
     * @param fileName the name of the file in the app's private files
     * @return True if writing was a success. False if otherwise.
     */
    public static boolean writeBodyToFile(ResponseBody body, String fileName) {
        boolean writingSuccessful = false;
        // contentLength is -1 when the server gives no length; the size check is then skipped.
        long contentLength = body.contentLength();
        try (InputStream inputStream = body.byteStream()) {
            try (OutputStream outputStream = SKApp.instance.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                byte[] fileReader = new byte[4096];

                long savedFileSize = 0;
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    savedFileSize += read;
                }
                outputStream.flush();
                // When a length is declared, a file counts as saved only when the byte count matches
                // it, so a truncated transfer is reported as a failure.
                writingSuccessful = contentLength == -1 || contentLength == savedFileSize;
            }
            return writingSuccessful;
        } catch (IOException e) {
            return false;
        } finally {
            // Runs after both the success path and an IOException, deleting any partial file so
            // callers never see half-written content.
            if (!writingSuccessful) {
                // Clean-up the file.
                File mediaFile = new File(SKApp.instance.getFilesDir(), fileName);
                if (mediaFile.exists()) {
                    try {
                        mediaFile.delete();
                    } catch (Exception ed) {

                    }
                }
            }
        }
    }

    public static void saveBodyAndNotify(String fileUrl, ResponseBody body, String fileName, Callback listener) {
        // Writes synchronously: on the Retrofit callback thread from downloadFile2 and on a
        // background task from downloadFileStreaming2.
        boolean writingSuccessful = writeBodyToFile(body, fileName);

        if (listener != null) {
            if (writingSuccessful) {
                listener.onDownloadSuccess(fileUrl, fileName);
            } else {
                listener.onDownloadFailure(fileUrl, fileName);
            }
        }
    }

}
