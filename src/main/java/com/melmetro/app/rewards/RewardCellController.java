/*
 * Fills the two-column rows of the rewards mall list, where each row shows a left and a right
 * reward cell looked up by position in a list of reward ids. setData must run first, because it
 * supplies the ids, the offsets where group headers start, and a fresh per-row cache of thumbnail
 * URLs. getView inflates or recycles a row, fills each cell through populateRewardCell and picks
 * the row's header. getImagesToFetch names the thumbnails a row needs, and putImage later puts
 * each fetched bitmap into the matching cell. Each filled cell carries its offset as a tag, which
 * onClick reads to open that reward's detail screen.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.ViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class RewardCellController implements View.OnClickListener {

	/**
	 * Offset in rewardIds of the first reward under the "almost there" header; getView compares it
	 * with each row's left offset.
	 */
	private int almostThereIndex;
	/**
	 * Offset in rewardIds of the first reward under the "keep earning" header.
	 */
	private int keepEarningIndex;
	private Context context;
	private LayoutInflater inflater;
	private AppScreen parentScreen;
	private static String LEFT_REWARD_IMAGE_TAG = "left_reward_image";
	private static String RIGHT_REWARD_IMAGE_TAG = "RIGHT_REWARD_IMAGE";
	// element types whose cost is compared against the user's balance
	private static final int[] AFFORDABLE_REWARD_TYPES = {3, 2}; 
	
	private ArrayList<String> rewardIds;
	/**
	 * Caches, per list row, the thumbnail URLs keyed by left or right tag, so a row's URLs are
	 * worked out once; setData replaces it with an empty map, which drops every cached row.
	 */
	private HashMap<Integer, HashMap<ViewId, String>> rowPositionImagesUrls = null;
	/**
	 * The row children passed to ViewDefaults when a row is inflated; resetViewDefaults is called
	 * on them each time the row is reused.
	 */
	private int[] childIds = new int[] {R.id.reward_image, R.id.reward_cell_kick_amount, R.id.reward_denomination, R.id.reward_teaser_text, 
			R.id.reward_section, R.id.cost_group_header, R.id.reward_milestone_image, R.id.cost_group_header_text};
	private RewardsDataController rewardsDataController;
	private ImageManager imageManager;
	private ViewBuilder viewBuilder;
	private RewardsMallListAdapter rewardsMallListAdapter;
	private ProfilePoints profilePoints;
	private ClientFlagsManager clientFlagsManager;
	
	public RewardCellController(Context context, LayoutInflater inflater, AppScreen parentScreen, RewardsMallListAdapter rewardMallListAdapter,
			ImageManager imageManager, ViewBuilder viewBuilder, RewardsDataController rewardsDataController, ProfilePoints profilePoints, ClientFlagsManager clientFlagsManager){
		this.context = context;
		this.inflater = inflater;
		this.parentScreen = parentScreen;
		this.imageManager = imageManager;
		this.viewBuilder = viewBuilder;
		this.rewardsDataController = rewardsDataController;
		this.rewardsMallListAdapter = rewardMallListAdapter;
		this.profilePoints = profilePoints;
		this.clientFlagsManager = clientFlagsManager;
	}
	
	public void setData(ArrayList<String> rewardIds,
			int almostThereIndex, int keepEarningIndex) {
		this.rewardIds = rewardIds;
		this.almostThereIndex = almostThereIndex;
		this.keepEarningIndex = keepEarningIndex;
		// getImagesToFetch reads this map and getView reads rewardIds, so calling either before
		// setData fails on a null field.
		this.rowPositionImagesUrls = new HashMap<Integer, HashMap<ViewId, String>>();
	}
	
	public void destroy() {

	}
	
	/**
	 * Adds at most one URL to urls, skipping an index past the end or a null id. An even index is
	 * filed under the left tag and an odd index under the right tag, so putImage can route the
	 * bitmap to the right cell.
	 */
	private void getThumbnailUrlFromOffset(HashMap<ViewId, String> urls, int index) {
		if (index < rewardIds.size()){
			String rewardId = rewardIds.get(index);
			if (rewardId != null){
				RewardMallElementV2 elem = rewardsDataController.getReward(rewardId);
				// Every reward that has a thumbnail URL gets a thumbnail request.
				if (elem.thumbnailDetails != null && elem.thumbnailDetails.thumbnailImageUrl != null){
					if(index % 2 == 0) {
						urls.put(new ViewId(LEFT_REWARD_IMAGE_TAG), elem.thumbnailDetails.thumbnailImageUrl);
					} else {									
						urls.put(new ViewId(RIGHT_REWARD_IMAGE_TAG), elem.thumbnailDetails.thumbnailImageUrl);
					}
				}
			}

		}
	}
	
	public HashMap<ViewId, String> getImagesToFetch(int listRow) {
		if (!rowPositionImagesUrls.containsKey(listRow)) {
			HashMap<ViewId, String> urls = new HashMap<ViewId, String>();
			// The list row number runs two ahead of the reward rows, so listRow 2 gives offset 0
			// and asks for the thumbnails of ids 0 and 1.
			int offset = (listRow - 2) * RewardsMallListAdapter.NUM_COLS;
			getThumbnailUrlFromOffset(urls, offset);
			getThumbnailUrlFromOffset(urls, offset + 1);
			rowPositionImagesUrls.put(listRow, urls);
		}
		return rowPositionImagesUrls.get(listRow);
	}
	
	public void putImage(View rowView, ViewId viewId, Bitmap bitmap) {

		String tag = viewId.stringValue();

		// Any tag other than the two cell tags is ignored, and the image goes into the
		// reward_image child of the matching half of the row.
		if(tag == LEFT_REWARD_IMAGE_TAG) {
			ImageView imageView = (ImageView)rowView.findViewById(R.id.left_reward).findViewById(R.id.reward_image);
			imageView.setImageBitmap(bitmap);
		}
		else if (tag == RIGHT_REWARD_IMAGE_TAG) {
			ImageView imageView = (ImageView)rowView.findViewById(R.id.right_reward).findViewById(R.id.reward_image);
			imageView.setImageBitmap(bitmap);
		}
		
	}
		
	/**
	 * Sets the same color and style on both the amount text and the currency label, so the two
	 * always match.
	 */
	public void setAffordableRewardText(TextView rewardDescriptionText, TextView rewardCurrencyText, int color, int typeface) {
		rewardDescriptionText.setTextColor(color);
		rewardCurrencyText.setTextColor(color);
		rewardDescriptionText.setTypeface(null, typeface);
		rewardCurrencyText.setTypeface(null, typeface);
	}
	
	/**
	 * A reward counts as affordable only when its type is listed, it has at least one
	 * denomination, and the coin balance covers the first denomination's cost. For example, a
	 * balance of 500 against a cost of 400 gives true, while a cost of 600 gives false.
	 */
	private boolean isRewardAffordable(RewardMallElementV2 rewardElem) {
		if(!isRewardTypeAffordable(rewardElem.elementType)) {
			return false;
		}
		else if(rewardElem.denominations == null || rewardElem.denominations.size() <= 0) {
			return false;
		}
		else {
			int currentPointBalance = this.profilePoints.getCoinsBalance();
			return currentPointBalance >= rewardElem.denominations.get(0).costInKicks;
		}
	}
	
	private boolean isRewardTypeAffordable(int type) {
		for(int i = 0; i < AFFORDABLE_REWARD_TYPES.length; i++) {
			if(type == AFFORDABLE_REWARD_TYPES[i]) {
				return true;
			}
		}
		
		return false;
	}
	
	public void populateRewardCell(FrameLayout rewardCell, final RewardMallElementV2 rewardElem, int cellOffset){
		// onClick reads this tag to find which reward was tapped.
		rewardCell.setTag(cellOffset);
		if((rewardElem.elementType == 3) || 
				(rewardElem.elementType == 2)) {
			com.melmetro.app.fetchers.api.skapi.View kickAmountView = rewardElem.thumbnailDetails.kickAmountView;

			if (kickAmountView != null) {
				TextView rewardDescriptionText = (TextView) rewardCell.findViewById(R.id.reward_description);
				TextView rewardCurrencyText = (TextView) rewardCell.findViewById(R.id.reward_cell_currency);
				
				boolean movePlusSign = false;
				int rewardCostInKicks = RewardsDataController.getRewardCostInKicks(rewardElem);
				// Integer.MAX_VALUE means no single cost was found, so the server text is kept. A
				// trailing plus is then moved from the amount to the currency label, so "500+"
				// shows as "500" with the label followed by "+".
				if(rewardCostInKicks != Integer.MAX_VALUE) {
					kickAmountView.text = Integer.toString(rewardCostInKicks);
				}
				else if(kickAmountView.text.endsWith("+")){
					kickAmountView.text =  kickAmountView.text.substring(0, kickAmountView.text.length() - 1);
					movePlusSign = true;
				}
				
				rewardCurrencyText.setText(context.getResources().getQuantityString(R.plurals.common_caps_kick_amount_label, 0));
				
				if(rewardElem.denominations != null && rewardElem.denominations.size() > 0 ) {
					// More than one denomination also means the price can go higher, so the plus
					// is shown as well.
					if(rewardElem.denominations.size() > 1){
						movePlusSign = true;
					}
				}
				
				if(movePlusSign){
					rewardCurrencyText.append("+");
				}
				
				viewBuilder.configureTextView(rewardDescriptionText, kickAmountView);
				// Starts from gray normal text before any highlight is applied, so a recycled cell
				// never keeps the highlight of the reward it showed before.
				setAffordableRewardText(rewardDescriptionText, rewardCurrencyText, context.getResources().getColor(R.color.bg_tile_gray), Typeface.NORMAL);
				
				if(rewardElem.elementType == 3 && isRewardAffordable(rewardElem)) {
					setAffordableRewardText(rewardDescriptionText, rewardCurrencyText, context.getResources().getColor(R.color.melmetroBlue), 
							Typeface.BOLD);
				}
				else if(rewardElem.elementType == 2) {
					HashMap<String, ArrayList<String>> groupRewardMapping = this.rewardsDataController.getGroupRewardIdsMapping();
					
					if(groupRewardMapping != null) 
					{
						String groupType = null;
						if(rewardElem.groupDetails != null) {
							groupType = rewardElem.groupDetails.groupType;
						}
						
						if(groupType != null) {
							ArrayList<String> groupReward = groupRewardMapping.get(rewardElem.groupDetails.groupType);
		
							if(groupReward != null) {
								for(String rewardId : groupReward) {
									RewardMallElementV2 groupRewardElem = this.rewardsDataController.getReward(rewardId);
									
									if(groupRewardElem != null && isRewardAffordable(groupRewardElem)) {
										setAffordableRewardText(rewardDescriptionText, rewardCurrencyText, context.getResources().getColor(R.color.teal), 
												Typeface.BOLD);
										break;
									}
								}
							}
						}
					}			
				}
				
			}

			com.melmetro.app.fetchers.api.skapi.View teaserView = rewardElem.thumbnailDetails.teaserView;
			TextView rewardTeaserText = (TextView)rewardCell.findViewById(R.id.reward_teaser_text);

			if (teaserView != null) {
				rewardTeaserText.setVisibility(View.VISIBLE);
				viewBuilder.configureTextView(rewardTeaserText, teaserView);
				rewardTeaserText.setVisibility(View.VISIBLE);
			} else {
				rewardTeaserText.setVisibility(View.GONE);
			}

			ImageView rewardImage = (ImageView)rewardCell.findViewById(R.id.reward_image);

			// Only the cache is checked here, so the bitmap may be null until getImagesToFetch and
			// putImage supply it.
			Bitmap rewardThumbnailBm = imageManager.findBitmapInCache(rewardElem.thumbnailDetails.thumbnailImageUrl); 
			rewardImage.setImageBitmap(rewardThumbnailBm);
			rewardImage.setBackgroundResource(R.color.white);
			rewardCell.findViewById(R.id.reward_cell_kick_amount).setVisibility(View.VISIBLE);
			rewardCell.findViewById(R.id.reward_section).setVisibility(View.VISIBLE);

		}

		// type 7 cells are not clickable
		if (rewardElem.elementType != 7) {
			rewardCell.setOnClickListener(this);
		}
		else {
			// Rows are recycled, so the listener is cleared here to stop a view that once showed a
			// clickable reward from staying clickable.
			rewardCell.setOnClickListener(null);
		}
	}

	/**
	 * Hides only the amount section; other children are restored by resetViewDefaults when the row
	 * is reused.
	 */
	private void populateBlankCell(FrameLayout rewardCell) {
		RelativeLayout rewardElement = (RelativeLayout) rewardCell.findViewById(R.id.reward_cell_kick_amount);
		rewardElement.setVisibility(View.GONE);
	}
	
	public View getView(View convertView, final ViewGroup parent, int row) {

		ViewHolder viewHolder;

		// A new row gets a holder that records its defaults, while a reused row is first reset so
		// nothing left over from its last position shows through.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.reward_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(convertView);
			viewHolder.setViewDefaults(new ViewDefaults(convertView, childIds));
			convertView.setTag(viewHolder);   
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
			viewHolder.resetViewDefaults();
		}

		LinearLayout costGroupHeader = (LinearLayout) viewHolder.getView(R.id.cost_group_header);
		ImageView rewardMilestoneImage = (ImageView) viewHolder.getView(R.id.reward_milestone_image);
		TextView costGroupHeaderText = (TextView) viewHolder.getView(R.id.cost_group_header_text);

		int leftRewardOffset = row * RewardsMallListAdapter.NUM_COLS;		
		String rewardId = this.rewardIds.get(leftRewardOffset);
		FrameLayout leftRewardCell = (FrameLayout) viewHolder.getView(R.id.left_reward);

		// A null id leaves the left cell unclickable but does not change what it shows.
		if (rewardId != null){		
			RewardMallElementV2 leftRewardElem = rewardsDataController.getReward(this.rewardIds.get(leftRewardOffset));
			populateRewardCell(leftRewardCell, leftRewardElem, leftRewardOffset);
		}
		else {		
			leftRewardCell.setOnClickListener(null);
		}

		// The checks run in order, so if almostThereIndex is 0 the "almost there" header is shown
		// instead of "redeem now". The "keep earning" branch changes only the text, not the
		// milestone image.
		if (leftRewardOffset == almostThereIndex){
			costGroupHeader.setVisibility(View.VISIBLE);
			rewardMilestoneImage.setImageResource(R.drawable.milestone_rewardsmall_blue);
			costGroupHeaderText.setText(R.string.rewards_mall_screen_almost_there_header);
		} else if (leftRewardOffset == keepEarningIndex){
			costGroupHeader.setVisibility(View.VISIBLE);
			costGroupHeaderText.setText(R.string.rewards_mall_screen_keep_earning_header);
		} else if (leftRewardOffset == 0){
			costGroupHeader.setVisibility(View.VISIBLE);
			rewardMilestoneImage.setImageResource(R.drawable.milestone_rewardsmall_green);
			costGroupHeaderText.setText(R.string.rewards_mall_screen_redeem_now_header);
		}
		else {

			costGroupHeader.setVisibility(View.GONE);
		}

		int rightRewardOffset = row * RewardsMallListAdapter.NUM_COLS + 1;
		FrameLayout rightRewardCell = (FrameLayout) viewHolder.getView(R.id.right_reward);

		// The right cell can fall past the end of the list, as in the last row of a list with an
		// odd number of ids, and is then shown blank.
		String rightRewardId = rightRewardOffset < this.rewardIds.size() ? this.rewardIds.get(rightRewardOffset) : null;
		if (rightRewardOffset < this.rewardIds.size() && rightRewardId != null){	

			RewardMallElementV2 rightRewardElem = rewardsDataController.getReward(this.rewardIds.get(rightRewardOffset));
			populateRewardCell(rightRewardCell, rightRewardElem, rightRewardOffset);
		}
		else {

			populateBlankCell(rightRewardCell);
			rightRewardCell.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The adapter's loading flag is set before the screen changes, so a second tap that
		// arrives while it is set does nothing. An offset outside the list opens no screen.
		if(!rewardsMallListAdapter.getDetailsLoading() ){
			rewardsMallListAdapter.setDetailsLoading(true);
			int offset = (Integer) v.getTag();
			if (offset >= 0 && offset < this.rewardIds.size()){
				String rewardId = this.rewardIds.get(offset);
				Map<String, String> params = new HashMap<String, String>();
				params.put("reward_id", rewardId);
				if (parentScreen != null) {
					parentScreen.goToScreenInCurrentActivity(RewardDetailsV2Screen.class, params);
				}
			}
		}
	}

}
