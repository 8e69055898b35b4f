/*
 * Shows, hides and fades a sticky header as a list scrolls. onScrolled recomputes the header's
 * state from the first visible item and the top of the list's second child. The header is held
 * weakly, so every method does nothing once it has been released. disableModule hides the header
 * and records its prior visibility, and enableModule restores that visibility only if one was
 * recorded. While the module is disabled, scroll updates leave the header alone.
 */
package com.melmetro.app.store;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;

public class StickyHeaderModule implements ISKRecyclerViewModule {

	/**
	 * Header height passed to FrameConfigurator.pixelDimension to get px, the pixel size used in
	 * the fade below.
	 */
	public static final int STICKY_HEADER_HEIGHT = 45;

	private boolean headerEnabled = true;
	private WeakReference<UserEventRelativeLayout> stickyHeaderRef;
	private Integer originalVisibility;

	public StickyHeaderModule(UserEventRelativeLayout stickyHeader) {
		stickyHeaderRef = new WeakReference<>(stickyHeader);
	}

	public void enableModule() {
		headerEnabled = true;
		View headerView = stickyHeaderRef.get();
		if (headerView != null && originalVisibility != null) {
			headerView.setVisibility(originalVisibility);
		}

	}

	public void disableModule() {
		headerEnabled = false;
		View headerView = stickyHeaderRef.get();
		if (headerView != null) {
			originalVisibility = headerView.getVisibility();
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(SKRecyclerView recyclerView) {}

	@Override
	public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {}

	@Override
	public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {
		setStickyHeaderVisibility(recyclerView);
	}

	@Override
	public void onItemActive(SKRecyclerView recyclerView, View view, int dataPosition) {}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {}

	@Override
	public void onItemInactive(SKRecyclerView recyclerView, View view, int dataPosition) {}

	public void setStickyHeaderVisibility(SKRecyclerView recyclerView) {
		View headerView = stickyHeaderRef.get();
		if (headerView == null || !headerEnabled) {
			return;
		}

		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
		final int TRANSPARENT_START_POSITION = 0;

		// Once the first visible position is past 0, the header is fully opaque and shown; at
		// position 0 its state depends on how far the second child has scrolled up.
		if (firstVisibleItemPosition > TRANSPARENT_START_POSITION) {

			headerView.setAlpha(1);
			headerView.setVisibility(View.VISIBLE);

		} else {
			View nextView = recyclerView.getChildAt(1);
			int px = FrameConfigurator.pixelDimension(STICKY_HEADER_HEIGHT, nextView);

			// Hidden while the second child is missing or its top lies below 2*px. Otherwise alpha
			// = (2*px - top) / px / 1.2. For example, with px = 90 and top = 120 this gives 60 /
			// 90 / 1.2, about 0.56, and alpha reaches 1 when top = 72.
			if (nextView == null || (nextView.getTop() > px * 2)) {
				headerView.setVisibility(View.GONE);
			} else {
				headerView.setVisibility(View.VISIBLE);
				final float VISIBLE_MAX_HEIGHT = 1.2f;
				float headerAlpha = px * 2 - nextView.getTop();
				headerAlpha = headerAlpha/px;
				headerAlpha = headerAlpha/VISIBLE_MAX_HEIGHT;

				headerView.setAlpha(headerAlpha);
			}
		}
	}
}
