/*
 * Feeds a ListView of reward rows, two rewards per row, from the ids held by a RewardCatalog.
 * refreshRewards pulls the ids and header indexes and hands them to a RewardRowBinder, which
 * builds each row in getView and loads row images in onItemVisible. Cell taps go through the
 * binder, which uses this adapter's detailsLoading flag to drop taps while a details screen opens.
 */
package app.rewards.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melmetro.app.adapter.DefaultsAdapter;
import com.melmetro.app.controllers.ListItemListener;
import com.melmetro.app.controllers.ListViewHelper;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.util.ViewBuilder;

import com.melmetro.app.points.ProfilePoints;
import rewards.RewardCatalog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RewardMallListAdapter extends DefaultsAdapter implements ListItemListener {
    /**
     * Shared with the row binder to turn a row position into reward indexes; the binder fills one
     * left and one right cell per row.
     */
    public static int rewardsPerRow = 2;

    public ArrayList<String> rewardIds;
    public ListViewHelper listPager;
    public RewardRowBinder rewardRowBinder;
    /**
     * Held weakly so the adapter does not keep the screen alive; getView checks for a cleared
     * reference.
     */
    public WeakReference<RewardsMallScreen> screenRef;
    public View lastRowView;
    public RewardCatalog rewardsDataController;
    /**
     * Set true by the binder on a cell tap; further taps are dropped until
     * setDetailsLoading(false) is called.
     */
    public boolean detailsLoading = false;

    public RewardMallListAdapter(Context context, ListView listView, RewardsMallScreen screen, RewardCatalog rewardsDataController, ViewBuilder viewBuilder, ProfilePoints profilePoints) {
        LayoutInflater inflater = LayoutInflater.from(context);

        this.rewardsDataController = rewardsDataController;
        screenRef = new WeakReference<>(screen);

        // Set up the list helper that reports visible rows back to this adapter.
        listPager = new ListViewHelper(listView, this);

        rewardRowBinder = new RewardRowBinder(context, inflater, screen, this, viewBuilder, rewardsDataController, profilePoints);
    }

    @Override
    public void onItemVisible(int position, View view) {
        rewardRowBinder.bindRowImages(position, view);
    }

    @Override
    public void onListReleased() {
    }

    @Override
    public void refresh() {
        rewardRowBinder.reset();
        listPager.release();

    }

    public boolean isDetailsLoading() {
        return detailsLoading;
    }

    public void setDetailsLoading(boolean loading) {
        detailsLoading = loading;
    }

    public void refreshRewards() {
        // Must run before rows are drawn: getCount reports 0 while rewardIds is null, and the
        // binder indexes this same list without a null check.
        rewardIds = rewardsDataController.getRewardIds();
        int almostThereIndex = rewardsDataController.getAlmostThereIndex();
        int keepEarningIndex = rewardsDataController.getKeepEarningIndex();
        rewardRowBinder.setRewards(rewardIds, almostThereIndex, keepEarningIndex);
        rewardsDataController.markLoaded();
    }

    /**
     * Rounds up for two per row: 5 ids give 5 / 2 + 5 % 2 = 2 + 1 = 3 rows, the last holding only
     * a left reward.
     */
    @Override
    public int getCount() {
        /* How many row views should we show? */
        return rewardIds != null ? rewardIds.size() / rewardsPerRow + (rewardIds.size() % rewardsPerRow) : 0;
    }

    @Override public Object getItem(int position) {
        return 0;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        this.lastRowView = rewardRowBinder.getRowView(row, parent, position);
        // notify the list helper that the row is now visible
        listPager.notifyItemVisible(position);
        row = this.lastRowView;

        // Every drawn row lifts the dynamic-content constraint on the screen, if the screen is
        // still reachable.
        RewardsMallScreen screen = screenRef.get();
        if (screen != null) {
            screen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
        }

        return row;
    }
}
