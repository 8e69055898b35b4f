/*
 * Builds an SKAPI client log record and fills in only its element and action codes from the
 * arguments.
 */
package com.melmetro.app.util;

import com.melmetro.app.fetchers.api.SKAPI;

public class SKAPIUtils {

    public static SKAPI.ClientLogRecord createLogRecord(Integer element, Integer action) {
        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = element;
        logRecord.action = action;
        return logRecord;
    }

}
