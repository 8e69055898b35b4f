/*
 * Indexes a view tree so adapter code can fetch child views by key without searching again.
 * populate stores the root and walks every descendant, filing each view that has an id under an
 * integer ViewId. addView files extra views under string ViewIds in the same map. The typed
 * getters all go through one map lookup and cast the result. A stored ViewDefaults object can be
 * registered, merged into and reapplied.
 */
package com.melmetro.app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.widget.ImageStackView;

import java.util.HashMap;

/**
 * Convenience wrapper for views. Useful when trying to optimize adapters.
 *
 */
public class ViewHolder {
    /**
     * ViewId equality compares int keys with int keys and string keys with string keys, so an int
     * lookup never finds a view added by name.
     */
    private HashMap<ViewId, View> idToViewMap = new HashMap<ViewId, View>();
    private View view;
    private ViewDefaults viewDefaults;

    /**
     * The map is not cleared, so entries from an earlier populate stay unless a view in the new
     * tree has the same id and replaces them.
     */
    public void populate(View view) {
        this.view = view;

        mapIdsToViews(view);
    }

    public View getView() {
        return view;
    }

    /**
     * Depth-first, with each parent filed before its children. If a root with id 5 has a child
     * also with id 5, the child's later put wins. Views without an id are skipped, but their
     * children are still visited.
     */
    private void mapIdsToViews(View view) {
        // initialize hashmap of ids to views
        int viewId = view.getId();
        if (viewId != View.NO_ID) {
            idToViewMap.put(new ViewId(viewId), view);
        }
        // create table of views, recurse to fill subtableviews
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int numChildren = group.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                View child = group.getChildAt(i);
                mapIdsToViews(child);
            }
        }
    }

    /**
     * Returns null when nothing is filed under the key. The typed getters below pass that null
     * through their casts and throw ClassCastException when the filed view is another type.
     */
    public View getView(int viewId) {
        return idToViewMap.get(new ViewId(viewId));
    }

    public View getView(String viewId) {
        return idToViewMap.get(new ViewId(viewId));
    }

    public View getView(ViewId viewId) {
        return idToViewMap.get(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) getView(viewId);
    }

    public ImageView getImageView(String viewId) {
        return (ImageView) getView(viewId);
    }

    public ImageView getImageView(ViewId viewId) {
        return (ImageView) getView(viewId);
    }

    /**
     * Yields null when the drawable is not a BitmapDrawable, including when it is null. If no view
     * is filed under the id, the getDrawable call throws NullPointerException.
     */
    public Bitmap getBitmapOnImageView(int viewId) {
        ImageView view = getImageView(viewId);
        Bitmap bitmap = null;
        Drawable d = view.getDrawable();
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            bitmap = bd.getBitmap();
        }
        return bitmap;
    }

    public Bitmap getBitmapOnImageView(String viewId) {
        ImageView view = getImageView(viewId);
        Bitmap bitmap = null;
        Drawable d = view.getDrawable();
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            bitmap = bd.getBitmap();
        }
        return bitmap;
    }
    
    public Bitmap getBitmapOnImageView(ViewId viewId) {
        ImageView view = getImageView(viewId);
        Bitmap bitmap = null;
        Drawable d = view.getDrawable();
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            bitmap = bd.getBitmap();
        }
        return bitmap;
    }

    public Button getButton(int viewId) {
        return (Button) getView(viewId);
    }

    public Button getButton(String viewId) {
        return (Button) getView(viewId);
    }

    public Button getButton(ViewId viewId) {
        return (Button) getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public TextView getTextView(String viewId) {
        return (TextView) getView(viewId);
    }

    public TextView getTextView(ViewId viewId) {
        return (TextView) getView(viewId);
    }
    
    public RelativeLayout getRelativeLayout(int viewId) {
        return (RelativeLayout) getView(viewId);
    }
    
    public RelativeLayout getRelativeLayout(String viewId) {
        return (RelativeLayout) getView(viewId);
    }
    
    public RelativeLayout getRelativeLayout(ViewId viewId) {
        return (RelativeLayout) getView(viewId);
    }

    public FrameLayout getFrameLayout(int viewId) {
        return (FrameLayout) getView(viewId);
    }

    public FrameLayout getFrameLayout(String viewId) {
        return (FrameLayout) getView(viewId);
    }

    public FrameLayout getFrameLayout(ViewId viewId) {
        return (FrameLayout) getView(viewId);
    }

    public ImageStackView getImageStackView(int viewId) {
        return (ImageStackView) getView(viewId);
    }
    
    public ImageStackView getImageStackView(String viewId) {
        return (ImageStackView) getView(viewId);
    }
    
    public ImageStackView getImageStackView(ViewId viewId) {
        return (ImageStackView) getView(viewId);
    }
    
    public Gallery getGallery(int viewId) {
        return (Gallery) getView(viewId);
    }
    
    public Gallery getGallery(String viewId) {
        return (Gallery) getView(viewId);
    }
    
    public Gallery getGallery(ViewId viewId) {
        return (Gallery) getView(viewId);
    }

    /**
     * Files under a string key, replacing any view already added under the same name.
     */
    public void addView(View view, String viewName) {
        idToViewMap.put(new ViewId(viewName), view);
    }

    /**
     * The first call keeps vd itself as the stored object and captures all. Later calls merge vd
     * into that stored object, then capture from vd, in that order.
     */
    public void setViewDefaults(ViewDefaults vd) {
        if (viewDefaults == null) {
            viewDefaults = vd;
            viewDefaults.captureAll();
        } else {
            viewDefaults.mergeFrom(vd);
            viewDefaults.captureFrom(vd);
        }
    }

    /**
     * Does nothing until setViewDefaults has been called once.
     */
    public void resetViewDefaults() {
        if (viewDefaults != null) {
            viewDefaults.applyAll();
        }
    }

    public void resetViewDefaults(int[] ids) {
        if (viewDefaults != null) {
            viewDefaults.applyTo(ids);
        }
    }

    /**
     * False when nothing is stored; otherwise the stored object decides through covers.
     */
    public boolean hasSavedDefaults(ViewDefaults vd) {
        return viewDefaults != null && viewDefaults.covers(vd);
    }
}
