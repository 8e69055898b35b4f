/*
 * Shows a full-width tile with a reload button. A click disables the button, switches the tile
 * into a dimmed loading state and then calls the reload callback. The listener reaches the
 * configurator, the holder and the callback only through weak references, so it does not keep them
 * alive. A new bind restores the normal look and re-enables the button, which is how the tile
 * leaves the loading state.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.R.id;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;

public class ReloadTileConfigurator extends TileViewHolderConfigurator {
    /**
     * Set by setCallback. bindViewHolder hands this reference to each new listener, so a later
     * setCallback reaches only listeners created after it.
     */
    public WeakReference<NoContentViewHolderConfigurator.ReloadCallback> callbackRef;

    public static class ReloadClickListener implements View.OnClickListener {
        public WeakReference<ReloadTileConfigurator> configuratorRef;
        public WeakReference<TileViewHolder> viewHolderRef;
        public WeakReference<NoContentViewHolderConfigurator.ReloadCallback> callbackRef;

        public ReloadClickListener(ReloadTileConfigurator configurator, TileViewHolder viewHolder, WeakReference<NoContentViewHolderConfigurator.ReloadCallback> callbackRef) {
            configuratorRef = new WeakReference<ReloadTileConfigurator>(configurator);
            viewHolderRef = new WeakReference<TileViewHolder>(viewHolder);
            this.callbackRef = callbackRef;
        }

        /**
         * The button is disabled before anything else. If any of the three referents has been
         * collected, nothing reloads and the button stays disabled until the next bind.
         */
        @Override
        public void onClick(View v) {
            // Disable the button until we are done loading!
            v.setClickable(false);
            v.setEnabled(false);

            ReloadTileConfigurator configurator = configuratorRef.get();
            TileViewHolder viewHolder = viewHolderRef.get();
            NoContentViewHolderConfigurator.ReloadCallback callback = callbackRef.get();

            if (configurator != null && viewHolder != null && callback != null) {
                // The loading state is shown before the callback runs, so the tile already looks
                // busy while the reload starts.
                startReload(configurator, viewHolder);
                callback.onReload();
            }
        }
    }

    public ReloadTileConfigurator() {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.horizontal_reload_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
            // Each step here undoes one from showLoadingState: the alpha, the progress bar, the
            // description and the button text, plus the click state that onClick turned off.
            setFullSpan(holder);

            // Make all the content normal alpha
            holder.itemView.setAlpha(1.0f);

            // Hide the progress bar
            holder.findView(id.progress_bar).setVisibility(View.GONE);

            // Description text
            holder.findTextView(id.reload_description_text).setText(R.string.reload_tile_description_text);

            // Reload button
            SKButton button = holder.findButton(id.reload_button);
            button.setClickable(true);
            button.setEnabled(true);
            button.setButtonText(R.string.reload_tile_button_text);
            button.setOnClickListener(new ReloadClickListener(this, holder, callbackRef));
    }

    public void setCallback(NoContentViewHolderConfigurator.ReloadCallback callback) {
        callbackRef = new WeakReference<NoContentViewHolderConfigurator.ReloadCallback>(callback);
    }

    /**
     * Dims the item to 0.3 alpha, shows the progress bar and switches both texts to their loading
     * versions. The holder must have been bound with this layout.
     */
    public final void showLoadingState(TileViewHolder holder) {
        // Dim all the content
        holder.itemView.setAlpha(0.3f);

        // Show the progress bar
        holder.findView(id.progress_bar).setVisibility(View.VISIBLE);

        // Description text
        holder.findTextView(id.reload_description_text).setText(R.string.reload_tile_loading_description_text);

        // Change the text of the button
        holder.findButton(id.reload_button).setButtonText(R.string.reload_tile_loading_button_text);
    }

    /**
     * Static so the click listener can run it with the configurator it took out of its weak
     * reference.
     */
    public static void startReload(ReloadTileConfigurator configurator, TileViewHolder holder) {
        configurator.showLoadingState(holder);
    }
}
