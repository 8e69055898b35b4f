/*
 * Keeps an in-memory list of either strings or ApiObjectWrapper items, mirrored in a file under
 * the app's files directory so queued items survive restarts. The file holds a version int
 * followed by one length-prefixed modified-UTF-8 string per item, written with DataOutputStream
 * and read back until EOF. The constructor loads an existing file or writes a fresh header.
 * enqueue appends a single record, while removals rewrite the whole file through a temporary copy.
 * Wrapper items are stored as JSON and rebuilt by class name through parseWrapper.
 */
package com.melmetro.app.queue;

import android.content.Context;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class SKPersistentQueue {
    public static final int FILE_VERSION = 1;
    public static final String DIRECTORY_NAME = "queued_directory";

    public enum PersistentQueueType {QUEUE_TYPE_STRING, QUEUE_TYPE_API_WRAPPER_OBJECT}
    public PersistentQueueType queueType;
    public int version;
    public String fileName;
    /**
     * The element type follows queueType: String for a string queue, ApiObjectWrapper for a
     * wrapper queue; the raw-list casts below depend on that.
     */
    public ArrayList<?> queue;
    public Context context;

    public SKPersistentQueue(Context context, String fileName, PersistentQueueType type) {
        super();
        this.context = context;
        this.fileName = fileName;
        queueType = type;
        if(queueType == PersistentQueueType.QUEUE_TYPE_STRING){
            queue = new ArrayList<String>();
        } else if(queueType == PersistentQueueType.QUEUE_TYPE_API_WRAPPER_OBJECT){
            queue = new ArrayList<ApiObjectWrapper>();
        }
        // Loading happens inside the constructor, so file reading runs on whatever thread builds
        // the queue.
        if(getFile(fileName).exists()) {
            load();
        } else {
            writeHeader(fileName);
        }
    }

    public void writeHeader(String fileName) {
        try{
            File file = getFile(fileName);
            // Opened in append mode, so the int lands at the end of any existing file; it only
            // works as a header when the file is absent, as in the constructor or after clearAll.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true));
            out.writeInt(FILE_VERSION);
            out.close();
        } catch (IOException e){
            Log.e(SKPersistentQueue.class.getName(), "could not open and write to request queue file");
        }
    }

    public void enqueue(Object obj){
        // Anything that is neither a String nor a wrapper, or whose type does not match queueType,
        // is dropped without error.
        if((obj instanceof String || obj instanceof ApiObjectWrapper) == false) return;
        if(queueType == PersistentQueueType.QUEUE_TYPE_STRING && obj instanceof String){
            // The record is appended to the file before the list is updated; if the write fails it
            // is only logged, and the item still enters memory.
            appendItem(obj, fileName);
            ((ArrayList) queue).add((String) obj);
        } else if(queueType == PersistentQueueType.QUEUE_TYPE_API_WRAPPER_OBJECT && obj instanceof ApiObjectWrapper) {
            appendItem(obj, fileName);
            ((ArrayList) queue).add((ApiObjectWrapper) obj);
        }
    }

    /** The same as enqueue, under the name the queue's users call it by. */
    public void addToQueue(Object obj) {
        enqueue(obj);
    }

    /** Empties the queue and leaves a file holding only the header. */
    public void clear() {
        clearAll();
        writeHeader(fileName);
    }

    public void reset() {
        clearAll();
        writeHeader(fileName);
    }

    public boolean contains(String string) {
        boolean contains = false;

        if(queueType == PersistentQueueType.QUEUE_TYPE_STRING){
            // Only string queues are searched; a wrapper queue always answers false.
            contains = queue.contains(string);
        }
        return contains;
    }

    public void save() {
        rewriteFile();
    }

    public ArrayList<?> getItems() {
        ArrayList<String> stringArray;
        if(queueType == PersistentQueueType.QUEUE_TYPE_STRING) {
            // Returns a new list holding the same element references, so callers can change the
            // list without touching the queue, and removeAll can match the returned items by
            // identity.
            stringArray = new ArrayList<String>();
            for(String obj : (ArrayList<String>)queue){
                stringArray.add(obj);
            }
            return stringArray;
        }  else if(queueType == PersistentQueueType.QUEUE_TYPE_API_WRAPPER_OBJECT){
            ArrayList<ApiObjectWrapper> arrayList = new ArrayList<ApiObjectWrapper>();
            for(ApiObjectWrapper obj : (ArrayList<ApiObjectWrapper>)queue){
                arrayList.add(obj);
            }
            return arrayList;

        } else {
            return null;
        }
    }

    public File getFile(String fileName){
        // Every file, including the .tmp copy, lives in queued_directory under the app's private
        // files directory, which is created on first use.
        File directory = new File(context.getFilesDir(), DIRECTORY_NAME);
        if(!directory.exists()){
            directory.mkdirs();
        }
        return new File(directory, fileName);
    }

    public boolean hasItems() {
        return queue.size() > 0;
    }

    public void load() {
        try {
            File file = getFile(fileName);
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            // The header is consumed into version before any record; a file shorter than four
            // bytes throws an EOFException here, which the outer IOException catch logs, leaving
            // the queue empty.
            version = in.readInt();
            boolean running = true;
            while(running) {
                try{
                    String json = in.readUTF();
                    if(queueType == PersistentQueueType.QUEUE_TYPE_STRING) {
                        ((ArrayList) queue).add(json);
                    } else if(queueType == PersistentQueueType.QUEUE_TYPE_API_WRAPPER_OBJECT) {
                        try{
                            // Records that fail to parse, or that name an unknown class, are
                            // skipped, so one bad entry does not stop the rest from loading.
                            ApiObjectWrapper wrapper = parseWrapper(new JSONObject(json));
                            if(wrapper != null) {
                                ((ArrayList) queue).add(wrapper);
                            }
                        } catch(JSONException e) {}
                    }
                } catch(EOFException eof) {
                    // EOF is the normal end of the record list and the only way the loop stops.
                    in.close();
                    running = false;
                }
            }

        } catch (IOException ioException) {
            Log.e(SKPersistentQueue.class.getName(), "could not open and read from request queue file");
        }
    }

    /**
     * The end index is exclusive, as with subList. Only the elements at those positions are
     * removed.
     */
    public void removeRange(int start, int stop){
        // Removal goes through a subList view, so out-of-range indexes throw
        // IndexOutOfBoundsException before the file is touched.
        queue.subList(start, stop).clear();
        rewriteFile();
    }

    public void clearAll() {
        queue.clear();
        File file = getFile(fileName);
        if(file.exists()){
            file.delete();
        }
    }

    public void removeAll(ArrayList<ApiObjectWrapper> array) {
        boolean removed = false;
        for(ApiObjectWrapper obj: array){
            // ApiObjectWrapper does not override equals, so this matches by identity: only the
            // same instances, such as those returned by getItems, are removed.
            boolean success = queue.remove(obj);
            if(success){
                removed = true;
            }
        }
        if(removed){
            rewriteFile();
        }
    }

    public void removeItem(String string) {
        // remove(Object) drops only the first equal string, so duplicates stay queued.
        if(queue.remove(string)){
            rewriteFile();
        }
    }

    public int size() {
        return queue.size();
    }

    public ApiObjectWrapper parseWrapper(JSONObject object) throws JSONException{
        // optString gives an empty string when class_name is missing; Class.forName then fails,
        // and null is returned.
        String className = object.optString("class_name");
        if(className != null) {
            try {
                Class wrapperClass = Class.forName(className);
                // Needs a public no-argument constructor, which each wrapper subclass has.
                ApiObjectWrapper apiObject = (ApiObjectWrapper) wrapperClass.newInstance();
                apiObject.readJson(object);
                return apiObject;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void rewriteFile() {
        File file = getFile(fileName);
        String tempFileName = fileName + ".tmp";
        // The full list is written to fileName.tmp first and then renamed over the real file, so
        // the real file is replaced in one rename rather than rewritten in place.
        writeHeader(tempFileName);
        for(Object obj : queue){
            appendItem(obj, tempFileName);
        }
        File tempFile = getFile(tempFileName);
        // If renameTo fails, the real file keeps its old contents and the .tmp file is left
        // behind.
        if (tempFile.renameTo(file)) {
            tempFile.delete();
        }
    }

    public void appendItem(Object obj, String fileName) {
        try {
            File file = getFile(fileName);
            // Each call opens the file, appends one record and closes the stream, so a rewrite of
            // n items opens the file n times.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file, true));
            if(queueType == PersistentQueueType.QUEUE_TYPE_STRING) {
                String strObj = (String) obj;
                out.writeUTF(strObj);
            } else if(queueType == PersistentQueueType.QUEUE_TYPE_API_WRAPPER_OBJECT) {
                ApiObjectWrapper wrapper = (ApiObjectWrapper) obj;
                JSONObject objectJson = wrapper.toJson();
                String serializedJson = JSONObjectInstrumentation.toString(objectJson);
                // writeUTF takes at most 65535 encoded bytes; a longer record throws
                // UTFDataFormatException, an IOException, and is logged and not written.
                out.writeUTF(serializedJson);
            }
            out.close();
        } catch (IOException ioException) {
            Log.e(SKPersistentQueue.class.getName(), "could not open and write to request queue file");
        } catch (JSONException jsonException){
            Log.e(SKPersistentQueue.class.getName(), "could not parse apiObject json");
        }
    }
}
