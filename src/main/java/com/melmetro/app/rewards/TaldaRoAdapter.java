/*
 * Shows a list of rewards two per row, lets the user tick one of them, and loads each reward's
 * thumbnail. Each list row holds a left and a right cell, and row n shows rewards 2n and 2n+1.
 * getView fills both cells from the image cache. It then asks the image controller to fetch that
 * row's images. The controller gets URLs from urlsForPosition under keys like "LEFT|<view id>" and
 * hands each bitmap back to responseReceived, which parses the key to find the cell and view. The
 * chosen reward is kept as selectedRewardId, together with the cell view that shows its tick, so
 * that a click can untick the old cell and tick the new one.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class TaldaRoAdapter extends SKAdapter implements IImageControllerCallback2 {

	/**
	 * Child views of one cell that get a ViewDefaults snapshot, which resetViewDefaults uses when
	 * a cell is reused.
	 */
	private int[] childIds = {R.id.reward_image, R.id.kick_amount, R.id.kicks_label, R.id.check_box};
	private List<RewardMallElementV2> rewards;
	private String selectedRewardId;
	private Context context;
	private ImageManager imageManager;
	private ListImageController2 imageController;
	/**
	 * The cell whose check box is currently shown as checked, so handleRewardClick can uncheck it.
	 */
	private View selectedRewardView;
	private static final String LEFT_INDICATOR = "LEFT";
	private static final String RIGHT_INDICATOR = "RIGHT";
   	private static final String SEPARATOR = "|";
   	/**
   	 * A weak reference, so the adapter and its click listeners do not keep the screen alive after
   	 * it is gone.
   	 */
   	private WeakReference<TaldaRoScreen> taldaRoScreenRef;
   	
   	public TaldaRoAdapter(Context context, AbsListView listView, ImageManager imageManager, TaldaRoScreen taldaRoScreen) {
   		this.context = context;
   		this.imageManager = imageManager;
   		this.imageController = new ListImageController2(imageManager, listView, this);
   		this.taldaRoScreenRef = new WeakReference<TaldaRoScreen>(taldaRoScreen);
   	}

	@Override
	public void destroyAdapter() {
		if(imageController != null) {
			imageController.cancelAll();
		}
	}
   	
	@Override
	public int getCount() {
		// Counts rows rather than rewards, rounding up so an odd last reward still gets a row: 5
		// rewards give ceil(2.5) = 3 rows.
		return rewards == null ? 0 : (int) Math.ceil(rewards.size()/2.0);
	}

	@Override
	public Object getItem(int position) {
		return rewards != null && position < rewards.size() ? rewards.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public boolean isEnabled(int position)
    {
		/*
		 * Whole rows are not clickable, as a row click could select two rewards.
		 * Selection is handled per cell by the RewardClick class.
		 */
        return false;
    }
	
	public void setRewards(List<RewardMallElementV2> rewardsV2)
	{
		rewards = rewardsV2;
	}
	
	private RewardMallElementV2 getLeftReward(int position) {
		int index = position*2;
		// For the last row of an odd list the index runs past the end, so null is returned: with 5
		// rewards, row 2 asks for index 4 on the left and index 5 on the right, and the right cell
		// gets null.
		return index < rewards.size() ? rewards.get(index) : null;
	}
	
	private RewardMallElementV2 getRightReward(int position) {
		int index = position*2 + 1;
		return index < rewards.size() ? rewards.get(index) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) { 
			convertView = inflater.inflate(R.layout.reward_picker_v2_row, parent, false);
		}
		View leftCell = convertView.findViewById(R.id.reward_picker_left_reward);
		populateCell(leftCell, getLeftReward(position));

		View rightCell = convertView.findViewById(R.id.reward_picker_right_reward);
		populateCell(rightCell, getRightReward(position));
		
		// Image loading is started after both cells are filled, so a bitmap already in the cache
		// is shown at once and only the missing ones arrive later through responseReceived.
		imageController.fetchImages(position);
		
		TaldaRoScreen taldaRoScreen = taldaRoScreenRef.get();
		if(taldaRoScreen != null)
		{
			// Rows being drawn means reward content is on screen, so the constraint the screen
			// added in init is cleared on each call.
			taldaRoScreen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		}
		return convertView; 
	}
	
	private void populateCell(View rewardCell, RewardMallElementV2 reward) {
		
		ViewHolder rewardViewHolder = (ViewHolder)rewardCell.getTag();
		// A holder is built once per cell view and stored as its tag. Recycled rows instead
		// restore their defaults, so text, images and ticks from the reward shown before do not
		// carry over.
		if(rewardViewHolder == null) {
			rewardViewHolder = new ViewHolder();
			rewardViewHolder.populate(rewardCell);
			ViewDefaults viewDefaults = new ViewDefaults(rewardCell, childIds);
			rewardViewHolder.setViewDefaults(viewDefaults);
			rewardCell.setTag(rewardViewHolder);
		} else {
			rewardViewHolder.resetViewDefaults();
		}
		
		if (reward != null) { // reward could be null w/ odd # of rewards in dataset
			if(reward.thumbnailDetails != null) {
				Bitmap b = imageManager.findBitmapInCache(reward.thumbnailDetails.thumbnailImageUrl);
				if(b != null) {
					ImageView rewardImageView = rewardViewHolder.getImageView(R.id.reward_image);
					rewardImageView.setImageBitmap(b);
				}
			}
			TextView kickAmount = rewardViewHolder.getTextView(R.id.kick_amount);
			if(reward.thumbnailDetails != null) {
				kickAmount.setText(reward.thumbnailDetails.kickAmountView.text);
			}
			
			TextView kicksLabel = rewardViewHolder.getTextView(R.id.kicks_label);
			kicksLabel.setText(R.string.common_kicks_label);
			
			View checkBox = rewardViewHolder.getView(R.id.check_box);
			checkBox.setVisibility(View.VISIBLE);
			// Only the matching reward gets a checked box and becomes selectedRewardView, while
			// every other cell keeps the state its defaults restored.
			if(reward.rewardMallItemId.equals(selectedRewardId)) {
				selectedRewardView = rewardCell;
				checkBox.setBackgroundResource(R.drawable.checkbox_blue_checked);
			}
			
			// The listener stores the reward id rather than the position, so a click selects the
			// reward this cell was last filled with.
			rewardCell.setOnClickListener(new RewardClick(reward.rewardMallItemId, this));
		} else {
			rewardViewHolder.getView(R.id.check_box).setVisibility(View.GONE);
			// An empty right cell clears the listener it may still hold from a recycled row, so
			// tapping it selects nothing.
			rewardCell.setOnClickListener(null);
		}
	}

	private void addUrlsForCell(HashMap<ViewId, String> urls, String indicator, RewardMallElementV2 reward) {
		if (reward != null) {
			if(reward.thumbnailDetails != null && reward.thumbnailDetails.thumbnailImageUrl != null) {
				// The key joins the side and the view id with SEPARATOR, which responseReceived
				// splits again to find the cell and the ImageView.
				urls.put(new ViewId(indicator + SEPARATOR + R.id.reward_image), reward.thumbnailDetails.thumbnailImageUrl);
			}
		}
	}
	
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
		HashMap<ViewId, String> imageUrls = new HashMap<ViewId, String>();
		RewardMallElementV2 leftReward = getLeftReward(position);
		addUrlsForCell(imageUrls, LEFT_INDICATOR, leftReward);
		RewardMallElementV2 rightReward = getRightReward(position);
		addUrlsForCell(imageUrls, RIGHT_INDICATOR, rightReward);
		return imageUrls;
	}

	@Override
	public void responseReceived(int position, ViewId elemId, View rowView, String imageUrl, Bitmap bitmap) {
		String elemIdString = elemId.stringValue();
		
		View cellView;
		if(elemIdString.startsWith(LEFT_INDICATOR)) {
			cellView = rowView.findViewById(R.id.reward_picker_left_reward);
		} else { // RIGHT_INDICATOR
			cellView = rowView.findViewById(R.id.reward_picker_right_reward);
		}
		ViewHolder viewHolder = (ViewHolder) cellView.getTag();
		// Reads the integer after the first "|": for "RIGHT|<id>" this is the view id passed to
		// getImageView.
		int viewId = Integer.valueOf(elemIdString.substring(elemIdString.indexOf(SEPARATOR) + 1));
		ImageView imageView = viewHolder.getImageView(viewId);
        imageView.setImageBitmap(bitmap);
	}
	
	private static class RewardClick implements View.OnClickListener
	{
		private String rewardMallId;
		/**
		 * The listener holds the adapter weakly, and a click after the adapter is gone does
		 * nothing.
		 */
		private WeakReference<TaldaRoAdapter> adapterRef;
	
		public RewardClick(String rewardMallId, TaldaRoAdapter adapter)
		{
			this.rewardMallId = rewardMallId;
			adapterRef = new WeakReference<TaldaRoAdapter> (adapter);
		}

		@Override
		public void onClick(View v) {
			TaldaRoAdapter adapter = adapterRef.get();
			if (adapter != null) {
				adapter.handleRewardClick(rewardMallId, v); 
			}
		}
		
	}
		
	/**
	 * Moves the tick from the previously selected cell to the tapped one and records the new id
	 * and cell as the selection.
	 */
	private void handleRewardClick(String rewardId, View cellView) {
		
		if(selectedRewardView != null) {
			View checkBox = selectedRewardView.findViewById(R.id.check_box); 
			checkBox.setBackgroundResource(R.drawable.checkbox_blue_unchecked);
		}
		View checkBox = cellView.findViewById(R.id.check_box); 
		checkBox.setBackgroundResource(R.drawable.checkbox_blue_checked);
		
		selectedRewardId = rewardId;
		selectedRewardView = cellView;
	}
	
	public void setSelectedRewardId(String selectedRewardId) {
		
		// A non-null id is stored, and its reward is moved to the front so it shows in the
		// top-left cell of the first row. The list must already be set, since it is looped over
		// without a null check, and it must accept remove and add.
		if(selectedRewardId != null) {
			
			this.selectedRewardId = selectedRewardId;
			//iterate through all the rewards and move the reward matching the given selectedRewardId to the top of the list
			RewardMallElementV2 selectedReward = null;
			for(RewardMallElementV2 reward : rewards) {

				if(reward.rewardMallItemId.equals(selectedRewardId)) {
					selectedReward = reward;
					break;
				}
			}
			if(selectedReward != null) {
				rewards.remove(selectedReward);
				rewards.add(0, selectedReward);
			}
		} else {
			
			// With no id given, the first reward becomes the selection, or null when there are no
			// rewards.
			if(rewards != null && rewards.size() > 0) {
				RewardMallElementV2 selectedReward = rewards.get(0);
				this.selectedRewardId = selectedReward.rewardMallItemId;
			} else {
				this.selectedRewardId = null;
			}
		}
	}
	
	public String getSelectedRewardId() {
		return selectedRewardId;
	}
	
	@Nullable
	public String getSelectedRewardName() {
		
		for(RewardMallElementV2 reward : rewards != null ? rewards : Collections.<RewardMallElementV2>emptyList()) {
			
			if(reward.rewardMallItemId.equals(selectedRewardId)) {
				return reward.detailScreenDetails != null ? reward.detailScreenDetails.detailTitle : null;
			}
		}
		// Reached when the rewards are not loaded yet, or the selected id is null or not in the
		// list: there is no name to give.
		return null;
	}
}
