/*
 * Tracks pinned images in a private preferences store keyed by image URL, where each value is a
 * JSON object holding a file path and an array of container identifiers. Adding an identifier
 * creates the entry or appends to it, and removing the last identifier deletes the entry, so
 * entries written by these methods keep at least one identifier. The cleanup scan combines these
 * entries with a caller's list of cached files to produce file paths that can be deleted. Every
 * write uses commit, which writes synchronously before the method returns, and JSON errors are
 * swallowed, leaving the stored entry unchanged or skipped.
 */
package com.melmetro.app.application;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinnedImagesPreferences {

    private static final String PINNED_PREFS_NAME = "com.melmetro.app.pinned";
    private static final String FILE_PATH_KEY = "file_path";
    private static final String IDENTIFIERS_KEY = "identifiers";

    private SharedPreferences sharedPreferences;

    public PinnedImagesPreferences(Context context){
        sharedPreferences = context.getSharedPreferences(PINNED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores containerId under the URL entry; filePath is used only when no entry exists yet, so
     * an existing entry keeps its first path. A containerId already present returns early with no
     * write.
     */
    public void addPinnedImage(String imageURLString, String filePath, String containerId){
        String imageInfo = sharedPreferences.getString(imageURLString, null);
        JSONObject imageInfoJSON = null;
        if (null != imageInfo) {
            // If the stored text does not parse, imageInfoJSON stays null and nothing is written;
            // if it parses but lacks the identifiers array, the object is written back unchanged.
            try {
                imageInfoJSON = new JSONObject(imageInfo);
                JSONArray identifiers = imageInfoJSON.getJSONArray(IDENTIFIERS_KEY);
                // check for duplicates
                for(int i = 0; i < identifiers.length(); i++)
                {
                    if(identifiers.get(i).equals(containerId)){
                        return;
                    }
                }
                identifiers.put(containerId);
                imageInfoJSON.put(IDENTIFIERS_KEY, identifiers);
            } catch (JSONException je) {}
        } else {
            try{
                imageInfoJSON = new JSONObject();
                imageInfoJSON.put(FILE_PATH_KEY, filePath);
                JSONArray identifiers = new JSONArray();
                identifiers.put(containerId);
                imageInfoJSON.put(IDENTIFIERS_KEY, identifiers);
            } catch (JSONException je){}
        }

        if(null != imageInfoJSON){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(imageURLString, imageInfoJSON.toString());
            editor.commit();
        }
    }

    /**
     * True when any string value is stored for the URL, whether or not it parses as JSON.
     */
    public boolean containsKey(String imageURLString) {
        if (null == sharedPreferences.getString(imageURLString, null)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the identifier array without any copy of identifier; when none remain, the whole
     * URL entry is removed rather than saved with an empty array. A missing entry or bad JSON
     * leaves storage untouched.
     */
    public void removeIdentifierForKey(String imageURLString, String identifier){
        String imageInfo = sharedPreferences.getString(imageURLString, null);
        if(null != imageInfo) {
            JSONObject imageInfoJSON = null;
            try {
                imageInfoJSON = new JSONObject(imageInfo);
                JSONArray identifiers = imageInfoJSON.getJSONArray(IDENTIFIERS_KEY);
                JSONArray newIdentifiers = new JSONArray();
                for(int i = 0; i < identifiers.length(); i++)
                {
                    String iter = identifiers.getString(i);
                    if(!iter.equals(identifier)){
                        newIdentifiers.put(iter);
                    }
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if(newIdentifiers.length() == 0){
                    editor.remove(imageURLString);
                } else {
                    imageInfoJSON.put(IDENTIFIERS_KEY, newIdentifiers);
                    editor.putString(imageURLString, imageInfoJSON.toString());
                }
                editor.commit();
            } catch (JSONException je){}
        }
    }

    public void removeKey(String imageURLString){
        String imageInfo = sharedPreferences.getString(imageURLString, null);
        if(null != imageInfo) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(imageURLString);
            editor.commit();
        }
    }

    /**
     * Scans every pinned entry and returns file paths that can be deleted. Each entry's path is
     * removed from cacheFiles, so the caller's list is changed; identifiers starting with prefix
     * survive only if listed in listOfValidIds, and all others survive. Example with prefix "a"
     * and valid ids {"a1"}: ["a1","a2","b3"] keeps a1 and b3, while ["a2"] keeps nothing, so its
     * path is returned and the entry removed.
     */
    public ArrayList<String> getUnpinnedItemsWithPrefixExcludingIdentifierSet(String prefix, Set<String> listOfValidIds, ArrayList<String> cacheFiles) {
        ArrayList<String> fileNamesToRemove = new ArrayList<>();
        Set<String> keys = sharedPreferences.getAll().keySet();
        for(String key: keys){
            String imageInfo = sharedPreferences.getString(key, null);
            if(null != imageInfo) {
                JSONObject imageInfoJSON = null;
                try {
                    imageInfoJSON = new JSONObject(imageInfo);
                    cacheFiles.remove(imageInfoJSON.get(FILE_PATH_KEY));
                    JSONArray identifiers = imageInfoJSON.getJSONArray(IDENTIFIERS_KEY);
                    // A HashSet drops repeated identifiers and does not keep the stored order, so
                    // the rewritten array may be reordered.
                    Set<String> identifiersToKeep = new HashSet<String>();
                    for (int i = 0; i < identifiers.length(); i++) {
                        String iter = (String) identifiers.get(i);
                        if (listOfValidIds.contains(iter) || !iter.startsWith(prefix, 0)) {
                            identifiersToKeep.add(iter);
                        }
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (identifiersToKeep.size() == 0) {
                        fileNamesToRemove.add((String)imageInfoJSON.get(FILE_PATH_KEY));
                        editor.remove(key);
                    } else {
                        JSONArray newIdentifiers = new JSONArray();
                        for(String s: identifiersToKeep){
                            newIdentifiers.put(s);
                        }
                        imageInfoJSON.put(IDENTIFIERS_KEY, newIdentifiers);
                        editor.putString(key, imageInfoJSON.toString());
                    }
                    editor.commit();
                } catch (JSONException je) {}
            }
        }
        // Cache files still left after the scan match no pinned entry, so they are returned as
        // well.
        fileNamesToRemove.addAll(cacheFiles);
        return fileNamesToRemove;
    }

    /**
     * Returns null when the URL has no entry, its JSON does not parse, or it has no file path.
     */
    public String getImageFilePath(String imageURLString) {
        String filePath = null;
        String imageInfo = sharedPreferences.getString(imageURLString, null);
        if(null != imageInfo) {
            JSONObject imageInfoJSON = null;
            try {
                imageInfoJSON = new JSONObject(imageInfo);
                filePath = imageInfoJSON.getString(FILE_PATH_KEY);
            } catch (JSONException je){}
        }
        return filePath;
    }

    public void clear(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public int numIdsForKey(String imageURLString) {
        String imageInfo = sharedPreferences.getString(imageURLString, null);
        int ret = 0;
        if (null == imageInfo) {
            return ret;
        }
        try {
            // A missing key yields 0, and JSON without identifiers yields 0 when the JSON parse fails.
            JSONObject imageInfoJSON = new JSONObject(imageInfo);
            JSONArray jarray = imageInfoJSON.getJSONArray(IDENTIFIERS_KEY);
            ret = jarray.length();
        } catch (JSONException e) {
        }

        return ret;
    }

    /**
     * Returns a new list in stored order, empty when the URL has no entry or its JSON does not
     * parse.
     */
    public ArrayList<String> idsForKey(String imageURLString) {
        String imageInfo = sharedPreferences.getString(imageURLString, null);
        ArrayList<String> ret = new ArrayList<String>();
        if (null == imageInfo) {
            return ret;
        }
        try {
            JSONObject imageInfoJSON = new JSONObject(imageInfo);
            JSONArray jarray = imageInfoJSON.getJSONArray(IDENTIFIERS_KEY);
            for (int i = 0; i < jarray.length(); i++) {
                ret.add((String)jarray.get(i));
            }
        } catch (JSONException e) {
        }

        return ret;
    }

}
