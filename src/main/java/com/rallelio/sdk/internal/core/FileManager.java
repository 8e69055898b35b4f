package com.rallelio.sdk.internal.core;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the SDK's private folder under the app's files directory.
 */
public class FileManager {

    private final File directory;

    public FileManager(Context context) {
        this.directory = new File(context.getApplicationContext().getFilesDir(), "rallelio");
    }

    /**
     * The file's text, or null when it is missing or unreadable.
     */
    @Nullable
    public String readFile(String name) {
        File file = new File(directory, name);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void writeFile(String name, String content) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        try (FileOutputStream out = new FileOutputStream(new File(directory, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
