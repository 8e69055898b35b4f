/*
 * Builds and binds a placeholder tile for when there is nothing to show. Static factories create a
 * TileInfoV2 of type 1005 with a title and optional reload-button text, or a title-less tile
 * tagged with a NoContentType in clientData. bindViewHolder shows the title, or a nearby-kicks
 * message when only a type tag is present. It shows the reload button only when both button text
 * and a still-reachable callback exist. The callback is held weakly by the configurator and by
 * each click listener.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.widget.SKButton;

import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;

public class NoContentViewHolderConfigurator extends TileViewHolderConfigurator {

    public Context context;
    /**
     * Null until setCallback is called, so any bind before then hides the reload button.
     */
    public WeakReference<ReloadCallback> callbackRef;

    public NoContentViewHolderConfigurator(Context context) {
        super();
        this.context = context;
    }

    public static final String NO_CONTENT_TYPE_KEY = "NO_CONTENT_TYPE";

    public enum NoContentType {
        GENERAL,
        NO_NEARBY_KICKS
    }

    /**
     * Leaves the title null so bindViewHolder falls back to the clientData tag. Any NoContentType,
     * GENERAL included, shows the nearby-kicks message.
     */
    public static TileInfoV2 createTileWithType(NoContentType type) {
        TileInfoV2 tileInfo = createMessageTile(null);
        tileInfo.clientData().put(NoContentViewHolderConfigurator.NO_CONTENT_TYPE_KEY, type);
        return tileInfo;
    }

    public static TileInfoV2 createMessageTile(String message) {
        return createTile(message, null);
    }

    public static TileInfoV2 createTile(String title, String reloadButtonText) {
        TileInfoV2 tileInfo = new TileInfoV2();
        // No-content tile type
        tileInfo.type = 1005;
        tileInfo.title = title;
        tileInfo.buttonTitle = reloadButtonText;
        return tileInfo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.no_content_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {

        setFullSpan(holder);

        TextView msgTV = holder.findTextView(R.id.no_content_text_view);
        // With neither a title nor a type tag, the text view keeps whatever it showed before.
        if (tileInfo.title != null) {
            msgTV.setText(tileInfo.title);
        } else if (tileInfo.clientData().get(NO_CONTENT_TYPE_KEY) instanceof NoContentType) {
            msgTV.setText(context.getText(R.string.stores_screen_no_nearby_kicks));
        }

        SKButton reloadButton = holder.findButton(R.id.reload_button);

        //noinspection ConstantConditions
        ReloadCallback callback = (callbackRef != null) ? callbackRef.get() : null;
        if (tileInfo.buttonTitle != null && callback != null) {
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setButtonText(tileInfo.buttonTitle);
            // Passes the weak reference rather than the callback itself, so the button does not
            // keep the callback alive.
            reloadButton.setOnClickListener(new NoContentViewHolderConfigurator.ReloadClickListener(callbackRef));
        } else {
            reloadButton.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from reacting to taps meant for an
            // earlier tile.
            reloadButton.setOnClickListener(null);
        }
    }

    public void setCallback(ReloadCallback callback) {
        // Replacing the callback does not reach listeners set by earlier binds; they keep the old
        // reference until the holder is rebound.
        callbackRef = new WeakReference<>(callback);
    }

    public interface ReloadCallback {
        public void onReload();
    }

    public static class ReloadClickListener implements View.OnClickListener {

        public WeakReference<ReloadCallback> callbackRef;

        public ReloadClickListener(WeakReference<ReloadCallback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        @Override
        public void onClick(View v) {
            ReloadCallback cb = callbackRef.get();
            // The callback may have been collected after binding; in that case the tap does
            // nothing.
            if (cb != null) {
                cb.onReload();
            }
        }
    }
}
