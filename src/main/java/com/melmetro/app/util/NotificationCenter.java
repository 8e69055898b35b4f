/*
 * Dispatches named events to weakly held observers. Each observer is registered either for
 * synchronous delivery on the posting thread or for background delivery on a shared thread pool.
 * Sync registrations live in syncObservers and run inline. Background ones live in
 * backgroundObservers, whose lists are read and changed under SYNC_LOCK, and each posting returns
 * one Future per background callback. One observer cannot be registered for the same event in both
 * modes; the second attempt throws IllegalStateException. Observers that are garbage collected are
 * skipped when notified and pruned lazily by findObserverRef.
 */
package com.melmetro.app.util;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NotificationCenter {

    /**
     * A cached pool creates threads as needed, so background callbacks for one event may run
     * concurrently and in any order.
     */
    public static final ExecutorService CALLBACK_EXECUTOR = Executors.newCachedThreadPool();
    public static final Object SYNC_LOCK= new Object();

    public HashMap<String, ArrayList<WeakReference<INotificationObserver>>>syncObservers;

    public ConcurrentMap<String, List<WeakReference<INotificationObserver>>> backgroundObservers;


    @Inject
    public NotificationCenter() {
        syncObservers = new HashMap<>();
        backgroundObservers = new ConcurrentHashMap<>();
    }

    @Deprecated
    public void addSyncObserver (INotificationObserver observer, String event){
        // Unlike addObserver, this ignores a null observer or event rather than rejecting it.
        if (observer == null || event == null){
            return;
        }

        // check if the same observer has been registered to the same event in background callbacks
        if (backgroundObservers.get(event) != null
                && findObserverRef(backgroundObservers.get(event), observer) != null) {
          throw new IllegalStateException("same observer has already been registered for same event for background callbacks");
        }

        ArrayList<WeakReference<INotificationObserver>> stayingAlive = syncObservers.containsKey(event)
                ? syncObservers.get(event)
                : new ArrayList<WeakReference<INotificationObserver>>();

        // Registering the same observer twice for an event leaves a single entry.
        WeakReference<INotificationObserver> observerRef = findObserverRef(stayingAlive, observer);

        if (observerRef == null) {
            WeakReference<INotificationObserver> weakReference = new WeakReference<>(observer);
            stayingAlive.add(weakReference);
        }

        // Needed when the list was newly created; for an existing list it puts the same object
        // back.
        syncObservers.put(event, stayingAlive);
    }

    /**
     * Registers the observer for synchronous callbacks, on the thread that posts the event.
     */
    public void addObserver(INotificationObserver observer, String event) {
        addObserver(observer, event, false);
    }

    public void addObserver(INotificationObserver observer, String event, boolean isAsync) {
        if (observer == null || StringUtils.isEmpty(event)){
            throw new IllegalArgumentException("trying to add either null observer or empty event");
        }

        if (!isAsync){
            addSyncObserver(observer, event);
        } else {

            // Mirrors the check in addSyncObserver so that an observer stays in one mode per
            // event.
            if (syncObservers.get(event) != null && findObserverRef(syncObservers.get(event), observer) != null) {
                throw new IllegalStateException("The same observer has been registered for this event in synchronize callback.");
            }

            // Holding SYNC_LOCK makes the lookup and the add one step with respect to posting and
            // removal, which take the same lock.
            synchronized (SYNC_LOCK) {
                if (backgroundObservers.containsKey(event)) {
                    List<WeakReference<INotificationObserver>> stayingAlive = backgroundObservers.get(event);

                    WeakReference<INotificationObserver> observerRef = findObserverRef(stayingAlive, observer);

                    if (observerRef == null) {
                        WeakReference<INotificationObserver> weakReference = new WeakReference<>(observer);
                        stayingAlive.add(weakReference);
                    }

                } else {
                    List<WeakReference<INotificationObserver>> stayingAlive = new LinkedList<>();
                    WeakReference<INotificationObserver> weakReference = new WeakReference<>(observer);
                    stayingAlive.add(weakReference);
                    backgroundObservers.put(event, stayingAlive);

                }
            }
        }
    }

    // Returns the reference to the observer, removing cleared references along the way
    @Nullable
    public final WeakReference<INotificationObserver> findObserverRef(@Nullable Collection<WeakReference<INotificationObserver>> observerCollection,
                                                                 @Nullable INotificationObserver observer) {
        // Compares by identity, not equals, and stops at the first match, so cleared references
        // after the match stay. The collection must support Iterator.remove, because cleared
        // entries are deleted during the search.
        if (observerCollection == null || observer == null) {
            return null;
        }

        Iterator<WeakReference<INotificationObserver>> iterator = observerCollection.iterator();

        while (iterator.hasNext()){
            WeakReference<INotificationObserver> entry = iterator.next();

            if (entry.get() == null) {
                iterator.remove();
                continue;
            }

            if (entry.get() == observer) {
                return entry;
            }

        }
        return null;
    }


    public List<Future> notifyEvent(String event) {
        return postNotification(event);
    }

    public List<Future> notifyEvent(String event, HashMap<String, Object> eventResult) {
        // A null map is replaced by an empty one here, while postNotificationWithParams itself
        // passes a null map through to observers.
        return postNotificationWithParams(event, eventResult != null ? eventResult : new HashMap<String, Object>());
    }

    public List<Future> postNotification(String event) {
        return postNotificationWithParams(event, new HashMap<String, Object>());
    }

    public List<Future> postNotificationWithParams(String event, @Nullable HashMap<String, Object> eventResult ) {
        ArrayList<WeakReference<INotificationObserver>> observers = syncObservers.get(event);

        // iterate over a cloned version of the list so that observers may register or unregister during the callbacks
        if (observers != null) {
            // All sync observers are called on this thread before any background task is
            // submitted. The clone fixes who is called: an observer added during a callback misses
            // this event, and one removed during a callback is still called.
            for (WeakReference<INotificationObserver> weakReference : (ArrayList<WeakReference<INotificationObserver>>) observers.clone()) {
                INotificationObserver observer = weakReference.get();
                if (observer != null) {
                    observer.onNotification(event, eventResult);
                }
            }
        }

        List<Future> futures = new ArrayList<>();

        List<WeakReference<INotificationObserver>> bgObservers = backgroundObservers.get(event);

        if(bgObservers != null) {
            // The list is read under SYNC_LOCK, so a registration made during this post waits for
            // the iteration to finish.
            synchronized (SYNC_LOCK) {
                for( WeakReference<INotificationObserver> weakRef : bgObservers ) {
                    // Each task keeps only the weak reference, so an observer collected before its
                    // task runs is skipped; every task receives the same eventResult map instance.
                    Future future = CALLBACK_EXECUTOR.submit( this.new NotificationCallbackTask(weakRef, event, eventResult) );
                    futures.add(future);
                }
            }
        }

        // Empty when the event has no background observers; callers can wait on these futures
        // until background delivery completes.
        return futures;
    }

    public void removeObserver(INotificationObserver observer){
        if (observer == null){
            return;
        }

        List<String> events = new ArrayList<>();
        // Event names are copied first because removeObserverForEvent may delete map keys, which
        // would break iteration over the live key sets.
        events.addAll( ((HashMap<String, ArrayList<WeakReference<INotificationObserver>>>)syncObservers.clone()).keySet() ) ;
        events.addAll( backgroundObservers.keySet() );

        for (String event : events){
            removeObserverForEvent(observer, event);
        }
    }

    public void removeObserver(INotificationObserver observer, String event){
        removeObserverForEvent(observer, event);
    }

    public void removeObserverForEvent(INotificationObserver observer, String event){
        if (observer == null || event == null){
            return;
        }

        ArrayList<WeakReference<INotificationObserver>> stayingAlive = syncObservers.get(event);

        WeakReference<INotificationObserver> observerRef = findObserverRef(stayingAlive, observer);

        if (observerRef != null){
            stayingAlive.remove(observerRef);
            // An event whose list becomes empty through this removal is dropped from the map.
            if (stayingAlive.size() <= 0){
                syncObservers.remove(event);
            }
        }

        synchronized (SYNC_LOCK) {
            List<WeakReference<INotificationObserver>> weakRefs = backgroundObservers.get(event);

            WeakReference<INotificationObserver> observerReference = findObserverRef(weakRefs, observer);

            if (observerReference != null) {
                weakRefs.remove(observerReference);
                if (weakRefs.isEmpty()) {
                    backgroundObservers.remove(event);
                }
            }

        }
    }

    /**
     * An inner class, so it is created with this.new; the observer is resolved from its weak
     * reference only when the task runs.
     */
    public class NotificationCallbackTask implements Runnable {

        public final WeakReference<INotificationObserver> observerRef;
        public final String eventName;
        public final HashMap<String, Object> params;

        public NotificationCallbackTask(WeakReference<INotificationObserver> observerRef, String eventName, HashMap<String, Object> params) {
            this.observerRef = observerRef;
            this.eventName = eventName;
            this.params = params;
        }

        @Override
        public void run() {
            INotificationObserver observer = observerRef.get();
            if (observer != null) {
                observer.onNotification(eventName, params);
            }
        }
    }
}
