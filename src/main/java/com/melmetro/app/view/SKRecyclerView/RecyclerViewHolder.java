package com.melmetro.app.view.SKRecyclerView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Custom implementation of ViewHolder.  On creation, every view with an id in the item view hierarchy is put into a HashMap
 * keyed by its id, so views can be looked up without walking the hierarchy again.  The holder can also carry the tile info
 * that is being bound.
 */

public class RecyclerViewHolder extends RecyclerView.ViewHolder{
    private TileInfoV2 tileInfo;
    private HashMap<ViewId, View> idToViewMap;

    public RecyclerViewHolder(View itemView){
        super(itemView);
        idToViewMap = new HashMap<>();
        mapIdsToViews(itemView);
    }

    private void mapIdsToViews(View view){
        int id = view.getId();
        if (id != View.NO_ID){
            idToViewMap.put(new ViewId(id), view);
        }
        if (view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) view;
            int viewGroupChildrenCount = vg.getChildCount();
            for (int i = 0; i < viewGroupChildrenCount; i ++ ){
                View childView = vg.getChildAt(i);
                mapIdsToViews(childView);
            }
        }
    }

    public View getView(int id)
    {
        return idToViewMap.get(new ViewId(id));
    }

    public ImageView getImageView(int id)
    {
        return (ImageView) getView(id);
    }

    public TextView getTextView(int id)
    {
        return (TextView) getView(id);
    }

    public SKButton getSKButton(int id)
    {
        return (SKButton) getView(id);
    }

    public FrameLayout getFrameLayout(int id)
    {
        return (FrameLayout) getView(id);
    }

    public UserEventImageView getUserEventImageView(int id)
    {
        return (UserEventImageView) getView(id);
    }

    /**
     * Getter for the tile info bound to this holder.
     */
    public TileInfoV2 getTileInfo()
    {
        return tileInfo;
    }

    /**
     * Setter for the tile info bound to this holder.
     * @param info Info for the tile that is being bound
     */
    public void setTileInfo(TileInfoV2 info)
    {
        tileInfo = info;
    }
}
