package com.melmetro.app.adapter;

import android.widget.BaseAdapter;

/**
 * Base for app list adapters that must release resources through destroyAdapter before being
 * dropped.
 */
public abstract class SKAdapter extends BaseAdapter {
    
    /**
     * Clean up method for SKAdapter to be called before it gets destroyed.
     */
    abstract public void destroyAdapter();
}
