/*
 * Records numbered events with an optional presence string and location, storing each distinct
 * presence, location and code combination once and referring to them by list index. Every entry
 * holds an index into eventVectors and a timestamp in seconds. Outside debug mode, codes at or
 * above level are dropped, and entries older than timeLimit seconds are pruned before each new one
 * is added. toString renders the four lists as a JSON-like object, or null when there are no
 * events.
 */
package eventlog;

import com.melmetro.app.location.SKLocation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class EventLog {


    public boolean debugMode = false;
    public double timeLimit = 0;
    public int level = 0;

    /**
     * Distinct presence strings in first-seen order; an EventVector's presenceIndex points into
     * this list, or is -1 for none.
     */
    public LinkedList<String> presenceCodes;
    // all different locations seen
    public LinkedList<SKLocation> locations;
    // event identifier
    public LinkedList<EventVector> eventVectors;
    /**
     * Entries in insertion order, so timestamps only increase while the clock does; pruneEvents
     * relies on that order.
     */
    public LinkedList<EventEntry> events;

    public static final int MAX_RECENT_EVENTS = 10;

    public EventLog(double limit, int level, boolean debugMode) {
        this.debugMode = debugMode;
        timeLimit = limit;
        this.level = level;

        presenceCodes = new LinkedList<>();
        locations = new LinkedList<>();
        eventVectors = new LinkedList<>();
        events = new LinkedList<>();
    }

    /**
     * Counts leading entries older than before and removes them in one subList clear. Example:
     * timestamps 100, 105, 120 with before 110 give removeIndex 2, leaving only 120. An older
     * entry after a newer one is kept.
     */
    public final void pruneEvents(long before) {
        int removeIndex = 0;
        Iterator<EventEntry> iterator = events.iterator();
        // End enumeration as soon as the event timestamp falls within the time limit
        while (iterator.hasNext() && iterator.next().timestamp < before) {
            removeIndex++;
        }
        events.subList(0, removeIndex).clear();
    }

    /**
     * Each item is followed by ", ", including the last, and items are wrapped in double quotes
     * only when quoted is true.
     */
    public <T> StringBuilder appendList(LinkedList<T> list, String start, String end, boolean quoted) {
        StringBuilder s = new StringBuilder(256);
        s.append(start);
        for (T item: list) {
            if (quoted) {
                s.append("\"");
            }
            s.append(item);
            if (quoted) {
                s.append("\"");
            }
            s.append(", ");
        }
        s.append(end);

        return s;
    }

    public void logEvent(int code, String presence, SKLocation location) {
        // In debug mode every code is recorded; otherwise only codes below level are.
        if ( !debugMode && code >= level) {
            return;
        }

        long now = System.currentTimeMillis()/1000;

        if(!debugMode) {
            // Casting timeLimit to long truncates, so a limit of 59.9 keeps events from the last
            // 59 seconds. Pruning removes entries only; presence, location and vector lists keep
            // their items, so stored indices stay valid.
            pruneEvents(now - (long)timeLimit);
        }

        int presenceIndex = -1;
        int locationIndex = -1;

        if (presence != null) {
            // Example: the first event with presence "p" and no location gets presenceIndex 0 and
            // locationIndex -1, vector (0, -1, code) at index 0; a repeat of the same call reuses
            // index 0 and adds only a new entry.
            if ((presenceIndex = presenceCodes.indexOf(presence)) == -1) {
                presenceIndex = presenceCodes.size();
                presenceCodes.add(presence);
            }
        }

        if (location != null) {
            if ((locationIndex = locations.indexOf(location)) == -1) {
                locationIndex = locations.size();
                locations.add(location);
            }
        }

        EventVector vector = new EventVector(code, presenceIndex, locationIndex);

        int index = 0;
        if ((index = eventVectors.indexOf(vector)) == -1) {
            index = eventVectors.size();
            eventVectors.add(vector);
        }

        EventEntry entry = new EventEntry(index, now);

        events.add(entry);
    }

    public void clear() {
        presenceCodes.clear();
        locations.clear();
        eventVectors.clear();
        events.clear();
    }

    public void setLimits(double limit, int level) {
        timeLimit = limit;
        this.level = level;
    }

    @Override
    public String toString() {
        // don't return empty logs
        if (events.size() == 0) {
            return null;
        }

        StringBuilder presences = appendList(presenceCodes, "\"presence_codes\": [ ", "]", true);
        StringBuilder locations = appendList(this.locations, "\"locations(coord,acc)\": [ ", "]", false);
        StringBuilder eventVectors = appendList(this.eventVectors, "\"event_vectors\": [ ", "]", false);
        StringBuilder events = appendList(this.events, "\"events\": [ ", "]", false);

        return "{" + presences + ", " + locations + ", " + eventVectors + ", " + events + "}";
    }

    public class EventVector {
        public int presenceIndex;
        public int locationIndex;
        public int code;

        public EventVector(int code, int presenceIndex, int locationIndex) {
            this.code = code;
            this.presenceIndex = presenceIndex;
            this.locationIndex = locationIndex;
        }

        /**
         * Two vectors match when presence index, location index and code all match; indexOf on
         * eventVectors uses this to reuse an existing index.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof EventVector)) {
                return false;
            }
            EventVector that = (EventVector)obj;
            return (that.presenceIndex == this.presenceIndex && that.locationIndex == this.locationIndex &&
                    that.code == this.code);
        }

        @Override
        public int hashCode() {
            // A constant hash stays consistent with equals, since equal vectors always share it.
            return 1;
        }

        @Override
        public String toString() {
            // Printed order is presence index, location index, code, which differs from the
            // constructor's argument order.
            return String.format(Locale.getDefault(), "(%d, %d, %d)", presenceIndex, locationIndex, code);
        }
    }

    public class EventEntry {
        public int eventVectorIndex;
        public long timestamp;

        public EventEntry(int evIndex, long eTime) {
            eventVectorIndex = evIndex;
            timestamp = eTime;
        }

        @Override
        public String toString() {
            // Printed as timestamp first, then the vector index.
            return String.format(Locale.getDefault(), "(%d, %d)", timestamp, eventVectorIndex);
        }
    }

}
