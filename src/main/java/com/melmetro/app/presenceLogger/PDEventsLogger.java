/*
 * Records presence-detection events compactly and renders them as a JSON-like string.
 * recordPdEvent stores each distinct presence code, location and (event code, code index, location
 * index) triple once, in the order first seen, and appends a timestamped event that points at its
 * triple by index. Outside debug mode, events older than timeLimit seconds are dropped before each
 * new record. Only events are ever evicted, so the three lookup lists only grow until reset, and
 * every stored index stays valid.
 */
package com.melmetro.app.presenceLogger;

import com.melmetro.app.location.SKLocation;

import java.util.LinkedList;

public class PDEventsLogger {
    
    public static final int kInitialArraySize = 10;
    
    public class PDEventVector { // event code, presence code index and location index shared by events
        private int eventCode;
        private int presenceCodeIndex;
        private int locationIndex;
        
        public PDEventVector(int code, int pIndex, int lIndex) {
            eventCode = code;
            presenceCodeIndex = pIndex;
            locationIndex = lIndex;
        }
        
        @Override
        public boolean equals(Object object) {
            PDEventVector ev = (PDEventVector)object;
            return ev.presenceCodeIndex == presenceCodeIndex && ev.locationIndex == locationIndex &&
            ev.eventCode == eventCode;
        }
        
        @Override
        public int hashCode() {
            return 1;
        }
        
        @Override
        public String toString() {
            // The fields print in a different order from the constructor's arguments, e.g. new
            // PDEventVector(3, 0, -1) prints "(0, -1, 3)".
            return String.format("(%d, %d, %d)", presenceCodeIndex, locationIndex, eventCode);
        }
    }

    public class PDEvent {
        long eventTime;
        int eventVectorIndex;
        
        public PDEvent(int evIndex, long eTime) {
            eventVectorIndex = evIndex;
            eventTime = eTime;
        }
        
        @Override
        public String toString() {
            return String.format("(%d, %d)", eventTime, eventVectorIndex);
        }
    }
    
    /**
     * Measured in seconds, because it is subtracted from System.currentTimeMillis() / 1000; the
     * cast to long drops any fraction.
     */
    private double timeLimit;
    /**
     * The comparison is strict: with level 3, event codes 0 to 2 are recorded and code 3 is
     * ignored.
     */
    private int logLevel;
    private LinkedList<String> presenceCodes;
    private LinkedList<SKLocation> locations;
    private LinkedList<PDEventVector> eventVectors;
    private LinkedList<PDEvent> events;
    /**
     * When true, every event is recorded whatever its code, and nothing is ever evicted.
     */
    private boolean debugMode;
    
    public PDEventsLogger(double limit, int level, boolean debugMode) {
        this.debugMode = debugMode;
        timeLimit = limit;
        logLevel = level;
        presenceCodes = new LinkedList<String>();
        locations = new LinkedList<SKLocation>();
        eventVectors = new LinkedList<PDEventVector>();
        events = new LinkedList<PDEvent>();
    }
    
    public void resetTimeLimitAndLogLevel(double limit, int level) {
        timeLimit = limit;
        logLevel = level;
    }
    
    public void recordPdEvent(int eventCode,
                                          String code,
                                          SKLocation lastLocation) {
        if (debugMode || eventCode < logLevel) {
            long currentTime = System.currentTimeMillis() / 1000;
            if (!debugMode) {
                // Example: at now = 1000 with limit 60.5, refTime is 940, so an event at 939 is
                // dropped and one at 940 is kept.
                evictOldEntries(currentTime - (long) timeLimit);
            }
            // -1 marks a missing code; a null code is never added to presenceCodes.
            int presenceCodeIndex = -1;
            if (code != null) {
                presenceCodeIndex = presenceCodes.indexOf(code);
                if (presenceCodeIndex == -1) {
                    // append to presence code list; index is its new position
                    presenceCodeIndex = presenceCodes.size();
                    presenceCodes.add(code);
                }
            }
            int locationIndex = -1;
            if (lastLocation != null) {
                // Matching uses SKLocation.equals, so a location equal to an earlier one reuses
                // that earlier index.
                locationIndex = locations.indexOf(lastLocation);
                if (locationIndex == -1) {
                    // append to locations list; index is its new position
                    locationIndex = locations.size();
                    locations.add(lastLocation);
                }
            }
            
            PDEventVector eVector = new PDEventVector(eventCode, presenceCodeIndex, locationIndex);
            
            // Identical triples share one entry, so repeated events cost only a time and an index
            // each.
            int eventVectorIndex = eventVectors.indexOf(eVector);
            if (eventVectorIndex == -1) {
                eventVectorIndex = eventVectors.size();
                eventVectors.add(eVector);
            }
            
            PDEvent event = new PDEvent(eventVectorIndex, currentTime);
            
            events.add(event);
        }
    }
    
    @Override
    public String toString() {
        // With no events this returns null, not an empty object, even when the lookup lists still
        // hold entries.
        if (events.size() == 0) {
            return null;
        } else {
            StringBuilder presencesString = listToString(presenceCodes,
                                                         "\"presence_codes\": [ ",
                                                         "]", true);
            StringBuilder locationsString = listToString(locations,
                                                         "\"locations(coord,acc)\": [ ",
                                                         "]", false);
            StringBuilder eventVectorsString = listToString(eventVectors,
                                                            "\"event_vectors\": [ ",
                                                            "]", false);
            StringBuilder eventsString = listToString(events,
                                                      "\"events\": [ ",
                                                      "]", false);
            StringBuilder retString = new StringBuilder(1024);
            retString.append("{").append(presencesString).append(", ").append(locationsString).
                append(", ").append(eventVectorsString).append(", ").append(eventsString).append("}");
            return retString.toString();
        }
    }

    /**
     * Clears the data but keeps timeLimit, logLevel and debugMode.
     */
    public void reset() {
        presenceCodes.clear();
        locations.clear();
        eventVectors.clear();
        events.clear();
    }
    
    /**
     * Every element is followed by ", ", leaving a trailing comma, e.g. codes a and b with quote
     * true give "presence_codes": [ "a", "b", ]. Quoting wraps elements as they are, without
     * escaping.
     */
    public <T> StringBuilder listToString(LinkedList<T> list, String startString, String endString, boolean quote) {
        StringBuilder retString = new StringBuilder(256);
        retString.append(startString);
        for (T elem : list) {
            if (quote) {
                retString.append("\"");
            }
            retString.append(elem);
            if (quote) {
                retString.append("\"");
            }
            retString.append(", ");
        }
        retString.append(endString);
        return retString;
    }
    
    private void evictOldEntries(long refTime) {
        int index = 0;
        // Events are appended with a non-decreasing time, so the scan stops at the first event
        // that is not too old; the events before it form the prefix to remove.
        for (PDEventsLogger.PDEvent event : events) {
            if (event.eventTime >= refTime) {
                break;
            }
            index ++;
        }
        // When no event is too old, index is 0 and the empty prefix is cleared, leaving the list
        // unchanged.
        events.subList(0, index).clear();
    }
}
