/*
 * Shows a horizontally scrolling list of browser tabs inside a frame inflated from a layout,
 * backed by the nested adapter. Callers push a new tab list through setTabs, which diffs it
 * against the adapter's current list, applies the changes, swaps the list in and scrolls back to
 * the first tab. Each bound row shows the brand name at once and fetches its logo asynchronously
 * through the repository. Clicks on the row or on its close button go to the listener that was
 * current when the row was bound.
 */
package com.rallelio.sdk.internal.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.rallelio.sdk.R;
import com.rallelio.sdk.internal.ButtonRepository;
import com.rallelio.sdk.internal.browser.CachedBrowserState;
import com.rallelio.sdk.internal.commands.ImageDownloadCommand;
import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.util.ButtonLog;
import com.rallelio.sdk.internal.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A horizontal bar of browser tabs, each with a close button.
 */
public final class BrowserTabsBar extends FrameLayout {

    private static final String TAG = BrowserTabsBar.class.getSimpleName();

    private final TabsAdapter adapter;
    /**
     * Kept as fields so that setTabs can reuse the same scroller to return to the first tab after
     * every update.
     */
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;

    public BrowserTabsBar(@NonNull Context context,
                          @NonNull ButtonRepository buttonRepository) {
        super(context);

        // The adapter must exist before init runs, because init attaches it to the inflated list.
        this.adapter = new TabsAdapter(buttonRepository);

        init(context);
    }

    private void init(Context context) {
        // Attaching to this frame (third argument true) makes the inflated layout a child, so
        // findViewById below can find the list.
        LayoutInflater.from(context).inflate(R.layout.btn_view_tabs_popup, this, true);

        final RecyclerView recyclerview = findViewById(R.id.tabs_recyclerview);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Only created here; its target position is set on each call to setTabs.
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };

        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Replaces any existing layout params. The bar wraps its content and sits at the bottom of a
     * parent frame, with a bottom margin equal to the given dp converted to pixels by ViewUtils
     * for this context; 0 removes the margin.
     */
    public void setBottomMargin(int dp) {
        final LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        layoutParams.setMargins(0, 0, 0, ViewUtils.dpToPixel(getContext(), dp));
        setLayoutParams(layoutParams);
    }

    /**
     * Rows already bound keep the listener they captured in bind, so a new listener reaches a row
     * only when that row is bound again.
     */
    public void setListener(OnTabClickedListener listener) {
        this.adapter.listener = listener;
    }

    public void setTabs(final List<CachedBrowserState> tabs) {
        // The diff is computed against the adapter's current list, so it has to run before that
        // list is replaced. On the first call the old list is empty and every new tab is reported
        // as an insert. Tabs match by merchant id, and matched tabs whose states are not equal are
        // reported as changed. A tab whose state changed under the same merchant is therefore
        // rebound rather than removed and reinserted.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return adapter.tabs.size();
            }

            @Override
            public int getNewListSize() {
                return tabs.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                CachedBrowserState old = adapter.tabs.get(oldItemPosition);
                CachedBrowserState newer = tabs.get(newItemPosition);
                return Objects.equals(old.getMetaInfo().getMerchantId(),
                        newer.getMetaInfo().getMerchantId());
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                CachedBrowserState old = adapter.tabs.get(oldItemPosition);
                CachedBrowserState newer = tabs.get(newItemPosition);
                return Objects.equals(old, newer);
            }
        }).dispatchUpdatesTo(this.adapter);

        // Stored by reference, so the adapter reads the caller's list itself from now on.
        adapter.tabs = tabs;

        // Scrolls back to the first tab after every update, whatever changed.
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
        ButtonLog.verboseFormat(TAG, "Updated to %d tabs", adapter.tabs.size());
    }

    /**
     * Gets the row view and its tab when the row is clicked, and only the tab when the row's close
     * button is pressed.
     */
    public interface OnTabClickedListener {
        void onTabClicked(View v, CachedBrowserState state);

        void onTabClosed(CachedBrowserState state);
    }

    public static class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.ViewHolder> {

        /**
         * Starts empty and is replaced whole by setTabs; adapter positions index into it.
         */
        private List<CachedBrowserState> tabs;
        private final ButtonRepository buttonRepository;
        @Nullable
        private OnTabClickedListener listener;

        public TabsAdapter(@NonNull ButtonRepository buttonRepository) {
            this.tabs = new ArrayList<>();
            this.buttonRepository = buttonRepository;
        }

        @NonNull
        @Override
        public TabsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.btn_content_tab, parent, false);
            return new ViewHolder(item);
        }

        @Override
        public void onBindViewHolder(@NonNull TabsAdapter.ViewHolder holder, int position) {
            // The listener passed here is the one current at bind time.
            holder.bind(buttonRepository, tabs.get(position), listener);
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView iconView;
            private TextView titleView;
            private ImageView closeButton;
            /**
             * Set on each bind and read by the image callbacks of earlier binds, so a recycled
             * holder can tell that a late result belongs to a different tab.
             */
            @Nullable
            private CachedBrowserState boundTab;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                iconView = itemView.findViewById(R.id.tab_icon);
                titleView = itemView.findViewById(R.id.tab_title);
                closeButton = itemView.findViewById(R.id.tab_close);
            }

            public void bind(ButtonRepository buttonRepository, final CachedBrowserState tab,
                      final OnTabClickedListener listener) {
                boundTab = tab;
                // Clears the icon left over from the previous tab, since the new one arrives later
                // or not at all.
                iconView.setImageDrawable(null);
                titleView.setText(tab.getBrandName());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTabClicked(itemView, tab);
                        }
                    }
                });

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTabClosed(tab);
                        }
                    }
                });

                Context context = itemView.getContext();
                // The request is keyed by the tab's hash code and carries the tab's logo URL and
                // the dot drawable. It passes the application context rather than the item view's
                // context.
                buttonRepository.getImage(context.getApplicationContext(),
                        String.valueOf(tab.hashCode()), tab.getBrandLogoUrl(), R.drawable.btn_dot,
                        new FailableReceiver<ImageDownloadCommand.RemoteImage>() {

                            @Override
                            public void onError() {
                                ButtonLog.warn(TAG, "Could not load favicon!");
                            }

                            @Override
                            public void onResult(ImageDownloadCommand.RemoteImage data) {
                                // The icon is set only on success and only while this holder is
                                // still bound to the same tab. On error the icon stays cleared.
                                if (boundTab != tab) {
                                    return;
                                }
                                iconView.setImageBitmap(data.getBitmap());
                            }
                        });
            }
        }
    }
}
