package com.melmetro.app.queue;

import android.content.Context;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI.AddShoppingListEntryRequest;
import com.melmetro.app.fetchers.api.SKAPI.ModifyShoppingListRequest;
import com.melmetro.app.fetchers.api.SKAPI.ShoppingListModification;
import com.melmetro.app.shoppinglists.ShoppingListDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A persistent queue class for store shopping list requests. The lifetime of a shopping list queue
 * is for each listId.
 *
 */
public class ShoppingListRequestQueue extends SKPersistentQueue {
    
    /**
     * Each uuid is "sl_uuid|<listId>|<millis><counter>", so splitting on the separator puts the
     * list id at index 1.
     */
    private static final String UUID_PREFIX = "sl_uuid";
    private static final String UUID_SEPARATOR = "|";
    
    /**
     * Both the constructor and isQueueExists build the file name from these parts; they must stay
     * in step or existing queues are no longer found.
     */
    private static final String FILENAME_SEPARATOR = "_";
    private static final String FILENAME_SURFIX = "_request_file.dat";
    private static final String FILENAME_PREFIX = "shopping_list_";
    
    private static final String JSON_PREFIX_ADD_ENTRY = "add_entry";
    private static final String JSON_PREFIX_MODIFY_LIST = "modify_list";
    
    private String shoppingListId;
    private String shoppingListVersion;
    private String userId;
    /**
     * Parsed mirror of the string entries in queue; every change to one must be
     * matched in the other so uuid lookups keep lining up.
     */
    private ArrayList<IAPIObject> requestObjects;
    
    /**
     * Appended after the millisecond time stamp so two uuids made in the same millisecond still
     * differ.
     */
    private AtomicInteger idGenerator = new AtomicInteger(0);
    
    /**
     * Constructor
     * 
     * @param context -
     * @param listId -
     */
    public ShoppingListRequestQueue(Context context, String userId, String listId) {
        // The file name carries both user and list id, so each user/list pair gets its own queue
        // file.
        super(context, FILENAME_PREFIX + userId + FILENAME_SEPARATOR + listId + FILENAME_SURFIX,
                PersistentQueueType.QUEUE_TYPE_STRING);
        
        this.userId = userId;
        this.shoppingListId = listId;
        
        // Checked because the super constructor may already have filled requestObjects through the
        // readQueueFromFile override, which runs before this field would otherwise be set.
        if (requestObjects == null) {
            requestObjects = new ArrayList<IAPIObject>();
        }
    }
    
    /**
     * Check whether or not a queue exists for a list id.
     * @param context - 
     * @param listId -
     * @return Whether or not a queue exists
     */
    public static boolean isQueueExists(Context context, String userId, String listId) {
        
        boolean isQueueExists = false;
        
        // Must match the directory the base class stores queue files in.
        File queuedDirectory = new File(context.getFilesDir(), "queued_directory");
        if (queuedDirectory.exists()) {
            File queueFile = new File(queuedDirectory, FILENAME_PREFIX + userId + 
                    FILENAME_SEPARATOR + listId + FILENAME_SURFIX);
            
            isQueueExists = queueFile.exists();
        }
        return isQueueExists;
    }
    
    @Override
    public void load() {
        super.load();
        
        @SuppressWarnings("unchecked")
        ArrayList<String> requestJsonList = (ArrayList<String>)queue;
        // This can run from the super constructor, before field initialisation, so the list may
        // still be null here.
        if (requestObjects == null) {
            requestObjects = new ArrayList<IAPIObject>();
        }
        
        requestObjects.clear();
        // Entries that fail to parse are dropped from requestObjects but stay in
        // queue, so the two lists can differ in length.
        for (String requestJson : requestJsonList) {
            IAPIObject iapiObject = convertStringToAPIObject(requestJson);
            if (iapiObject != null) {
                requestObjects.add(iapiObject);
            }
        }
    }
    
    @Override
    public void addToQueue(Object queueObject) {
        if (queueObject instanceof IAPIObject) {
            // Conversion assigns a new uuid to the object as a side effect, so the stored string
            // and the in-memory object carry the same uuid.
            String convertedString = convertAPIObjectToString(queueObject);
            // When the object cannot be serialised nothing is stored in either list.
            if (convertedString != null) {
                super.addToQueue(convertedString);
                requestObjects.add((IAPIObject)queueObject);
            }
        }
    }
    
    @Override
    public void clear() {
        super.clear();
        requestObjects.clear();
    }
    
