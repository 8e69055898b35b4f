package com.microblink.digital.internal.services;

import annotations.Nullable2;

import java.util.Date;

/**
 * Source of the provider's script and the time it was last changed.
 */
public interface ScriptService {

    @Nullable2 String javaScript();

    @Nullable2 Date lastModified();

}
