/*
 * Collects timing samples per named key in a process-wide singleton and reports the average,
 * minimum, maximum, median and other percentiles. Recording is off by default; while disabled,
 * every method records nothing and returns 0. start stores the current time in a per-thread map,
 * and stop turns it into an elapsed value for add. add appends to that key's list and halves the
 * list once it reaches DISTRIBUTION_SIZE values. Lists are sorted lazily on query, with the sorted
 * set marking keys whose list is currently in order.
 */
package com.melmetro.app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StopWatch {
    private static final boolean ENABLE_STOP_WATCH = false;
    private static final StopWatch instance = new StopWatch();
    /**
     * Size at which a key's sample list is compacted in add.
     */
    static final int DISTRIBUTION_SIZE = 100;

    // disabled by default
    boolean enabled = ENABLE_STOP_WATCH;
    
    /**
     * Start times are kept per thread, so stop must run on the thread that called start for the
     * same key. A key started on another thread is not found, and stop returns 0.
     */
    private final ThreadLocal<Map<String, Long>> startTimes =
            new ThreadLocal<Map<String, Long>>() {
                @Override
                protected Map<String, Long> initialValue() {
                    return new HashMap<String, Long>();
                }
    };
    
    private final Map<String, List<Long>> counters = new HashMap<String, List<Long>>();
    /**
     * Keys whose lists are known to be sorted. Guarded by this instance's monitor, which sort also
     * holds, and cleared for a key on every add.
     */
    private final Set<String> sorted = new HashSet<String>();

    public static StopWatch getInstance() {
        return instance;
    }
    
    protected StopWatch() { };
    
    public boolean isEnabled() {
        return enabled;
    }
    
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void start(String key) {
        if (isEnabled()) { 
            Map<String, Long> startTimes = this.startTimes.get();
            startTimes.put(key, System.currentTimeMillis());
        }
    }
    
    public long stop(String key) {
        long result = 0;
        
        if (isEnabled()) {
            Map<String, Long> startTimes = this.startTimes.get();
            
            if (startTimes.containsKey(key)) {
                // The start entry is not removed, so calling stop twice measures both times from
                // the same start.
                result = add(key, (System.currentTimeMillis() - startTimes.get(key).longValue()));
            }
        }
        
        return result;
    }
    
    public long add(String key, long value) {
        if (!isEnabled()) {
            value = 0;
        }
        else {
            // Checked under the lock so two threads racing on a new key do not create two
            // lists.
            List<Long> distribution;
            synchronized (counters) {
                if (!counters.containsKey(key)) {
                    counters.put(key, new ArrayList<Long>());
                }
                distribution = counters.get(key);
            }
            
            // once we get too many values, we condense. 
            if (distribution.size() >= DISTRIBUTION_SIZE) {
                // The size is checked again inside the lock because another thread may have
                // compacted the list meanwhile.
                synchronized (distribution) {
                    if (distribution.size() >= DISTRIBUTION_SIZE) {
                        StopWatch.this.sort(key, distribution);
                        
                        final int size = distribution.size();
                        final long min = percentile(distribution, 0.0f);
                        final long max = percentile(distribution, 1.0f);
                        
                        // Adjacent sorted pairs are averaged into the first half. Example: 100
                        // values give 50 averages, the loop below removes the 50 values from index
                        // 50 onward, and appending min and max leaves 52, so the extremes survive
                        // compaction.
                        for (int i = 0; i < size / 2; i++) {
                            distribution.set(i,
                                    (distribution.get(i * 2) +
                                            distribution.get((i * 2) + 1)) / 2l);
                        }
                        
                        // Each pass removes index size/2 as later elements shift down, so size
                        // minus size/2 elements are removed in all.
                        for (int i = size / 2; i < size; i++) {
                            distribution.remove(size / 2);
                        }
                        
                        distribution.add(min);
                        distribution.add(max);
                    }
                }
            }
            
            synchronized (distribution) {
                synchronized (StopWatch.this) {
                    // A new value may break the order, so the key is marked unsorted under the
                    // instance lock that guards the sorted set.
                    sorted.remove(key);
                }
                distribution.add(value);
            }
        }
        
        return value;
    }
    
    public long avg(String key) {
        long result = 0;
        if (isEnabled()) {
            // Counts only non-null entries. After a compaction the average also includes the
            // appended min and max values.
            final List<Long> distribution = counters.get(key);
            if (distribution != null) {
                long sum = 0;
                long count = 0;
                
                for (Long value : distribution) {
                    if (value != null) {
                        sum += value.longValue();
                        count++;
                    }
                }
                
                result = sum / count;
            }
        }
        return result;
    }
    
    public long max(String key) {
        return isEnabled() ? percentile(key, 1.0f) : 0;
    }
    
    public long min(String key) {
        return isEnabled() ? percentile(key, 0.0f) : 0;
    }
    
    public long median(String key) {
        return isEnabled() ? percentile(key, 0.5f) : 0;
    }
    
    /**
     * Sorts in place at most once between adds for a key, since add clears the mark.
     */
    private synchronized List<Long> sort(String key, List<Long> distribution) {
        if (distribution != null && !sorted.contains(key)) {
            Collections.sort(distribution);
            sorted.add(key);
        }
        
        return distribution;
    }
    
    public long percentile(String key, final float percent) {
        if (!isEnabled()) {
            return 0;
        } else {
            final List<Long> distribution;
            synchronized (counters) {
                distribution = counters.get(key);
            }
            if (distribution == null) {
                return 0;
            }
            synchronized (distribution) {
                return percentile(sort(key, distribution), percent);
            }
        }
    }
    
    private long percentile(List<Long> distribution, final float percent) {
        // linear interpolation between the closest ranks
        
        if (distribution == null) {
            return 0;
        } else {
            // The rank index is (size-1)*percent. Example: five values at 0.5 give index 2.0, an
            // exact rank, so element 2 is returned. Four values at 0.5 give 1.5, so the result is
            // half of element 1 plus half of element 2, truncated to long.
            final float index = (distribution.size() - 1) * percent;
            final float floor = (int) Math.floor(index); 
            final float ceil = (int) Math.ceil(index); 

            if (floor == ceil) {
                return distribution.get((int)index);    
            } else {
                float lowPart = distribution.get((int) floor) * (ceil - index);
                float highPart = distribution.get((int) ceil) * (index - floor);
                
                return (long) (lowPart + highPart);
            }
        }
    }

    public Iterable<String> getKeys() {
        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                // Returns an iterable backed by the live key set rather than a copy; the prefix
                // overload below returns a sorted copy instead.
                return StopWatch.this.counters.keySet().iterator();
            }            
        };
    }

    public Iterable<String> getKeys(String prefix) {
        List<String> keyList = new ArrayList<String>();
        for (String key : this.counters.keySet()) {
            if (key != null && key.startsWith(prefix)) {
                keyList.add(key);
            }
        }

        Collections.sort(keyList);

        return keyList;
    }
    
    int getSize(String key) {
        List<Long> distribution = counters.get(key);
        return distribution != null ? distribution.size() : 0;
    }
    
    void clear() {
        // Drops all samples and sort marks; per-thread start times are not touched.
        counters.clear();
        sorted.clear();
    }
}
