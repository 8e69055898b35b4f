/*
 * Shows reward mall elements two per row, binding each row's left and right cells from the flat
 * rewards list, and tracks one selected reward by its mall item id. getView binds both cells,
 * reports the row to listHelper and clears the dynamic-content constraint on the screen. Clicks go
 * through RowClickListener into selectReward, which moves the checked box and can tell the screen
 * that the selection changed. setRewards must be called before rows are requested, and
 * setSelectedRewardId reorders that same list so the selected reward comes first.
 */
package taldaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.DefaultsAdapter;
import com.melmetro.app.adapter.ViewBinder;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.controllers.ListItemListener;
import com.melmetro.app.controllers.ListViewHelper;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.rewards.TaldaRoScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.util.NumberFormatter;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

public class TaldaRoAdapter extends DefaultsAdapter implements ListItemListener{

    public Context context;
    public ListView listView;
    public List<RewardMallElementV2> rewards;
    public View selectedRewardView;
    public String selectedRewardId;
    public ListViewHelper listHelper;
    /**
     * Child view ids handed to ViewDefaults when a cell's ViewBinder is first built in
     * bindRewardCell.
     */
    public int[] cellIds = {R.id.reward_image, R.id.kick_amount, R.id.kicks_label,
            R.id.check_box};
    /**
     * Held weakly so the adapter does not keep the screen alive; every use checks get() for null
     * first.
     */
    public WeakReference<TaldaRoScreen> screenRef;

    public TaldaRoAdapter(Context context, ListView listView,
            TaldaRoScreen taldaRoScreen) {
        this.context = context;
        this.listView = listView;
        // The helper receives this adapter as its ListItemListener.
        listHelper = new ListViewHelper(listView, this);
        this.screenRef = new WeakReference<>(taldaRoScreen);
    }

