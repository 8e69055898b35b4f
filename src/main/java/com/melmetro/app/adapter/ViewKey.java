/*
 * Map key that identifies a view in one of three forms: an integer key, a tag string, or a parent
 * id plus view id pair. The no-argument constructor takes a fresh integer from a shared atomic
 * counter, which keeps keys distinct across threads.
 */
package com.melmetro.app.adapter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Object to serve as a key to the ViewBinder HashMap.
 */
public class ViewKey {
	public Integer viewId;
	public String tag;
	public Integer intKey;
    public Integer parentId;
	
	public static AtomicInteger idCounter =new AtomicInteger();
	
	public ViewKey(){
		this(idCounter.incrementAndGet());
	}
	
	public ViewKey(int key){
		intKey = key;
	}
	
	public ViewKey(String tag){
		this.tag = tag;
	}

    public ViewKey(int parentId, int viewId){
        this.parentId = parentId;
        this.viewId = viewId;
    }
	
	public int getIntKey(){
		if (intKey != null)
			return intKey;
		// Keys built without an integer report 0.
		return 0;
	}
	
	public Integer getParentId(){
		return parentId;
	}
	
	public String getTag(){
		return tag;
	}
	
	public Integer getViewId(){
		return viewId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ViewKey))
			return false;
		ViewKey key = (ViewKey) obj;
		// Forms are compared in priority order, and keys of different forms are never equal; for
		// example, ViewKey(5) and ViewKey("5") differ.
		if (intKey != null && key.intKey != null)
			return intKey.equals(key.intKey);
		if (tag != null && key.tag != null)
			return tag.equals(key.tag);
		if (parentId != null && key.parentId != null && viewId != null && key.viewId != null)
			return parentId.equals(key.parentId)
				&& viewId.equals(key.viewId);
		return false;
	}
	
	@Override
	public int hashCode() {
		// The hash follows the same priority as equals. A pair key hashes to the sum of its two
		// ids, so (2,3) and (3,2) share hash 5 but are not equal.
		if (intKey != null)
			return intKey.hashCode();
		else if (tag != null)
			return tag.hashCode();
		else
			return parentId.hashCode() + viewId.hashCode();
	}
}
