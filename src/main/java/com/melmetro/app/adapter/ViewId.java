package com.melmetro.app.adapter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Map key for ViewHolder that can be an int id, a name or a parent and child id pair.
 */
public class ViewId {
    
    private static AtomicInteger sequence = new AtomicInteger();
    private Integer integer;
    private String string;
    private Integer parentId;
    private Integer viewId;
    
    public ViewId() {
        // Each no-arg instance gets the next shared counter value starting at 1, unique across
        // threads.
        this(sequence.incrementAndGet());
    }
    
    public ViewId(int integer) {
        this.integer = new Integer(integer);
    }
    
    public ViewId(String string) {
        this.string = string;
    }
    
    public ViewId(int parentId, int viewId) {
        this.parentId = parentId;
        this.viewId = viewId;
    }

    public int intValue() {
        // 0 is returned for keys made from a string or an id pair.
        return (integer != null) ? integer.intValue() : 0;
    }
    
    public String stringValue() {
        return string;
    }
    
    public Integer parentId() {
        return parentId;
    }
    
    public Integer viewId() {
        return viewId;
    }
    
    @Override
    public boolean equals(Object o) {
        // Compare integers unless either is null, then compare string.
        // If that's null then compare parentId and viewId separately, and
        // both must match.
        boolean result = true;
        if (this == o) {
            result = true;
        } else {
            if (!(o instanceof ViewId)) {
                result = false;
            } else {
                ViewId lhs = (ViewId)o;
                // Keys match only when built the same way; an int key never equals a string key.
                if (integer != null && lhs.integer != null) {
                    result = integer.equals(lhs.integer);
                } else if (string != null && lhs.string != null) {
                    result = string.equals(lhs.string);
                } else if (parentId != null && lhs.parentId != null
                              && viewId != null && lhs.viewId != null) {
                    result = parentId.equals(lhs.parentId) && 
                                    viewId.equals(lhs.viewId);
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
    
    @Override
    public int hashCode() {
        // Use the integer hash if there is one, otherwise the string hash.
        // Failing both, return the parentId plus the viewId. This allows
        // for collisions, which is okay.
        int hashcode;
        if (integer != null) {
            hashcode = integer.hashCode();
        } else if (string != null) {
            hashcode = string.hashCode();
        } else {
            // Only an id-pair key reaches here; ids (1,2) and (2,1) both hash to 3, which is
            // allowed since equals still tells them apart.
            hashcode = parentId.hashCode() + viewId.hashCode();
        }
        return hashcode;
    }

}
