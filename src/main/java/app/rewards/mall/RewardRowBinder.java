/*
 * Builds and rebinds the rows of a two-column reward list and handles taps on its cells.
 * getRowView inflates a row or reuses one whose ViewBinder sits in the view tag, chooses a section
 * header from the left cell's reward index, and fills both cells through bindRewardCell.
 * bindRowImages loads thumbnails for a row the adapter reports as visible. Each bound cell carries
 * its reward index as its tag, which onClick reads to open the details screen and log an analytics
 * event. setRewards must be called before any row is built, since rewardIds is read without a null
 * check.
 */
package app.rewards.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewBinder;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.ViewBuilder;

import app.analytics.AnalyticsTracker;
import com.melmetro.app.points.ProfilePoints;
import rewards.RewardCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RewardRowBinder implements View.OnClickListener {
    public Context context;
    public LayoutInflater inflater;
    public AppScreen screen;
    public ViewBuilder viewBuilder;
    /**
     * Handed to ViewDefaults when a row is first inflated; on reuse, applyDefaults runs on the
     * row's binder before any cell is rebound.
     */
    public int[] cellViewIds;
    public ArrayList<String> rewardIds;
    public RewardCatalog rewardsDataController;
    public RewardMallListAdapter adapter;
    /**
     * Reward indexes, not row indexes, where a header appears; compared only with the left cell's
     * index, so with two per row an index of 4 puts the header on row 2.
     */
    public int almostThereIndex;
    public int keepEarningIndex;
    public ProfilePoints profilePoints;
    // Element types that show a kick amount
    public static final int[] kickAmountTypes = new int[] {3, 2};

    public RewardRowBinder(Context context,
                           LayoutInflater inflater,
                           AppScreen parentScreen,
                           RewardMallListAdapter rewardMallListAdapter,
                           ViewBuilder viewBuilder,
                           RewardCatalog rewardsDataController,
                           ProfilePoints profilePoints){
        cellViewIds = new int[]{
                R.id.reward_image,
                R.id.reward_cell_kick_amount,
                R.id.reward_denomination,
                R.id.reward_teaser_text,
                R.id.reward_section,
                R.id.cost_group_header,
                R.id.reward_milestone_image,
                R.id.cost_group_header_text
        };
        this.context = context;
        this.inflater = inflater;
        this.screen = parentScreen;
        this.viewBuilder = viewBuilder;
        this.rewardsDataController = rewardsDataController;
        this.adapter = rewardMallListAdapter;
        this.profilePoints = profilePoints;
    }

    public void reset(){

    }

    /**
     * Row 3 covers rewards 6 and 7; the right index can reach the list size on an odd-length list,
     * which loadRewardImage skips by its bounds check.
     */
    public void bindRowImages(int position, View row){
        if(row == null){
            return;
        }

        // Load the images of both cells in the row.
        int indexToPreload = (position * RewardMallListAdapter.rewardsPerRow);
        FrameLayout leftRewardCell = row.findViewById(R.id.left_reward);
        loadRewardImage(leftRewardCell.findViewById(R.id.reward_image), indexToPreload);
        FrameLayout rightRewardCell = row.findViewById(R.id.right_reward);
        loadRewardImage(rightRewardCell.findViewById(R.id.reward_image), indexToPreload + 1);
    }

    /*
     * Sets the source to the image view to load the reward item's thumbnail
     */
    public final void loadRewardImage(ImageView imageView, int indexToPreload) {
        // Out-of-range indexes and null ids load nothing; a reward with no detail image URLs gets
        // no thumbnail request here either.
        if(indexToPreload < rewardIds.size()) {
            String rewardToPreloadId = rewardIds.get(indexToPreload);
            if(rewardToPreloadId != null) {
                RewardMallElementV2 rewardToPreload = this.rewardsDataController.getReward(rewardToPreloadId);
                if (rewardToPreload.detailImageUrls != null && rewardToPreload.detailImageUrls.size() > 0) {
                    GlideApp.withView(imageView)
                            .load(rewardToPreload.thumbnailDetails.thumbnailImageUrl)
                            .centerCrop()
                            .into(imageView);
                }
            }
        }
    }

    //////////////////////////////////////////
    //               Row Views              //
    //////////////////////////////////////////
    public View getRowView(View reusableRowView, ViewGroup parent, int storeRowIndex){
        View rowView;
        ViewBinder rowBinder;

        if (reusableRowView == null) {
            // Not attached to the parent because the ListView attaches returned rows itself; the
            // binder goes into the tag so the reuse branch can get it back.
            rowView = inflater.inflate(R.layout.reward_row, parent, false);
            rowBinder = new ViewBinder();
            rowBinder.setRootView(rowView);
            rowBinder.setDefaults(new ViewDefaults(rowView, this.cellViewIds));
            rowView.setTag(rowBinder);
        } else {
            rowView = reusableRowView;
            rowBinder = (ViewBinder)rowView.getTag();
            // Reused rows still show the previous rewards, so defaults are applied before
            // rebinding.
            rowBinder.applyDefaults();
        }

        // First decide if we should show the group header
        final LinearLayout headerView = (LinearLayout)rowBinder.findView(R.id.cost_group_header);
        final ImageView transparentMilestoneImageView = (ImageView) rowBinder.findView(R.id.reward_milestone_image);
        final TextView costGroupHeaderTextView = (TextView) rowBinder.findView(R.id.cost_group_header_text);
        int rewardIndex = (storeRowIndex * RewardMallListAdapter.rewardsPerRow);
        // No bounds check is needed for the left cell while getCount sets the row count: 5 ids
        // give rows 0 to 2 with left indexes 0, 2 and 4.
        String rewardAtCurrentIndex = rewardIds.get(rewardIndex);
        FrameLayout leftRewardCell = (FrameLayout) rowBinder.findView(R.id.left_reward);

        // A null id in the list marks an empty slot.
        if(rewardAtCurrentIndex != null) {
            RewardMallElementV2 rewardAtCurrentIndexMessage = this.rewardsDataController.getReward(rewardAtCurrentIndex);
            bindRewardCell(leftRewardCell, rewardAtCurrentIndexMessage, rewardIndex);
            leftRewardCell.setEnabled(true);
        } else {
            // An empty slot has no reward, so unbind the cell.
            leftRewardCell.setOnClickListener(null);
            leftRewardCell.setEnabled(false);
        }

        // Almost-there wins over keep-earning, which wins over the first row: if almostThereIndex
        // is 0, row 0 shows the almost-there header, not redeem-now. The keep-earning branch sets
        // only the text, leaving the milestone image as inflation or applyDefaults left it.
        if (rewardIndex == this.almostThereIndex) {
            headerView.setVisibility(View.VISIBLE);
            transparentMilestoneImageView.setImageResource(R.drawable.milestone_rewardsmall_blue);
            costGroupHeaderTextView.setText(R.string.rewards_mall_screen_almost_there_header);
        } else if (rewardIndex == this.keepEarningIndex) {
            headerView.setVisibility(View.VISIBLE);
            costGroupHeaderTextView.setText(R.string.rewards_mall_screen_keep_earning_header);
        } else if (rewardIndex == 0) {
            headerView.setVisibility(View.VISIBLE);
            transparentMilestoneImageView.setImageResource(R.drawable.milestone_rewardsmall_green);
            costGroupHeaderTextView.setText(R.string.rewards_mall_screen_redeem_now_header);
        } else {
            headerView.setVisibility(View.GONE);
        }


        // Now do the right cell
        int rightRewardIndex = (storeRowIndex * RewardMallListAdapter.rewardsPerRow) + 1;
        FrameLayout rightRewardCell = (FrameLayout) rowBinder.findView(R.id.right_reward);

        // An odd-length list leaves the last right cell empty: 5 ids, row 2 gives right index 5,
        // so the id is null and the cell is disabled.
        String rewardAtRightIndex = rightRewardIndex < this.rewardIds.size() ? rewardIds.get(rightRewardIndex) : null;

        if( !(rightRewardIndex < this.rewardIds.size()) || rewardAtRightIndex == null) {
            hideKickAmount(rightRewardCell);
            rightRewardCell.setOnClickListener(null);
            // a reused row's cell was made clickable by its reward: the empty one takes no taps
            rightRewardCell.setClickable(false);
            rightRewardCell.setEnabled(false);
        } else {
            RewardMallElementV2 rewardAtRightCellIndexMessage = this.rewardsDataController.getReward(rewardAtRightIndex);
            bindRewardCell(rightRewardCell, rewardAtRightCellIndexMessage, rightRewardIndex);
            rightRewardCell.setEnabled(true);
        }

        return rowView;
    }

    /**
     * Only element types 3 and 2 can be affordable, and only by their first denomination: a
     * balance of 500 against a first cost of 400 is true; an empty denomination list is false.
     */
    public final boolean isAffordable(RewardMallElementV2 rewardMallElementV2) {
        if(!isKickAmountType(rewardMallElementV2.elementType)) {
            return false;
        }

        if(rewardMallElementV2.denominations.size() > 0){
            return profilePoints.getCoinsBalance() >= rewardMallElementV2.denominations.get(0).costInKicks.intValue();
        }

        return false;
    }

    public final boolean isKickAmountType(int elementType) {
        for (int kickAmountType : kickAmountTypes) {
            if (elementType == kickAmountType) {
                return true;
            }
        }

        return false;
    }

    public final void hideKickAmount(FrameLayout rewardCellView) {
        RelativeLayout reward_cell_kick_amount = (RelativeLayout)rewardCellView.findViewById(R.id.reward_cell_kick_amount);
        reward_cell_kick_amount.setVisibility(View.GONE);
    }

    /**
     * The tag i is the reward's index in rewardIds, read back by onClick. Types 3 and 2 get kick
     * amount, teaser, image and visible sections; all types get content descriptions, and all but
     * type 7 get this binder as click listener.
     */
    public void bindRewardCell(FrameLayout rewardCellView, RewardMallElementV2 reward, int i){
        rewardCellView.setTag(i);

        String rewardTitle = reward.detailScreenDetails.detailTitle;

        rewardCellView.findViewById(R.id.reward_section).setContentDescription(rewardTitle + " image");
        rewardCellView.findViewById(R.id.reward_image).setContentDescription(rewardTitle + " image");

        if(reward.elementType.intValue() == 3 || reward.elementType.intValue() == 2){
            // Denomination
            boolean declareMaxCost = false;
            TextView rewardDescriptionText;
            TextView rewardCurrencyText;
            com.melmetro.app.fetchers.api.skapi.View kickAmountView = reward.thumbnailDetails.kickAmountView;
            if(kickAmountView != null){
                rewardDescriptionText = (TextView)rewardCellView.findViewById(R.id.reward_description);
                rewardCurrencyText = (TextView)rewardCellView.findViewById(R.id.reward_cell_currency);
                // Integer.MAX_VALUE means no single amount; the text then keeps its existing
                // value, with a trailing plus stripped and remembered. The text lives on the
                // reward model and is rewritten on every bind, so stripping and re-adding keeps
                // one plus: 500+ becomes 500, then 500+ again.
                int kickCost = RewardCatalog.getKickAmount(reward);
                if (kickCost != Integer.MAX_VALUE) {
                    kickAmountView.text = NumberFormatter.formatWholeNumber(kickCost);
                } else if (kickAmountView.text.endsWith("+")) {
                    kickAmountView.text = kickAmountView.text.substring(0, kickAmountView.text.length() - 1);
                    declareMaxCost = true;
                }
                // Quantity 0 picks the plural form of the label used for zero.
                rewardCurrencyText.setText(context.getResources().getQuantityString(R.plurals.common_all_lowercase_kick_amount_label, 0));
                // A plus is added after a remembered maximum cost or when the reward has more than
                // one denomination.
                if (declareMaxCost || (reward.denominations != null && reward.denominations.size() > 0 && reward.denominations.size() > 1)) {
                    kickAmountView.text += "+";
                }
                viewBuilder.configureTextView(rewardDescriptionText, kickAmountView);
                // Gray is set first because reused cells may carry a colour from another reward;
                // type 3 turns blue if affordable, type 2 turns teal if any reward in its group
                // is.
                this.setTextColors(rewardDescriptionText, rewardCurrencyText, context.getResources().getColor(R.color.gray_2_of_7));
                if (reward.elementType.intValue() == 3){
                    if (isAffordable(reward)){
                        final int affordableColor = context.getResources().getColor(R.color.melmetroBlue);
                        setTextColors(rewardDescriptionText, rewardCurrencyText, affordableColor);
                    }
                } else { // It's a group reward item.
                    // Group members are looked up by the reward's groupType; the scan stops at the
                    // first affordable member and skips ids with no reward in the catalog.
                    final HashMap<String, ArrayList<String>> groupedRewardIds = this.rewardsDataController.getGroupedRewardIds();
                    if (groupedRewardIds != null) {
                        String groupType = null;
                        if (reward.groupDetails != null) {
                            groupType = reward.groupDetails.groupType;
                        }
                        if (groupType != null) {
                            ArrayList<String> groupedRewards = groupedRewardIds.get(groupType);
                            if (groupedRewards != null) {
                                Iterator<String> groupedRewardsIdIter = groupedRewards.iterator();
                                boolean turnTextBlue = false;
                                while (groupedRewardsIdIter.hasNext()) {
                                    String rewardNodeId = groupedRewardsIdIter.next();
                                    RewardMallElementV2 elem = this.rewardsDataController.getReward(rewardNodeId);
                                    if (elem != null) {
                                        if (isAffordable(elem)) {
                                            turnTextBlue = true;
                                            break;
                                        }
                                    }
                                }
                                if (turnTextBlue) {
                                    final int teal = context.getResources().getColor(R.color.teal);
                                    setTextColors(rewardDescriptionText, rewardCurrencyText, teal);
                                }
                            }
                        }
                    }
                }
            }

            com.melmetro.app.fetchers.api.skapi.View rewardTeaserView = reward.thumbnailDetails.teaserView;
            TextView rewardTeaserText = (TextView)rewardCellView.findViewById(R.id.reward_teaser_text);
            // Both visibility states are set because a reused cell may still show the previous
            // reward's teaser.
            if(rewardTeaserView != null){
                viewBuilder.configureTextView(rewardTeaserText, rewardTeaserView);
                rewardTeaserText.setVisibility(View.VISIBLE);
            } else {
                rewardTeaserText.setVisibility(View.GONE);
            }

            ImageView imageView = (ImageView)rewardCellView.findViewById(R.id.reward_image);

            // The thumbnail is requested here at bind time as well as in loadRewardImage when the
            // row is reported visible.
            imageView.setBackgroundResource(R.color.white);
            GlideApp
                    .withView(imageView)
                    .load(reward.thumbnailDetails.thumbnailImageUrl)
                    .centerCrop()
                    .into(imageView);

            //Always show the coins.
            rewardCellView.findViewById(R.id.reward_cell_kick_amount).setVisibility(View.VISIBLE);
            rewardCellView.findViewById(R.id.reward_section).setVisibility(View.VISIBLE);
        }
        // Type 7 cells take no click listener, so tapping them opens nothing.
        if (reward.elementType.intValue() == 7) {
            rewardCellView.setOnClickListener(null);
        } else {
            rewardCellView.setOnClickListener(this);
        }
    }

    public void setTextColors(TextView rewardDescriptionText, TextView rewardCurrencyText, int color) {
        rewardDescriptionText.setTextColor(color);
        rewardCurrencyText.setTextColor(color);
    }

    public void setRewards(ArrayList<String> rewardIds, int almostThereIndex, int keepEarningIndex){
        this.rewardIds = rewardIds;
        this.almostThereIndex = almostThereIndex;
        this.keepEarningIndex = keepEarningIndex;
    }

    @Override
    public void onClick(View view) {
        // The flag lives on the adapter so that every cell in every row shares it; it is set
        // before the index check and stays set until the adapter's setter clears it.
        if (adapter.isDetailsLoading()) {
            return; // Ignore taps while details are loading
        }
        adapter.setDetailsLoading(true);
        // The tag is the reward index that bindRewardCell stored on this cell.
        int rewardIndex = (Integer)view.getTag();
        if(0 <= rewardIndex && rewardIndex < this.rewardIds.size()){
            String tappedRewardId = this.rewardIds.get(rewardIndex);
            Map<String, String> bundle = new HashMap<>();
            bundle.put("reward_id", tappedRewardId);
            if (screen != null) {
                screen.goToScreen(RewardDetailsV2Screen.class, bundle);
            }
            // The tap is logged even when the screen is null; reward_name is added only when the
            // reward and its detail screen details exist.
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (rewardsDataController != null && rewardsDataController.getReward(tappedRewardId) != null && rewardsDataController.getReward(tappedRewardId).detailScreenDetails != null) {
                params.put("reward_name", rewardsDataController.getReward(tappedRewardId).detailScreenDetails.detailTitle);
            }
            AnalyticsTracker.INSTANCE.logTapEvent("Reward Gift Card Tapped", params);
        }
    }
}
