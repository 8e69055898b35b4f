package com.rallelio.sdk.internal.impression;

import androidx.annotation.NonNull;

import com.rallelio.sdk.internal.ButtonRepository;
import com.rallelio.sdk.internal.events.SyncManager;
import com.rallelio.sdk.internal.util.ButtonLog;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Counts started and finished tracking requests and flushes buffered events only when the two
 * counts are equal; also keeps, per URL, the most recent impression IDs.
 */
public class ImpressionsTracker {

    private final static String TAG = ImpressionsTracker.class.getSimpleName();

    private final SyncManager syncManager;

    private final ButtonRepository repository;

    private int startedTrackingCount = 0;

    private int finishedTrackingCount = 0;

    private final Map<String, List<UUID>> uuidMap;

    public ImpressionsTracker(SyncManager syncManager, ButtonRepository repository) {
        this.syncManager = syncManager;
        this.repository = repository;
        this.uuidMap = new HashMap<>();
    }

    /**
     * Every time a Start Tracking method is called, we increment the counter. This is to keep track
     * of how many tracking requests have been started.
     */
    public void addStartedTracking(){
        this.startedTrackingCount ++;
    }

    /**
     * Every time a Finished Tracking is called, we increment the counter. This is to keep track
     * of how many tracking requests have been finished.
     */
    public void addFinishedTracking(){
        this.finishedTrackingCount ++;
        evaluateEventFlushing();
    }

    /**
     * If a tracking call did not complete this will save us from flushing events until previous tracking
     * requests have finished.
     */
    public void didNotFinishTracking(){
        // Undoes a start that will never finish, so a request that failed cannot hold back
        // flushing for the others.
        this.startedTrackingCount --;
        evaluateEventFlushing();
    }

    /**
     * Gets the UUID's that have started tracking for the url
     */
    @Nullable
    public List<UUID> getImpressionIdsForURL(@NonNull final String url){
        return uuidMap.get(url);
    }

    /**
     * Adds a UUID to the url that has been tracked
     */
    public void addImpressionIdToURL(@NonNull String url, @NonNull final UUID uuid){
        // A URL's list is created on its first ID and then appended to in insertion order.
        if (uuidMap.containsKey(url)){
            uuidMap.get(url).add(uuid);
        } else {
            final List<UUID> array = new ArrayList<>();
            array.add(uuid);
            uuidMap.put(url, array);
        }

        int limit = repository.getConfiguration().getParameters().getImpressionIdLimit();

        List<UUID> idList = uuidMap.get(url);
        // The oldest ID is dropped, so with a limit of 3 a fourth ID for a URL evicts the first.
        // One add removes at most one entry, so a lowered limit shrinks the list only gradually.
        if (idList != null && idList.size() > limit) {
            idList.remove(0);
        }
    }

    /**
     * Flushes all events once every started tracking request has finished.
     * Otherwise, the events are left in the buffer.
     */
    private void evaluateEventFlushing(){
        ButtonLog.verboseFormat(TAG, "ITracker| Evaluating event flushing.\nTrack Start Count [%s]\n Track End Count [%d]",
                startedTrackingCount, finishedTrackingCount);
        // Equality, not a greater-or-equal test, triggers the flush; a stray extra finish leaves
        // the counts unequal and blocks flushing until clearAll resets them.
        if (startedTrackingCount == finishedTrackingCount) {
            ButtonLog.infoFormat(TAG, "ITracker| Flushing events now");
            syncManager.syncEventsNow();
        }
    }

    /**
     * Resets both counters together so they cannot be left out of step.
     */
    public void clearAll(){
        this.uuidMap.clear();
        this.startedTrackingCount = 0;
        this.finishedTrackingCount = 0;
    }

    @VisibleForTesting
    public int getStartedTrackingCount(){
        return this.startedTrackingCount;
    }

    @VisibleForTesting
    public int getFinishedTrackingCount(){
        return this.finishedTrackingCount;
    }

    /**
     * Uses the given map as is, so later additions change the caller's map.
     */
    @VisibleForTesting
    public ImpressionsTracker(Map<String, List<UUID>> uuidMap, SyncManager syncManager,
                              ButtonRepository repository) {
        this.uuidMap = uuidMap;
        this.syncManager = syncManager;
        this.repository = repository;
    }

}
