/*
 * Concatenates several child adapters into one ListView by walking them in order and subtracting
 * each child's count until the position falls inside one. getCount, getItem, getView,
 * getItemViewType, item clicks and positionVisible all use this walk. Each child's data-set
 * changes are observed and re-sent as this adapter's own. It owns the list's ListImageController
 * and forwards image callbacks to whichever child asked for the load.
 */
package com.melmetro.app.adapter;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.ArrayList;

public abstract class SectionedListAdapter extends SKBaseAdapter implements IImageControllerCallback{
    
    /**
     * Defaults to 1; subclasses set it so that it covers every view type the children return.
     */
    protected int viewTypeCount = 1;
    protected ArrayList<SKBaseAdapter> sectionedListData;
    protected ListView listView;
    protected ProgressBar progress;
    protected ListImageController imageController;
    protected MyDataSetObserver dataObserver;
    protected boolean setImages = true;
    
    public SectionedListAdapter(ListView listView, ImageManager imageManager, ProgressBar progress) {
        sectionedListData = new ArrayList<SKBaseAdapter>();
        this.listView = listView;
        // Clicks are routed to children through the same position walk as the other lookups.
        listView.setOnItemClickListener(listClickListener);
        dataObserver = new MyDataSetObserver();
        // Created with this adapter as callback, so loads arrive at responseReceived below and are
        // passed on.
        imageController = new ListImageController(imageManager, listView, this);
        this.progress = progress;
    }
    
    public void initialize() {
        
    }
    
    /**
    * This will notify its corresponding {@link SKBaseAdapter} of any item click action taken
    * on the list view, with {@link SectionedListAdapter#sectionedListData} serving as the delegate
    */
    private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            // With children of sizes 3 and 5, position 4 is not below 3, becomes 1, and goes to
            // the second child as its position 1.
            for (SKBaseAdapter listAdapter : sectionedListData) {
                int size = listAdapter.getCount();
                if (position < size){
                    listAdapter.onItemClick(av, view, position, id);
                    break;
                }
                position -= size;
            }
        }
    };
    
    public void showProgressBar() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }
    
    public void hideProgressBar() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
    
    public void addDataAdapter(SKBaseAdapter data) {
        if (data != null) {
            // Appends after the current last child.
            addDataAdapter(sectionedListData.size(), data);
        }
    }

    public void addDataAdapter(int index, SKBaseAdapter data) {
        // An index above the current child count makes ArrayList.add throw
        // IndexOutOfBoundsException.
        if (index >= 0 && data != null) {
            sectionedListData.add(index, data);
            // Once registered, a child's notifyDataSetChanged reaches this adapter through
            // MyDataSetObserver.
            data.registerDataSetObserver(dataObserver);
        }
    }
    
    public void replaceDataAdapter(int index, SKBaseAdapter data) {
        if (index >= 0 && index < sectionedListData.size() && data != null) {
            // The old child is unregistered but not destroyed here.
            SKBaseAdapter old = sectionedListData.remove(index);
            old.unregisterDataSetObserver(dataObserver);
            sectionedListData.add(index, data);
            data.registerDataSetObserver(dataObserver);
        }
    }
    
    /**
     * Empty hook; ScanAdapter calls it with its tab index after each list load.
     */
    public void receivedResponse(int sectionIdx) {
        
    }
    
    /**
     * Cancels image loads, unregisters and destroys every child, then nulls the list so counts and
     * lookups return 0, null or -1; a second call does nothing.
     */
    public void destroyAdapter() {
        if (sectionedListData != null) {
            imageController.cancelAll(listView);
            
            for (SKBaseAdapter data : sectionedListData) {
                data.unregisterDataSetObserver(dataObserver);
                data.destroyAdapter();
            }
            sectionedListData = null;
        }
    }
    
    /**
     * Number of view types, as set by subclasses through viewTypeCount.
     */
    public int getViewTypeCount() {
        return viewTypeCount;
    }
    
    public int getCount() {
        int count = 0;
        if (sectionedListData == null) {
            return 0;
        }
        for (SKBaseAdapter listAdapter : sectionedListData) {
            count += listAdapter.getCount();
        }
        return count;
    }

    public Object getItem(int position) {
        if (sectionedListData != null) {
            for (SKBaseAdapter listAdapter : sectionedListData) {
                int size = listAdapter.getCount();
                if (position < size) {
                    return listAdapter.getItem(position);
                }
                position -= size;
            }
        } else {
            return null;
        }
        // Reached when the position is at or past the total count.
        return null;
    }
    
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (sectionedListData != null) {
            for (SKBaseAdapter listAdapter : sectionedListData) {
                int size = listAdapter.getCount();
                if (position < size) {
                    return listAdapter.getView(position, convertView, parent);
                }
                position -= size;
            }
        }
        // Null for positions past the total count.
        return null;
    }
    
    public int getItemViewType(int position) {
        if (sectionedListData != null) {
            for (SKBaseAdapter listAdapter : sectionedListData) {
                int size = listAdapter.getCount();
                if (position < size) {
                    return listAdapter.getItemViewType(position);
                }
                position -= size;
            }
        }
        // -1 for positions past the total count.
        return -1;
    }
    
    public void positionVisible(int position, Object viewHolder) {
        if (sectionedListData != null) {
            for (SKBaseAdapter listAdapter : sectionedListData) {
                int size = listAdapter.getCount();
                if (position < size) {
                    listAdapter.positionVisible(position, viewHolder);
                    break;
                }
                position -= size;
            }
        }
    }
    
    public void responseReceived(IImageControllerCallback requestor, String tag, String url, Bitmap bitmap) {
        // A load requested by this adapter itself has no one to forward to; otherwise the
        // requesting child, such as ScanAdapter, receives it.
        if (requestor != this) {
            requestor.responseReceived(requestor, tag, url, bitmap);
        }
    }
    
    private class MyDataSetObserver extends DataSetObserver {
        /**
         * Re-sends a child's change or invalidation as a change or invalidation of the whole
         * combined list.
         */
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
        
        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    }
    
    /**
     * Subclasses decide how to turn image loading on or off.
     */
    public abstract void shouldSetImages(boolean setImages);
}
