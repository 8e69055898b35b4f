package com.microblink.core.internal;

import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.util.AtomicFile;

import com.microblink.core.Timberland;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * Utility class for input/output operations.
 */
public final class IOUtils {

    public IOUtils() {
        // Throws so that the static-only helper is never instantiated.
        throw new InstantiationError("IOUtils constructor can't be called!");
    }

    public static final String FILE_NAME_DELIMETER = "_";

    /**
     * Matches the last dot and what follows it, but not a dot at the very start, so ".hidden"
     * keeps its name while "a.tar.gz" becomes "a.tar".
     */
    public static final Pattern EXTENSION_PATTERN = Pattern.compile("(?<=.)\\.[^.]+$");

    /**
     * Check if file contains provided string in the path.
     *
     * @param file
     *      file that will be checked for provided string.
     * @param pathPart
     *      string that is being checked is file path contains it,
     *      for instance, "images/document.jpg" file should contain "images".
     *
     * @return
     *      <code>true</code> if file path contains provided string, or
     *      <code>false</code> if not or if error occurs during
     *      check.
     */
    public static boolean contains(@NonNull final File file,
                                   @NonNull final String pathPart) {
        // Only regular files count; a directory path that contains the text still gives false.
        return exists(file) && file.getAbsolutePath().contains(pathPart);
    }

    /**
     * Check if file provided in parameters really exists.
     *
     * @param file
     *      file that will be checked for existence.
     *
     * @return
     *      <code>true</code> if file exists or <code>false</code> if not or if error occurs during
     *      check.
     */
    public static boolean exists(@NonNull final File file) {
        try {
            return file.isFile() && file.exists();
        } catch (final Exception e) {
            Timberland.e(e);
        }
        return false;
    }

    /**
     * Try to read entry contents as string.<br>
     * No need to pass {@link InputStream} closing, this is done within {@link BufferedSource} methods.
     *
     * @param entryStream {@link InputStream} to be read
     * @return entry contents or null in case of error.
     */
    @Nullable
    public static String tryReadStream(@NonNull final InputStream entryStream) {
        try (final BufferedSource bufferedSource = Okio.buffer(Okio.source(entryStream))) {
            // Reads the whole stream into one string, so large inputs are held fully in memory.
            final String result = bufferedSource.readUtf8();
            bufferedSource.close(); // Close the Okio BufferedSource object
            return result;
        } catch (final IOException e) {
            Timberland.e(e);
        }

        return null;
    }

    /**
     * Try to read file contents as string.
     *
     * @param file {@link File} to be read
     * @return file contents or null in case of error.
     */
    @Nullable
    public static String tryReadFile(@NonNull final File file) {
        try (final BufferedSource bufferedSource = Okio.buffer(Okio.source(file))) {
            final String result = bufferedSource.readUtf8();
            bufferedSource.close(); // Close the Okio BufferedSource object
            return result;
        } catch (final IOException e) {
            // Unlike tryReadStream, read failures here are logged at debug level only.
            Timberland.d(e);
        }

        return null;
    }

    /**
     * Filter files skipping the ones that don't exist anymore from provided list.
     *
     * @param files
     *      list of files that should exist
     * @return
     *      list of files that exist, might be empty list, but never null
     */
    @NonNull
    public static List<File> filterFilesThatDontExist(@NonNull final List<File> files) {
        try {
            if (!CollectionUtils.isNullOrEmpty(files)) {
                final List<File> filteredFiles = CollectionUtils.newArrayList();
                for (final File file : files) {
                    if (exists(file)) {
                        filteredFiles.add(file);
                    }
                }
                return filteredFiles;
            }
        } catch (final Exception e) {
            Timberland.e(e);
        }
        // Null, empty or failing input all give a new empty list, never null.
        return CollectionUtils.newArrayList();
    }

