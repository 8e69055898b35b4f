/*
 * Returns the web view metrics script for a URL. It serves the saved copy when the version
 * recorded in Storage matches the version parsed from the URL, and downloads otherwise. A download
 * overwrites the single saved file and then records its version, keeping the file and Storage
 * paired.
 */
package com.rallelio.sdk.internal.commands;

import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.core.Command;
import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.core.FileManager;
import com.rallelio.sdk.internal.core.Storage;
import com.rallelio.sdk.internal.util.ButtonUtil;

import androidx.annotation.VisibleForTesting;

public class GetWebViewMetricsJsCommand extends Command<String> {

    @VisibleForTesting
    static final String JS_FILE_NAME = "btnmetrics.js";

    private final String url;
    private final ButtonApi buttonApi;
    private final Storage storage;
    private final FileManager fileManager;

    public GetWebViewMetricsJsCommand(String url,
                                ButtonApi buttonApi,
                                Storage storage,
                                FileManager fileManager,
                                FailableReceiver<String> receiver) {
        super(receiver);
        this.url = url;
        this.buttonApi = buttonApi;
        this.storage = storage;
        this.fileManager = fileManager;
    }

    @Override
    public String key() {
        return GetWebViewMetricsJsCommand.class.getSimpleName();
    }

    @Override
    public String execute() throws Exception {
        final String storedVersion = storage.getWebViewMetricsJsVersion();
        final String urlVersion = ButtonUtil.parseSemanticVersion(url);

        // If the stored is still valid and script is in the file system, use it.
        if (storedVersion != null && storedVersion.equals(urlVersion)) {
            final String script = fileManager.readFile(JS_FILE_NAME);
            if (script != null) return script;
        }

        // Otherwise retrieve from API, and save to file system with latest version.
        final byte[] data = buttonApi.getWebViewJavascript(url);
        final String script = new String(data);
        // Writing before saving the version means that if writeFile throws, the new version is
        // never recorded.
        fileManager.writeFile(JS_FILE_NAME, script);
        storage.setWebViewMetricsJsVersion(urlVersion);

        return script;
    }
}
