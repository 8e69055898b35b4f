package com.melmetro.app.offline;

/*
 * Builds the identifier under which the images of an offline data entity are pinned
 */
public class OfflineDataEntityImageUrlsUtil {

    public static String getIdentifier(String dataCategory, String entityKey, String entityVersion) {
        // Example: category "3", key "abc", version "7" gives "3_abc_7". The parts are not
        // escaped, so underscores inside them can make different parts produce the same
        // identifier.
        return dataCategory + "_" + entityKey + "_" + entityVersion;
    }
}