    /**
     * Loads the thumbnails of both cells of a row with Glide; a side with no reward, no thumbnail
     * details or no URL is left untouched.
     */
    @Override
    public void onItemVisible(int position, View rowView) {
        if (rowView == null) {
            return;
        }

        // load the left side image
        RewardMallElementV2 element = getLeftReward(position);
        View view = rowView.findViewById(R.id.reward_picker_left_reward);
        ImageView imageView = (ImageView) view.findViewById(R.id.reward_image);
        if (element != null && element.thumbnailDetails != null
                && element.thumbnailDetails.thumbnailImageUrl != null) {
            GlideApp.with(rowView).load(element.thumbnailDetails.thumbnailImageUrl)
                    .dontAnimate()
                    .into(imageView);
        }
        // load the right side image
        element = getRightReward(position);
        view = rowView.findViewById(R.id.reward_picker_right_reward);
        imageView = (ImageView) view.findViewById(R.id.reward_image);
        if (element != null && element.thumbnailDetails != null
                && element.thumbnailDetails.thumbnailImageUrl != null) {
            GlideApp.with(rowView).load(element.thumbnailDetails.thumbnailImageUrl)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * Clears the Glide images of both cells in each row currently attached to the list; any
     * exception thrown inside the loop is swallowed, so releasing never throws.
     */
    @Override
    public void onListReleased() {
        try {
            for (int i=0; i<listView.getChildCount(); i++) {
                View v = listView.getChildAt(i);
                if (v != null) {
                    View view = v.findViewById(R.id.reward_picker_left_reward);
                    ImageView imageView = (ImageView) view.findViewById(R.id.reward_image);
                    MyAppGlideModule.clearImageForView(v, imageView);
                    view = v.findViewById(R.id.reward_picker_right_reward);
                    imageView = (ImageView) view.findViewById(R.id.reward_image);
                    MyAppGlideModule.clearImageForView(v, imageView);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Refreshing only releases the list helper; it does not rebind any rows.
     */
    @Override
    public void refresh() {
        if (listHelper != null) {
            listHelper.release();
        }
    }

    /**
     * Row p shows rewards 2p and 2p+1; with 5 rewards, row 2 gets index 4 on the left and nothing
     * on the right. Returns null past the end, and rewards must already be set.
     */
    public final RewardMallElementV2 getLeftReward(int position) {
        int index = position * 2;
        if (index < rewards.size()) {
            return rewards.get(index);
        } else {
            return null;
        }
    }

    /**
     * Index 2p+1, which for the last row of an odd-sized list is past the end and yields null.
     */
    public final RewardMallElementV2 getRightReward(int position) {
        int index = position * 2 + 1;
        if (index < rewards.size()) {
            return rewards.get(index);
        } else {
            return null;
        }
    }

    public String getSelectedRewardId() {
        return selectedRewardId;
    }

    /**
     * No row is ever enabled as a list item; selection happens only through the click listeners
     * set on each cell in bindRewardCell.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Row count is the ceiling of half the reward count: 6 rewards give 3 rows, and 5 rewards give
     * (5+1)/2 = 3.
     */
    @Override
    public int getCount() {
        if (rewards == null) {
            return 0;
        }
        int count;
        if (rewards.size() % 2 == 0) {
            count = rewards.size()/2;
        } else {
            count = (rewards.size() + 1)/2;
        }
        return count;
    }

    /**
     * Indexes the flat rewards list by the given position, not by row pairs.
     */
    @Override
    public Object getItem(int position) {
        if (rewards == null) {
            return null;
        }
        if (position < rewards.size()) {
            return rewards.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView is reused when given, so both of its cells may still hold an earlier row's
     * binding until bindRewardCell rebinds them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.reward_picker_v2_row, parent, false);
        }
        //left side
        View leftRewardView = view.findViewById(R.id.reward_picker_left_reward);
        RewardMallElementV2 leftReward = getLeftReward(position);
        bindRewardCell(leftRewardView, leftReward);

        // right side
        View rightRewardView = view.findViewById(R.id.reward_picker_right_reward);
        RewardMallElementV2 rightReward = getRightReward(position);
        bindRewardCell(rightRewardView, rightReward);

        // Reports the row to listHelper each time it is bound.
        listHelper.notifyItemVisible(position);

        // Each bound row clears the dynamic-content constraint on the screen, if the screen is
        // still reachable.
        AppScreen displayedScreen = screenRef.get();
        if (displayedScreen != null) {
            displayedScreen.removeResponsiveScreenConstraint(
                    ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
        }

        return view;
    }

    /**
     * Finds the reward whose id matches selectedRewardId and returns its detail title, or null
     * when it has no detail screen details. Throws IllegalStateException when no reward matches,
     * which includes a null selectedRewardId because equals(null) is false.
     */
    @Nullable
    public String getSelectedRewardTitle() {
        for (RewardMallElementV2 reward : rewards) {
            if (reward.rewardMallItemId.equals(this.selectedRewardId)) {
                if (reward.detailScreenDetails != null) {
                    return reward.detailScreenDetails.detailTitle;
                } else {
                    return null;
                }
            }
        }
        throw new IllegalStateException("reward picked doesn't match any reward in the reward "
                + "mall.");
    }

    /**
     * Static entry point used by RowClickListener; it forwards to selectReward.
     */
    public static void onRewardClicked(TaldaRoAdapter adapter, String rewardMallId,
                                        View view) {
        adapter.selectReward(rewardMallId, view);
    }

    /**
     * Moves the checked drawable from the previously selected cell to the clicked one, then
     * records the id and cell. The screen hears about the change only while the rewards progress
     * button flag is on.
     */
    public final void selectReward(String rewardId, View cellView) {
        // unselect last selected row
        if (selectedRewardView != null) {
            View checkBox = selectedRewardView.findViewById(R.id.check_box);
            checkBox.setBackgroundResource(R.drawable.checkbox_blue_unchecked);
        }
        // select new row
        View checkBox = cellView.findViewById(R.id.check_box);
        checkBox.setBackgroundResource(R.drawable.checkbox_blue_checked);
        selectedRewardId = rewardId;
        selectedRewardView = cellView;

        if (FeatureFlagHelper.isRewardsProgressButtonEnabled()) {
            AppScreen displayedScreen = screenRef.get();
            if (!NullUtils.isNull(displayedScreen)) {
                displayedScreen.onSelectionChanged();
            }
        }
    }

    /**
     * Fills one cell from a reward; a null reward, such as the empty right cell of an odd last
     * row, hides the check box and removes the click listener.
     */
    public final void bindRewardCell(View rewardCell, RewardMallElementV2 reward) {
        // reuse the cell's view binder or create one
        ViewBinder viewBinder = (ViewBinder) rewardCell.getTag();
        // A cell bound before already carries its ViewBinder in its tag and only has applyDefaults
        // called. A new cell gets a binder built from cellIds, stored in the tag for later binds.
        if (viewBinder != null) {
            viewBinder.applyDefaults();
        } else {
            viewBinder = new ViewBinder();
            viewBinder.setRootView(rewardCell);
            ViewDefaults viewDefaults = new ViewDefaults(rewardCell, cellIds);
            viewBinder.setDefaults(viewDefaults);
            rewardCell.setTag(viewBinder);
        }
        if (reward != null) {
            if (reward.thumbnailDetails != null) {
                ImageView imageView = viewBinder.getImageView(R.id.reward_image);
                GlideApp.with(imageView).load(reward.thumbnailDetails.thumbnailImageUrl)
                        .dontAnimate()
                        .into(imageView);
            }
            TextView kickAmountTextView = viewBinder.getTextView(R.id.kick_amount);
            // This reads thumbnailDetails with the same null check used just above.
            if (reward.thumbnailDetails != null) {
                kickAmountTextView.setText(NumberFormatter.formatIntegerText(
                        reward.thumbnailDetails.kickAmountView.text));
            }
            TextView kicksLabelTextView = viewBinder.getTextView(R.id.kicks_label);
            kicksLabelTextView.setText(R.string.common_kicks_label);

            // check box is visible only for cells that hold a reward
            View checkBox = viewBinder.findView(R.id.check_box);
            checkBox.setVisibility(View.VISIBLE);
            // A cell holding the selected reward becomes selectedRewardView, so a later
            // selectReward can uncheck it after rows are rebuilt.
            if (reward.rewardMallItemId.equals(this.selectedRewardId)) {
                selectedRewardView = rewardCell;
                checkBox.setBackgroundResource(R.drawable.checkbox_blue_checked);
            }

            // set up click
            rewardCell.setOnClickListener(new RowClickListener(reward.rewardMallItemId, this));
        } else {
            View checkBox = viewBinder.findView(R.id.check_box);
            checkBox.setVisibility(View.GONE);
            rewardCell.setOnClickListener(null);
        }
    }

    /**
     * Holds the adapter weakly so a cell's listener does not keep it alive; a click after the
     * adapter is gone does nothing.
     */
    public static class RowClickListener implements View.OnClickListener {

        public String rewardMallId;
        public WeakReference<TaldaRoAdapter> adapterRef;

        public RowClickListener(String rewardMallId, TaldaRoAdapter adapter) {
            this.rewardMallId = rewardMallId;
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onClick(View view) {
            TaldaRoAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            TaldaRoAdapter.onRewardClicked(adapter, rewardMallId, view);
        }

    }

    /**
     * Stores the given list itself, not a copy. setSelectedRewardId later removes and inserts in
     * this same list, so it must support those operations.
     */
    public void setRewards(List<RewardMallElementV2> rewards) {
        this.rewards = rewards;
    }

    /**
     * This method changes the order of rewards based on reward selected from the list. Also
     * sets the variable for selecting the reward in the check mark.
     *
     * @param selectedRewardId Reward Mall Id of the reward that is selected.
     */
    public void setSelectedRewardId(String selectedRewardId) {
        // With an id, rewards must already be set. A matching reward is moved to index 0 and shows
        // in the first row's left cell. An id with no match is still stored, but nothing moves.
        if (selectedRewardId != null) {
            this.selectedRewardId = selectedRewardId;

            RewardMallElementV2 selectedReward = null;
            for (RewardMallElementV2 reward : rewards) {
                if (reward.rewardMallItemId.equals(selectedRewardId)) {
                    selectedReward = reward;
                    break;
                }
            }
            if (selectedReward != null) {
                rewards.remove(selectedReward);
                rewards.add(0, selectedReward);
            }
        } else {
            // Without an id, the first reward becomes selected, or none when the list is null or
            // empty.
            if (rewards != null && rewards.size() > 0) {
                this.selectedRewardId = rewards.get(0).rewardMallItemId;
            } else {
                this.selectedRewardId = null;
            }
        }
    }
}
