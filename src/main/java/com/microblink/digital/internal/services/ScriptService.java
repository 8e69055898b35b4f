/*
 * Provides a script's text and the server's last-modified date for it.
 */
package com.microblink.digital.internal.services;

import androidx.annotation.Nullable;

import java.util.Date;

public interface ScriptService {

    @Nullable String javaScript();

    @Nullable Date lastModified();

}