    /**
     * Updating the shopping list id. Renames the queue file and rewrites the queued add-entry
     * requests with the new id.
     * @param newListId -
     */
    public void updateShoppingListId(String newListId) {
        
        this.shoppingListId = newListId;
        // update file name
        File orignalFile = getFile(fileName);
        
        // The file name is recomputed from the new list id so later writes go to the renamed file.
        this.fileName = FILENAME_PREFIX + userId + FILENAME_SEPARATOR + newListId + FILENAME_SURFIX;
        File updatedFile = getFile(fileName);
        
        boolean isRenamed = orignalFile.renameTo(updatedFile);
        if (isRenamed) {
            orignalFile.delete();
        }
        
        boolean isUpdated = false;
        // update internal request object
        for (IAPIObject request : requestObjects) {
            if (request instanceof AddShoppingListEntryRequest) {
                AddShoppingListEntryRequest addRequest = (AddShoppingListEntryRequest)request;
                
                // Converting again below assigns a new uuid, so the index is looked up by the old
                // uuid before conversion and the new string is put back at the same position to
                // keep queue order.
                int index = getUuidMatchedIndexFromQueue(addRequest.uuid);
                queue.remove(index);
                
                // alter the shopping list id - the property will be reflected in the json object
                addRequest.shoppingListId = newListId;
                
                // update queue request json
                ((ArrayList<String>)queue).add(index, convertAPIObjectToString(addRequest));
                isUpdated = true;
            }
        }
        
        // The file is rewritten only when a stored string changed; a rename alone does not rewrite
        // it.
        if (isUpdated) {
            rewriteFile();
        }
    }
    
    /**
     * Set the version of the shopping list
     * @param newVersion -
     */
    public void updateShoppingListVersion(String newVersion) {
        shoppingListVersion = newVersion;
    }
    
    /**
     * Update the entry id for the creation entry id.
     * @param oldCreationId -
     * @param newEntryId -
     */
    public void updateEntryId(String oldCreationId, String newEntryId) {
        
        boolean isUpdated = false;
        for (IAPIObject requestObject : requestObjects) {
            if (requestObject instanceof ShoppingListModification) {
                ShoppingListModification modifyObject = (ShoppingListModification)requestObject;
                if (modifyObject.shoppingListEntryId != null && 
                        modifyObject.shoppingListEntryId.equals(oldCreationId)) {
                    
                    // The entry is replaced in place at its old index so request order is kept;
                    // the new string gets a fresh uuid.
                    int entryIndex = getUuidMatchedIndexFromQueue(modifyObject.uuid);
                    queue.remove(entryIndex);
                    
                    // replace the entry id
                    modifyObject.shoppingListEntryId = newEntryId;
                    ((ArrayList<String>)queue).add(entryIndex, convertAPIObjectToString(modifyObject));
                    
                    isUpdated = true;
                }
            }
        }
        
        if (isUpdated) {
            rewriteFile();
        }
    }
    
    /**
     * Remove the requests in queue for a particular entry
     * @param entryId -
     */
    public void removeRequestsWithEntryId(String entryId) {
        
        boolean isUpdated = false;
        ArrayList<IAPIObject> removedList = new ArrayList<IAPIObject>();
        for (IAPIObject requestObject : requestObjects) {
            // Sentinel meaning "not matched"; getUuidMatchedIndexFromQueue also gives -1 when the
            // uuid is not found, and both are skipped by the check below.
            int requestIndex = Integer.MIN_VALUE;
            if (requestObject instanceof AddShoppingListEntryRequest) {
                AddShoppingListEntryRequest addRequest = (AddShoppingListEntryRequest)requestObject;
                if (addRequest.entryToAdd != null && addRequest.entryToAdd.shoppingListEntryId.equals(entryId)) {
                    requestIndex = getUuidMatchedIndexFromQueue(addRequest.uuid);
                }
            } else if (requestObject instanceof ShoppingListModification) {
                ShoppingListModification modifyRequest = (ShoppingListModification)requestObject;
                if (modifyRequest.shoppingListEntryId != null && 
                        modifyRequest.shoppingListEntryId.equals(entryId)) {
                    requestIndex = getUuidMatchedIndexFromQueue(modifyRequest.uuid);
                }
            }
            
            if (requestIndex >= 0) {
                // Removing here shifts later indexes down, which is harmless because each
                // following lookup searches again by uuid.
                queue.remove(requestIndex);
                isUpdated = true;
                removedList.add(requestObject);
            }
        }
        
        // Removal is deferred until after the loop so requestObjects is not changed while it is
        // being iterated.
        for (IAPIObject obj : removedList) {
            requestObjects.remove(obj);
        }
        
        if (isUpdated) {
            rewriteFile();
        }
    }
    
