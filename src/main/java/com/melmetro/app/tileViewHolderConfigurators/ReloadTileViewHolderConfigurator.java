/*
 * Builds the full-width reload footer of a list. Each bind stretches the row across every column
 * of a staggered grid, wires the reload button to a caller-supplied callback and pushes the error
 * alert down by a fixed top margin. The callback is held only weakly, here and in each click
 * listener, so a click after its owner has been collected does nothing.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReloadTileViewHolderConfigurator extends ViewHolderConfigurator
{
	private static final int ERROR_ALERT_TOP_MARGIN_DP = 30;

	/**
	 * Weak, so neither this configurator nor the listeners it hands out keep the callback's owner
	 * alive.
	 */
	private WeakReference<IReloadButtonClickCallback> callbackRef;

	public interface IReloadButtonClickCallback
	{
		public void onReloadClicked();
	}

	public ReloadTileViewHolderConfigurator(IReloadButtonClickCallback callback)
	{
		callbackRef = new WeakReference<>(callback);
	}

	@Override
	public int getLayout()
	{
		return R.layout.reload_footer;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo)
	{
		// reload button
        if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        SKButton reloadButton = viewHolder.getSKButton(R.id.reload_button);
        reloadButton.setOnClickListener(new ReloadClick(callbackRef));

		// error alert
		View errorAlert = viewHolder.getView(R.id.error_alert);
        RelativeLayout.LayoutParams layoutParams =
				(RelativeLayout.LayoutParams) errorAlert.getLayoutParams();
		// The 30 dp constant is converted by FrameConfigurator.pixelDimension against the alert
		// view before it becomes the top margin; the other three margins are reset to zero.
		layoutParams.setMargins(0, FrameConfigurator.pixelDimension(ERROR_ALERT_TOP_MARGIN_DP, errorAlert), 0, 0);
	}

    private static class ReloadClick implements View.OnClickListener
    {
        private WeakReference<IReloadButtonClickCallback> callbackRef;

        public ReloadClick(WeakReference<IReloadButtonClickCallback> callbackRef)
        {
            this.callbackRef = callbackRef;
        }

        public void onClick(View view)
        {
            // The reference is checked at click time because the callback may have been collected
            // after the row was bound.
            if (callbackRef.get() != null)
            {
                callbackRef.get().onReloadClicked();
            }
        }
    }
}
