/*
 * Saves bitmaps as compressed image files in the app's own storage, builds frame file names, and
 * deletes saved frames whose names contain a given id. capture writes to an internal or external
 * app-specific folder, and FrameCharacteristics sets the folder, format and quality. internal
 * always writes a quality-100 JPEG into the internal remote capture folder, and deleteFilesById
 * scans that same folder. Matching on delete is a plain substring test on file names, so any name
 * built by fileName that contains the id is removed. Every member is static, and the class cannot
 * be instantiated.
 */
package com.microblink.internal;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.microblink.FrameCharacteristics;
import com.microblink.core.Timberland;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import okio.BufferedSink;
import okio.Okio;

public final class FrameUtils {

  public static final String CAPTURED = "captured";

  public static final String DIRECT = "direct";

  /**
   * Relative path, resolved under getFilesDir or getExternalFilesDir depending on the caller.
   */
  public static final String CAPTURED_DIRECTORY = "/microblink/captured";
  /**
   * Resolved under getFilesDir by internalRemoteCaptureDirectory and deleteFilesById; frames
   * written by internal land here.
   */
  private static final String CATPURED_INTERNAL_DIRECTORY = "/microblink/internal/captured";
  private static final String CATPURED_INTERNAL_RETRY_DIRECTORY = "/microblink/internal/retry";

  private FrameUtils() {
    // Throwing here, instead of only being private, also stops reflective instantiation.
    throw new InstantiationError("constructor can't be called!");
  }

  @Nullable public static File capture(@NonNull final Context context, @NonNull final String fileName, @NonNull final String capturedDirectory, @NonNull final Bitmap bitmap, @NonNull final FrameCharacteristics characteristics) throws IOException {
    // Internal storage is the default; the external app-specific folder replaces it only when the
    // characteristics ask for it.
    File directory = new File(context.getFilesDir(), capturedDirectory);
    if (characteristics.externalStorage()) {
      directory = context.getExternalFilesDir(capturedDirectory);
    }
    // getExternalFilesDir returns null when shared storage is unavailable, so nothing is written
    // and the caller gets null.
    if (null == directory) {
      return null;
    }
    // The mkdirs result is ignored; if the folder can't be created, opening the sink below fails
    // with an IOException.
    directory.mkdirs();
    if (characteristics.externalStorage()) {
      // A .nomedia entry is the Android convention for keeping media scanners from listing a
      // folder's images; it is only added for external storage.
      new File(directory.getAbsolutePath(), ".nomedia").mkdir();
    }
    final File file = new File(directory.getAbsolutePath(), fileName);
    // Okio.sink opens the file without append, so an existing file with the same name is
    // overwritten.
    final BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
    try {
      bitmap.compress(characteristics.compressFormat(), characteristics.compressionQuality(), bufferedSink.outputStream());
      bufferedSink.flush();
    } finally {
      // Closing in finally releases the file handle even when compress or flush throws; the
      // exception still reaches the caller.
      bufferedSink.close();
    }
    // A file is returned only if a regular file exists after writing; otherwise the result is
    // null.
    return file.isFile() && file.exists() ? file : null;
  }

  @NonNull public static File externalCaptureDirectory(@NonNull final Context context) {
    return context.getExternalFilesDir(CAPTURED_DIRECTORY);
  }

  @NonNull public static String fileName(@NonNull final String leadingName, @NonNull final String requestId, @NonNull final String extension, final int width, final int height, final int number) {
    // The extension follows height with no separator, so it must carry its own dot. Example:
    // ("frame", "abc", ".jpg", 720, 1280, 2) gives "frame_abc_<nanoTime>_2_720_1280.jpg". nanoTime
    // keeps repeated calls with identical arguments from colliding, and Locale.US keeps the digits
    // ASCII.
    return String.format(Locale.US, "%s_%s_%s_%s_%s_%s%s", leadingName, requestId, System.nanoTime(), number, width, height, extension);
  }

  /**
   * Unlike capture, this ignores FrameCharacteristics and always writes into
   * internalRemoteCaptureDirectory, which deleteFilesById later scans.
   */
  @Nullable public static File internal(@NonNull final Context context, @NonNull final String fileName, @NonNull final Bitmap bitmap) throws IOException {
    final File directory = FrameUtils.internalRemoteCaptureDirectory(context);
    directory.mkdirs();
    final File file = new File(directory.getAbsolutePath(), fileName);
    final BufferedSink bufferedSink = Okio.buffer(Okio.sink(file));
    try {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedSink.outputStream());
      bufferedSink.flush();
    } finally {
      bufferedSink.close();
    }
    Timberland.d("Writing frame: " + file.getAbsolutePath() + " to disk");
    return file.isFile() && file.exists() ? file : null;
  }

  @NonNull public static File internalCaptureDirectory(@NonNull final Context context) {
    return new File(context.getFilesDir(), CAPTURED_DIRECTORY);
  }

  @NonNull public static File internalRemoteCaptureDirectory(@NonNull final Context context) {
    return new File(context.getFilesDir(), CATPURED_INTERNAL_DIRECTORY );
  }

  @NonNull public static File retryDirectory(@NonNull final Context context) {
    return new File(context.getFilesDir(), CATPURED_INTERNAL_RETRY_DIRECTORY);
  }


  /**
   * Removes every file in the internal remote capture folder whose name contains blinksumId
   * anywhere, not only in the request-id position.
   */
  public static void deleteFilesById(@NonNull final Context context, @NonNull String blinksumId) {
    Timberland.d("Delete Frames containing id: " + blinksumId);
    final File[] frames = new File(context.getFilesDir(), CATPURED_INTERNAL_DIRECTORY).listFiles((directory, fileName) -> {
      Timberland.d("Check frame: " + fileName + " in " + directory.getAbsolutePath());
      if (fileName.contains(blinksumId)) {
        return true;
      } else {
        return false;
      }
    });
    // listFiles returns null when the folder doesn't exist, so a missing folder is treated like
    // finding no matches.
    if (null == frames || frames.length <= 0) {
      Timberland.d("No frames found with id: " + blinksumId);
      return;
    }
    for (final File frame: frames) {
      if (null == frame) {
        continue;
      }
      // A failed delete is only logged; the loop goes on with the remaining frames.
      final boolean result = frame.delete();
      Timberland.d("Frame " + frame.getName() + " deleted: " + result);
    }
  }
}
