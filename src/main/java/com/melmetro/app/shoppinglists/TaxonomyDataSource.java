/*
 * Caches taxonomy category nodes by id and loads missing ones through APIManager, announcing each
 * new or renamed node with eventTaxonomyLoaded. getTaxonomyNode returns the cached node at once,
 * possibly null, and starts at most one request per id, tracked in requestMap. completedResponse
 * clears that entry and passes any node received to addTaxonomyNode. addTaxonomyNode cancels a
 * pending request when the node arrives through addTaxonomyNodes. Two client-side nodes, other and
 * completed, are seeded at construction.
 */
package com.melmetro.app.shoppinglists;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;

import java.util.ArrayList;
import java.util.HashMap;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

public class TaxonomyDataSource implements IAPICallback {
    public static final String EVENT_TAXONOMY_LOADED = "eventTaxonomyLoaded";
    public static final String PARAM_TAXONOMY_NODE = "paramTaxonomyNode";

    public static final String TAXONOMY_ID_COMPLETED = "clientTaxonomyIdCompleted";
    public static final String TAXONOMY_ID_OTHER = "clientTaxonomyIdOther";

    private APIManager apiManager;
    private NotificationCenter notificationCenter;
    private HashMap<String, SKAPI.TaxonomyNode> nodeHashMap = new HashMap<String, SKAPI.TaxonomyNode>();
    /**
     * Requests in flight, keyed by node id; an entry blocks a second fetch for the same id.
     */
    private HashMap<String, SKAPI.GetTaxonomyNodeRequest> requestMap = new HashMap<String, SKAPI.GetTaxonomyNodeRequest>();

    public TaxonomyDataSource(Context context, APIManager apiManager, NotificationCenter notificationCenter) {
        this.apiManager = apiManager;
        this.notificationCenter = notificationCenter;

        // The "other" node gets a localized name; the "completed" node below is left without one.
        SKAPI.TaxonomyNode taxonomyNode = new SKAPI.TaxonomyNode();
        taxonomyNode.taxonomyNodeId = TAXONOMY_ID_OTHER;
        taxonomyNode.name = context.getString(R.string.shopping_lists_taxonomy_other);
        nodeHashMap.put(taxonomyNode.taxonomyNodeId, taxonomyNode);

        taxonomyNode = new SKAPI.TaxonomyNode();
        taxonomyNode.taxonomyNodeId = TAXONOMY_ID_COMPLETED;
        nodeHashMap.put(taxonomyNode.taxonomyNodeId, taxonomyNode);
    }

    /**
     * Later fetch and cancel calls go to the new manager; requests already in requestMap were
     * started on the previous one.
     */
    public void setApiManagerV2(APIManager apiManagerV2) {
        this.apiManager = apiManagerV2;
    }

    public void addTaxonomyNodes(ArrayList<SKAPI.TaxonomyNode> taxonomyNodes) {
        for (SKAPI.TaxonomyNode taxonomyNode : taxonomyNodes) {
            addTaxonomyNode(taxonomyNode);
        }
    }

    /**
     * Null nodes are ignored.
     */
    private void addTaxonomyNode(SKAPI.TaxonomyNode taxonomyNode) {
        if (taxonomyNode != null) {
            SKAPI.TaxonomyNode existingTaxonomyNode = nodeHashMap.get(taxonomyNode.taxonomyNodeId);
            // A node replaces the cached one only if it is new or its name changed, so duplicates
            // cause no event and no re-render. The existing name may be null, as on the
            // completed node seeded above.
            if (existingTaxonomyNode == null || (existingTaxonomyNode.name == null ? taxonomyNode.name != null : !existingTaxonomyNode.name.equals(taxonomyNode.name))) {
                nodeHashMap.put(taxonomyNode.taxonomyNodeId, taxonomyNode);
                // The node is now known, so any pending request for its id is dropped from the map
                // and cancelled.
                SKAPI.GetTaxonomyNodeRequest request = requestMap.remove(taxonomyNode.taxonomyNodeId);
                if (request != null) {
                    apiManager.cancel(request, this);
                }
                HashMap<String, Object> eventData = new HashMap<String, Object>();
                eventData.put(PARAM_TAXONOMY_NODE, taxonomyNode);
                notificationCenter.notifyEvent(EVENT_TAXONOMY_LOADED, eventData);
            }
        }
    }

    public SKAPI.TaxonomyNode getTaxonomyNode(String taxonomyNodeId) {
        return getTaxonomyNode(taxonomyNodeId, false);
    }

    /**
     * Even when forced, the cached value is returned at once; the server result arrives later as
     * an eventTaxonomyLoaded event.
     */
    public SKAPI.TaxonomyNode getTaxonomyNode(String taxonomyNodeId, boolean forceLoadFromServer) {
        SKAPI.TaxonomyNode taxonomyNode = nodeHashMap.get(taxonomyNodeId);
        if (taxonomyNode == null || forceLoadFromServer) {
            fetchTaxonomyNode(taxonomyNodeId);
        }
        return taxonomyNode;
    }

    private void fetchTaxonomyNode(String taxonomyNodeId) {
        if (!requestMap.containsKey(taxonomyNodeId)) {
            SKAPI.GetTaxonomyNodeRequest request = new SKAPI.GetTaxonomyNodeRequest();
            request.taxonomyNodeId = taxonomyNodeId;
            requestMap.put(taxonomyNodeId, request);
            apiManager.fetch(request, this, true, Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.NORMAL);
        }
    }

    @Override
    public void receivedResponse(IAPIObject apiObject, DataResponse dataResponse) {
    }

    @Override
    public void completedResponse(IAPIObject apiObject, DataResponse dataResponse) {
        if (apiObject instanceof SKAPI.GetTaxonomyNodeRequest) {
            SKAPI.GetTaxonomyNodeRequest request = (SKAPI.GetTaxonomyNodeRequest)apiObject;
            // The entry is removed before checking success, so a failed request lets a later
            // getTaxonomyNode try again.
            requestMap.remove(request.taxonomyNodeId);
            if (dataResponse.success && dataResponse.responseData != null) {
                SKAPI.GetTaxonomyNodeResponse response = (SKAPI.GetTaxonomyNodeResponse)dataResponse.responseData;
                addTaxonomyNode(response.taxonomyNode);
            }
        }
    }
}
