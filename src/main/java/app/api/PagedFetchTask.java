/*
 * Fetches a request page by page. Each execute sends a clone of the template request with the last
 * page key written into its previous-page field, and each successful response stores the page key
 * found on the response data. On both sides the field is found by reflection among the class's own
 * declared fields, matched by name ignoring case. Only one request is in flight at a time;
 * responses for any other request object are ignored, so cancelled or reset fetches leave the
 * paging state alone.
 */
package app.api;

import androidx.annotation.NonNull;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.fetchers.api.RequestDomainId;

import java.lang.reflect.Field;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

import network.ApiResponse2;

public class PagedFetchTask implements FetchTask, FetchResultListener {
    public APIManager apiManager;
    public CacheBehavior cacheBehavior;
    public CachePriority cachePriority;
    public RequestDomainId domainId;
    public FetchTaskListener listener;
    public IAPIObject request;
    public IAPIObject inFlightRequest = null;
    public boolean responded = false;
    public String pageKey = null;
    /**
     * Stays null when the request class declares neither paging field; execute then sends each
     * clone without a page key.
     */
    public Field pageKeyField = null;

    public PagedFetchTask(@NonNull RequestDomainId domainId, @NonNull IAPIObject request, FetchTaskListener listener, @NonNull APIManager apiManager, CacheBehavior cacheBehavior, CachePriority cachePriority) {
        if (domainId == null) {
            throw new IllegalArgumentException("'domainId' cannot be null");
        }
        if (request == null) {
            throw new IllegalArgumentException("'request' cannot be null");
        }
        if (apiManager == null) {
            throw new IllegalArgumentException("'apiManager' cannot be null");
        }
        this.responded = false;
        this.request = request;
        this.listener = listener;
        this.domainId = domainId;
        this.apiManager = apiManager;
        this.cacheBehavior = cacheBehavior;
        this.cachePriority = cachePriority;
        // getDeclaredFields lists only fields declared on the request's own class, not inherited
        // ones; the first name match wins.
        Field[] fields = request.getClass().getDeclaredFields();
        int length = fields.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            Field f = fields[i];
            if (f.getName().equalsIgnoreCase("previousPageKey") || f.getName().equalsIgnoreCase("previousKickbateTilesPageKey")) {
                this.pageKeyField = f;
                break;
            } else {
                i++;
            }
        }
    }

    @Override
    public void onResponse(IAPIObject apiObj, ApiResponse2 response) {
        // Identity check against the clone sent by execute, which drops responses arriving after
        // cancel or reset.
        if (apiObj != this.inFlightRequest) {
            return;
        }
        this.inFlightRequest = null;
        // Only a successful response sets responded. If the data's class has no page-key field,
        // pageKey keeps its previous value; a field holding null ends paging.
        if (response.success) {
            this.responded = true;
            Field[] fields = response.data.getClass().getDeclaredFields();
            int length = fields.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    Field f = fields[i];
                    if (f.getName().equalsIgnoreCase("pageKey") || f.getName().equalsIgnoreCase("kickbateTilesPageKey")) {
                        try {
                            this.pageKey = (String) f.get(response.data);
                            break;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            break;
                        }
                    } else {
                        i++;
                    }
                } else {
                    break;
                }
            }
        }
        if (this.listener != null) {
            this.listener.onTaskResponse(this, apiObj, response);
        }
    }

    @Override
    public boolean isInFlight() {
        return this.inFlightRequest != null;
    }

    @Override
    public boolean isReady() {
        // True before the first successful response, then only while a next-page key exists: a
        // page returning key p2 keeps the task ready, and a later page returning null makes it not
        // ready until reset.
        return !this.responded || this.pageKey != null;
    }

    @Override
    public void execute() {
        if (this.inFlightRequest != null) {
            return;
        }
        // The page key is written into a fresh clone each time, not into the template; on the
        // first call pageKey is null.
        this.inFlightRequest = this.request.cloneObject(true);
        if (this.pageKeyField != null) {
            try {
                this.pageKeyField.set(this.inFlightRequest, this.pageKey);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (this.listener != null) {
            this.listener.onTaskStarted(this, this.inFlightRequest);
        }
        // Passes this task as the result listener, so onResponse receives the clone; the starting
        // priority is always MEDIUM.
        this.apiManager.fetch(this.domainId, this.inFlightRequest, this, true, Priority.StartingPriority.MEDIUM, this.cachePriority, this.cacheBehavior);
    }

    @Override
    public void cancel() {
        // Clearing inFlightRequest also makes onResponse drop any response that still arrives for
        // the cancelled request.
        if (this.inFlightRequest != null) {
            this.apiManager.cancelRequest(this.inFlightRequest, this);
            this.inFlightRequest = null;
        }
    }

    @Override
    public void onFailure(IAPIObject apiObj, ApiResponse2 response) {
    }

    @Override
    public void reset() {
        // Cancels first so a pending response can't restore a page key after it is cleared; the
        // next execute starts again from the first page.
        cancel();
        this.pageKey = null;
        this.responded = false;
    }
}