    /**
     * Deletes all files and directories contained inside parent directory.
     *
     * @param parentFile
     *      parent directory.
     *
     * @return
     *      <code>true</code> if every contained file or directory is deleted successfully.
     */
    public static boolean deleteContents(@NonNull final File parentFile) {
        boolean allDeleted = true;

        try {
            final File[] files = parentFile.listFiles();

            if (files != null)
                for (final File file : files) {
                    // Directories are emptied first, since File.delete fails on a non-empty
                    // directory.
                    if (file.isDirectory())
                        allDeleted &= deleteContents(file);

                    // Deletion is still tried after a failed child, so as much as possible is
                    // removed and the result only reports overall success.
                    if (!file.delete())
                        allDeleted = false;
                }
        } catch (final Exception e) {
            Timberland.e(e);
            return false;
        }
        return allDeleted;
    }

    /**
     * Delete all contents of parent directory and
     * also the parent directory itself if all contents were deleted.
     *
     * @param parentFile
     *      parent directory, <code>null</code> not allowed.
     *
     * @return
     *      <code>true</code> if everything was successfully deleted and
     *      <code>false</code> otherwise.
     */
    public static boolean deleteContentsWithDirectory(@NonNull final File parentFile) {
        try {
            final boolean allContentsDeleted = deleteContents(parentFile);
            // The directory itself is kept when anything inside it survived.
            if (!allContentsDeleted)
                return false;

            return parentFile.delete();
        } catch (final Exception e) {
            Timberland.e(e);
        }
        return false;
    }

    /**
     * Append index to the file name, keeping the file extension.
     *
     * @param file
     *      file that should be appended to.
     * @param index
     *      index to append to file name.
     *
     * @return
     *      file name with appended index.
     */
    @NonNull
    public static String appendIndexToFileName(@NonNull final File file, final int index) {
        final String nameWithoutExtension = fileNameWithoutExtension(file);
        // For "scan.jpg" and index 2 this gives "scan_2.jpg"; a name with no extension still gets
        // a trailing dot, for example "scan_2.".
        final String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        return nameWithoutExtension +
                FILE_NAME_DELIMETER +
                index +
                "." + extension;
    }

    /**
     * Get file name without file extension.
     *
     * @param file
     *      File for which the extension should be removed.
     *
     * @return
     *      File name without extension or unmodified name if file doesn't contain extension.
     */
    @NonNull
    public static String fileNameWithoutExtension(@NonNull final File file) {
        return EXTENSION_PATTERN.matcher(file.getName()).replaceAll("");
    }

    /**
     * Copies file to destination file using Okio libraries. After copying process has been finished
     * both Source and Sink get closed.
     *
     * @param source source file
     * @param destination destination file
     * @return total amount of bytes written to destination, or -1L in case of error during the
     * operation.
     */
    public static long copy(@NonNull final File source, @NonNull final File destination) {
        // Both streams are closed by try-with-resources even when writeAll throws.
        try (final Source sourceFile = Okio.source(source)) {
            try (final BufferedSink sink = Okio.buffer(Okio.sink(destination))) {
                return sink.writeAll(sourceFile);
            }
        } catch (final Exception e) {
            Timberland.e(e);
            return -1;
        }
    }

    /**
     * Performs write to a file in a fail-safe way, so that either operation will be fully performed
     * or nothing.
     *
     * @param file file to write to
     * @param content file content
     * @throws IOException if writing to the file fails
     */
    public static void atomicWrite(@NonNull final File file, @NonNull final byte[] content)
            throws IOException {
        final AtomicFile atomicFile = new AtomicFile(file);
        FileOutputStream outputStream = null;
        try {
            // AtomicFile writes to a temporary copy and only replaces the target in finishWrite,
            // so a failed write leaves the old contents in place.
            outputStream = atomicFile.startWrite();
            outputStream.write(content, 0, content.length);
            atomicFile.finishWrite(outputStream);
        } catch (final Exception e) {
            // startWrite itself may fail, leaving no stream to roll back.
            if (outputStream != null) {
                atomicFile.failWrite(outputStream);
            }

            Timberland.e(e);
            throw new IOException(e);
        }
    }
}