    /**
     * Get the canonical representation of the requests in queue
     * @return An array list of the canonical representation 
     */
    public ArrayList<IAPIObject> getCanonicalRequests() {
        ArrayList<IAPIObject> listToReturn = new ArrayList<IAPIObject>();
        
        // Any modify request comes first, ahead of the add-entry requests, which keep their queue
        // order.
        ModifyShoppingListRequest modifyRequest = generateModifyRequest();
        if (modifyRequest != null) {
            listToReturn.add(modifyRequest);
        }
        
        for (IAPIObject candidate : requestObjects) {
            if (candidate instanceof AddShoppingListEntryRequest) {
                listToReturn.add(candidate);
            }
        }
        
        return listToReturn;
    }
    
    /**
     * Remove a request from the queue. If the request is a modify request, remove each modify object
     * in the request
     * @param toBeRemoved - The request to be removed
     */
    public void removeRequest(IAPIObject toBeRemoved) {
        
        boolean isUpdated = false;
        ArrayList<Integer> indexNeedDeleted = new ArrayList<Integer>();
        if (toBeRemoved instanceof ModifyShoppingListRequest) {
            ModifyShoppingListRequest modifyRequest = (ModifyShoppingListRequest)toBeRemoved;
            // All indexes are collected before anything is removed, so every lookup sees the
            // unshifted queue.
            for (ShoppingListModification modifyObject : modifyRequest.modifications) {
                int index = getUuidMatchedIndexFromQueue(modifyObject.uuid);
                indexNeedDeleted.add(index);
                requestObjects.remove(modifyObject);
            }
        } else if (toBeRemoved instanceof AddShoppingListEntryRequest) {
            String uuid = ((AddShoppingListEntryRequest)toBeRemoved).uuid;
            int index = getUuidMatchedIndexFromQueue(uuid);
            indexNeedDeleted.add(index);
            requestObjects.remove(toBeRemoved);
        } else { return; }
            
        // remove request from the back of the queue
        for (int i = indexNeedDeleted.size() - 1; i >= 0; i--) {
            int index = indexNeedDeleted.get(i);
            if (index >= 0 && index < queue.size()) {
                queue.remove(index);
                isUpdated = true;
            }
        }
            
        if (isUpdated) {
            rewriteFile();
        }
    }
    

    /**
     * Create a uuid for each request. The content of the request will be converted to JSON string for
     * persistence on disk. This uuid will be used for searching a particular object in the queue.
     * 
     * The returned string will be "sl_uuid|listId|" followed by the time stamp in milliseconds
     * and a counter.
     * 
     * @return A uuid with list id inside
     */
    private String createUuid() {
        // Example: list "42", time 1000, counter 7 gives "sl_uuid|42|10007"; the time and counter
        // are joined with no separator.
        return UUID_PREFIX + UUID_SEPARATOR + shoppingListId + UUID_SEPARATOR + 
                System.currentTimeMillis() + idGenerator.getAndIncrement();
    }
    
    /**
     * Get the shopping list id from the append UUID
     * @param sortUuid - The uuid tag only
     * @return A shopping list id associated with the uuid
     */
    public static String getShoppingListIdFromUuid(String sortUuid) {
        String listId = null;
        if (sortUuid != null) {
            // the separator is a regex metacharacter, so it has to be escaped
            String[] splitArray = sortUuid.split("\\|");
            if (splitArray.length >= 2) {
                listId = splitArray[1];
            }
        }
        return listId;
    }
    
    /**
     * Check if the json object contains the uuid string
     * @param jsonObject -
     * @param uuid -
     * @return Whether or not the json object matched the uuid
     */
    private boolean containsUuid(String jsonObject, String uuid) {
        
        boolean isContained = false;
        // convert object and get the uuid
        IAPIObject apiObject = convertStringToAPIObject(jsonObject);
        if (apiObject != null && uuid != null) {

            if (apiObject instanceof AddShoppingListEntryRequest) {
                isContained = uuid.equals(((AddShoppingListEntryRequest)apiObject).uuid);
            } else if (apiObject instanceof ShoppingListModification) {
                isContained = uuid.equals(((ShoppingListModification)apiObject).uuid);
            } 
        }
        
        return isContained;
    }
    
