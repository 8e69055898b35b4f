/*
 * Base for tile configurators: subclasses supply a layout id and bind logic, and the base class
 * inflates that layout into a holder. It also offers a full-span helper, a default image hook that
 * requests no URLs, and a handler that applies downloaded bitmaps by view id, optionally resizing
 * the chain logo. The logger and coordinators come in through setters, and subclasses copy them
 * into their event-log parameters.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public abstract class ViewHolderConfigurator {

    protected UserEventLogger eventLogger;
    protected ArrayList<IUserEventCoordinator> userEventCoordinators;
    protected IUserEventCoordinator userEventCoordinator;
    protected boolean allowChainLogoResize;
    protected Integer chainLogoMaxWidth;

    public abstract int getLayout();
    public abstract void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo);

    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot false so the parent's layout params apply while RecyclerView
        // itself adds the view.
        View v = mInflater.inflate(getLayout(), parent, false);
        RecyclerViewHolder holder = new RecyclerViewHolder(v);
        return holder;
    }

    public void fillRow(RecyclerViewHolder holder) {
        // Other layout managers are left untouched; the params object is changed in place, without
        // being set again.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lparams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lparams.setFullSpan(true);
        }
    }

    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfoV2) {
        return null;
    }

    public void responseReceived(String url, RecyclerViewHolder holder, ViewId id, Bitmap b) {
        holder.getImageView(id.intValue()).setImageBitmap(b);
        // Resizing happens only when the flag is on and the id is chain_logo; any other image id
        // just gets the bitmap.
        if (allowChainLogoResize && id.intValue() == R.id.chain_logo) {
            TileUtils.fitImageWidth(holder.getImageView(R.id.chain_logo), b, chainLogoMaxWidth);
        }
    }

    public void setOptionalSetupParamsCoordinators(IUserEventView.OptionalSetupParams optionalParams) {
        // Fills exactly one field: the list wins whenever it is non-null, and otherwise the single
        // coordinator is copied, even when it is null.
        if (userEventCoordinators == null) {
            optionalParams.userEventCoordinator = userEventCoordinator;
        } else {
            optionalParams.userEventCoordinators = userEventCoordinators;
        }
    }

    public void setUserEventCoordinators(ArrayList<IUserEventCoordinator> userEventCoordinators) {
        this.userEventCoordinators = userEventCoordinators;
    }

    public void setUserEventCoordinator(IUserEventCoordinator userEventCoordinator) {
        this.userEventCoordinator = userEventCoordinator;
    }

    public void setUserEventLogger(UserEventLogger userEventLogger) {
        this.eventLogger = userEventLogger;
    }
}
