package com.melmetro.app.presence;

/**
 * The location the native pipeline matched a presence code to: its status (31 when found) and code.
 */
public class PresenceResult {
    public int status;
    public String code;
}