    /**
     * A search method. Return the index of the an api object with particular 
     * @param uuid -
     * @return Index of the api object. -1 if cannot be found
     */
    private int getUuidMatchedIndexFromQueue(String uuid) {
        // Returns the first match only; uuids are expected to be unique per entry.
        int index = -1;
        
        for (int i = 0; i < queue.size(); ++i) {
            String object = (String)queue.get(i);
            if (containsUuid(object, uuid)) {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    /**
     * Convert API object to json string to be persistent on disk. 
     * 
     * A new uuid is assigned to the object, and the returned string is pre-appended with a
     * prefix identifying the request type.
     * 
     * @param apiObject -
     * @return Return a string. The content of the string is a json string. If the internal
     * exception occurred, return null.
     */
    private String convertAPIObjectToString(Object apiObject) {
        
        if (!(apiObject instanceof IAPIObject)) {
            return null;
        }
        
        String convertedString = null;
        
        String objectIdentifier = "";
        // Only these two types get a uuid and a type prefix; other IAPIObjects are stored as bare
        // JSON and cannot be read back by convertStringToAPIObject.
        if (apiObject instanceof AddShoppingListEntryRequest) {
            objectIdentifier = JSON_PREFIX_ADD_ENTRY;
            ((AddShoppingListEntryRequest)apiObject).uuid = createUuid();
        } else if (apiObject instanceof ShoppingListModification) {
            objectIdentifier = JSON_PREFIX_MODIFY_LIST;
            ((ShoppingListModification)apiObject).uuid = createUuid();
        }
        
        try {
            // The stored form is the type prefix followed directly by the JSON text, e.g.
            // "add_entry{...}".
            convertedString = objectIdentifier + ((IAPIObject)apiObject).toJSONObject().toString();
        } catch (JSONException e) {
            convertedString = null;
        }
        
        return convertedString;
    }
    
    /**
     * Convert a json string to a {@link IAPIObject}. The string should contain a request type
     * prefix pre-appended
     * 
     * @param jsonString - 
     * @return The converted object, or null if the string could not be converted
     */
    private IAPIObject convertStringToAPIObject(String jsonString) {
        
        IAPIObject apiObject = null;
        
        try {
            // The type is chosen by the prefix; a string with neither prefix gives null.
            if (jsonString.startsWith(JSON_PREFIX_ADD_ENTRY)) {
                String objectString = jsonString.substring(JSON_PREFIX_ADD_ENTRY.length());
                JSONObject jsonObject = new JSONObject(objectString);
                
                apiObject = new AddShoppingListEntryRequest();
                apiObject.populateUsingJSONObject(jsonObject);
            } else if (jsonString.startsWith(JSON_PREFIX_MODIFY_LIST)) {
                String objectString = jsonString.substring(JSON_PREFIX_MODIFY_LIST.length());
                JSONObject jsonObject = new JSONObject(objectString);
                
                apiObject = new ShoppingListModification();
                apiObject.populateUsingJSONObject(jsonObject);
            } 
        } catch (JSONException e) {
            // ignore JSONEXception
        }
        
        return apiObject;
    }
    
    /**
     * Generate a modifyShoppingListRequest with all ShoppingListModification with canonical entry id
     * @return A Modify request. If no valid modifications, returns null.
     */
    private ModifyShoppingListRequest generateModifyRequest() {
        
        ArrayList<ShoppingListModification> requestList = new ArrayList<ShoppingListModification>();
        
        for (IAPIObject candidate : requestObjects) {
            if (candidate instanceof ShoppingListModification) {
                ShoppingListModification modification = (ShoppingListModification)candidate;
                // Modifications whose entry id is not canonical are held back until updateEntryId
                // swaps in the canonical id.
                if (ShoppingListDataSource.isCanonicalEntryId(modification.shoppingListEntryId)) {
                    requestList.add(modification);
                }
            }
        }
        
        ModifyShoppingListRequest request = null;
        if (!requestList.isEmpty()) {
            request = new ModifyShoppingListRequest();
            // shoppingListVersion is null until updateShoppingListVersion has been called.
            request.shoppingListId = shoppingListId;
            request.shoppingListVersion = shoppingListVersion;
            request.modifications = requestList;
        }
        
        return request;
    }
}
