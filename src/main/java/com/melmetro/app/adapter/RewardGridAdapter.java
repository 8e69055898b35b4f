package com.melmetro.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.TextStyleConfigurator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * Implementation of Android Adapter for displaying list of
 * rewards
 * 
 */
public class RewardGridAdapter extends SKBaseAdapter implements IImageControllerCallback {
	/**
	 * Adapter for the reward grid. Images are loaded asynchronously: a view is tagged with a
	 * request tag while its image is pending, and the tag is cleared once the image is shown, so a
	 * non-null tag always means "still waiting".
	 */
	private Context context;
	private TextStyleConfigurator textStyleConfigurator;
	private GridView gridView;
	private ListImageController imageController;
	/**
	 * a list of all the rewards that might be shown
	 */
	private ArrayList<SKAPI.RewardMallElement> allRewards;
	
	/**
	 * the list of rewards actually being shown
	 * may or may not be the same as allRewards depending
	 * on whether filtering is applied
	 */
	private ArrayList<SKAPI.RewardMallElement> rewardsToDisplay;
	/**
	 * Maps a pending image tag to the tag of the text view that stays blank until that image
	 * arrives. Entries are added but never removed here, so the map grows with every distinct
	 * pending request.
	 */
	private HashMap<String, Object> kickBuckImgToTextTag;
	private ProfilePoints profilePoints;
			
	public RewardGridAdapter(Context context,
			TextStyleConfigurator textStyleConfigurator,
			GridView gridView, ImageManager imgMgr,
			ProfilePoints profilePoints) {
		this.context = context;
		this.textStyleConfigurator = textStyleConfigurator;
		this.gridView = gridView;
	
		imageController = new ListImageController(imgMgr,
				this.gridView, this);
		
		kickBuckImgToTextTag = new HashMap<String,Object>();
		this.profilePoints = profilePoints;
	}
	
	/**
	 * convenience call that sets data to all rewards
	 * and filters to top level previews
	 * @param rewardsList data to display
	 */
	public void setDataAndShowParents(ArrayList<SKAPI.RewardMallElement> rewardsList) {
		// there exists something to display
		if (rewardsList != null) {
			setData(rewardsList);	
			// A null parent id selects only top level elements, those whose parentElementId is
			// null or empty.
			filterRewards(null);
		}
	}
	
	/**
	 * sets the actual data
	 * @param rewards
	 */
	public void setData(ArrayList<SKAPI.RewardMallElement> rewards) {
		// null keeps the previous data
		if(rewards != null) {
			allRewards = rewards;
		}
	}
	
	/**
	 * all rewards that might be shown
	 * @return all rewards
	 */
	public ArrayList<SKAPI.RewardMallElement> getData() {
		return allRewards;
	}
	
	/**
	 * filters a set of rewards by matching
	 * the parent IDs
	 * @param parentId
	 */
	public void filterRewards(String parentId) {
		// filterRewardsIntoArray iterates allRewards, so setData must have been called with a
		// non-null list first, or this throws a NullPointerException.
		rewardsToDisplay = filterRewardsIntoArray(parentId);
		notifyDataSetChanged();
	}
	
	/**
	 * filters a set of rewards by matching
	 * the parent IDs
	 * @param parentId
	 */
	private ArrayList<SKAPI.RewardMallElement> filterRewardsIntoArray(String parentId) {
		ArrayList<SKAPI.RewardMallElement> toReturn =
			new ArrayList<SKAPI.RewardMallElement>();
		
		for (SKAPI.RewardMallElement element : allRewards) {
			// a null or empty parent id marks a top level element
			if (element.parentElementId == null ||
				element.parentElementId.length() == 0) {
				// With a non-null parentId, top level elements are never included, even when
				// parentId is empty.
				if (parentId == null)
					toReturn.add(element);
			}
			else if (element.parentElementId.equals(parentId)) {
				toReturn.add(element);
			}
		}
		return toReturn;
	}
		
	@Override
	public int getCount() {
		return rewardsToDisplay == null ? 0 : rewardsToDisplay.size();
	}

	@Override
	public Object getItem(int position) {
		return rewardsToDisplay == null ? null :
			rewardsToDisplay.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so the grid cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view = null;
		ViewHolder viewHolder = null;
		
		// Without a context or data this returns null, which the grid does not accept as a row
		// view.
		if (context != null && rewardsToDisplay != null) {
			if (convertView == null) {
				view = (RelativeLayout) LayoutInflater.from(context).
					inflate(R.layout.reward_mall_cell, null);
				viewHolder = new ViewHolder();
				viewHolder.populate(view);
				view.setTag(viewHolder);
			}
			else {
				view = (RelativeLayout) convertView;
				// Recycled cells keep their ViewHolder in the tag of the root view. This is
				// separate from the per-image tags set on the child views.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			SKAPI.RewardMallElement rewardCell = rewardsToDisplay.get(position);
			if(rewardCell != null) {
				
				if (rewardCell.elementId != null && rewardCell.elementId.length() > 0) {
					loadRowImages(rewardCell,viewHolder,position);
				} else {
					// An element without an elementId is drawn as an empty container. Clearing
					// every field stops content from a recycled cell showing through.
					viewHolder.cellLayout.setBackgroundResource(R.drawable.reward_container);
					viewHolder.icon.setImageBitmap(null);
					viewHolder.pointsImg.setImageBitmap(null);
					viewHolder.titleText.setText(null);
					viewHolder.pointsText.setText(null);
					viewHolder.cellLayout.setTag(null);
					viewHolder.icon.setTag(null);
					viewHolder.pointsImg.setTag(null);
					viewHolder.titleText.setTag(null);
					viewHolder.pointsText.setTag(null);
				}
			}
		}
		return view;
	}
	
	/**
	 * caches, loads a reward row's images
	 * @param elem
	 * @param viewHolder
	 * @param position
	 */
	private void loadRowImages(SKAPI.RewardMallElement elem,
			ViewHolder viewHolder,int position) {
		if(setImages) {
			Bitmap bitmap;
			String iconUrl = elem.iconThumbUrl;
			// The elementId prefix keeps requests for the same URL in different cells distinct, so
			// findViewWithTag can locate the right view.
			String iconTag = elem.elementId + elem.iconThumbUrl;
			bitmap = imageController.findBitmapInCache(iconUrl);
			viewHolder.icon.setImageBitmap(bitmap);
			if (bitmap == null) {
				viewHolder.icon.setTag(iconTag);
				imageController.loadImage(iconUrl, iconTag, this);
			}
			else {
				viewHolder.icon.setTag(null);
			}
			
			String titleTag = null;
			if (elem.topCellText != null &&
				elem.topCellText.length() > 0) {
				// The text is encoded after the first '|' so responseReceived can recover it from
				// the tag alone. For example, "42|500 kicks" displays "500 kicks".
				titleTag = elem.elementId + "|" + elem.topCellText;
			}
			
			String pointsTextTag = null;
			if (elem.bottomCellText != null &&
					elem.bottomCellText.length() > 0) {
					pointsTextTag = elem.elementId + "|" + elem.bottomCellText;
			}
			
			String bgUrl;
			String bgTag;
			String pointsUrl;
			String pointsTag;
			
			if (canAffordReward(elem)) {
				bgUrl = elem.activeBackgroundUrl;
				// The BGTAG prefix is what responseReceived uses to treat the view as a
				// RelativeLayout background rather than an ImageView.
				bgTag = BGTAG + elem.elementId + elem.activeBackgroundUrl;
	
				pointsUrl = elem.activeLabelBackgroundUrl;
				pointsTag = elem.elementId + elem.activeLabelBackgroundUrl;
			}
			else {
				bgUrl = elem.inactiveBackgroundUrl;
				bgTag = BGTAG + elem.elementId + elem.inactiveBackgroundUrl;
				
				pointsUrl = elem.inactiveLabelBackgroundUrl;
				pointsTag = elem.elementId + elem.inactiveLabelBackgroundUrl;
			}
			
			bitmap = imageController.findBitmapInCache(bgUrl);
			viewHolder.cellLayout.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			if (bitmap == null) {
				viewHolder.cellLayout.setTag(bgTag);
				// The title stays blank until its background arrives, so text is never drawn over
				// a missing image.
				viewHolder.titleText.setText(null);
				viewHolder.titleText.setTag(titleTag);
				if (titleTag != null) {
					kickBuckImgToTextTag.put(bgTag, titleTag);
				}
				imageController.loadImage(bgUrl, bgTag, this);	
			}
			else {
				viewHolder.cellLayout.setTag(null);
				viewHolder.titleText.setText(elem.topCellText);
				viewHolder.titleText.setTag(null);
			}
			
			bitmap = imageController.findBitmapInCache(pointsUrl);
			viewHolder.pointsImg.setImageBitmap(bitmap);
			if (bitmap == null) {
				viewHolder.pointsImg.setTag(pointsTag);
				viewHolder.pointsText.setText(null);
				if (pointsTextTag != null) {
					viewHolder.pointsText.setTag(pointsTextTag);
					kickBuckImgToTextTag.put(pointsTag,pointsTextTag);
				}
				imageController.loadImage(pointsUrl, pointsTag, this);
			}
			else {
				viewHolder.pointsImg.setTag(null);
				viewHolder.pointsText.setText(elem.bottomCellText);
				viewHolder.pointsText.setTag(null);
			}
			
			if (elem.topCellAndroidTextStyle != null) {
				textStyleConfigurator.setStyleForTextView(elem.topCellAndroidTextStyle, viewHolder.titleText);
			}
			
			if (elem.bottomCellAndroidTextStyle != null) {
				textStyleConfigurator.setStyleForTextView(elem.bottomCellAndroidTextStyle, viewHolder.pointsText);
			}
		}
	}
	
	/**
	 * determines whether or not a reward can be
	 * "afforded" by the user
	 * @param elem
	 * @return
	 */
	private boolean canAffordReward(SKAPI.RewardMallElement elem) {
		// Other types compare the coins balance against the cheapest cost, including the case
		// where the cost is Integer.MAX_VALUE and the reward is never affordable.
		boolean canAfford = true;
		// types 4, 6 and 5 are always shown as affordable
		if (elem.type.intValue() != 4 &&
				elem.type.intValue() != 6 &&
				elem.type.intValue() != 5) {
			int pointsBalance = profilePoints.getCoinsBalance();
			canAfford = pointsBalance >= costForReward(elem);
		}
		return canAfford;
	}
	
	/**
	 * gives the cost of a reward in points, with some adjustment
	 * for special cases where multiple denominations or
	 * categories exist
	 * @param elem
	 * @return
	 */
	private int costForReward(SKAPI.RewardMallElement elem) {
		// Unknown types, type 3 with no denominations, and type 2 with no children all keep
		// Integer.MAX_VALUE, which means unaffordable.
		int minCost = Integer.MAX_VALUE;
		if (elem.type.intValue() == 1) {
			minCost = com.melmetro.app.util.TypeUtils.toInt(elem.quantityItemRewardMallItemDetails.cost);
		}
		else if (elem.type.intValue() == 3) {
			// find the lowest denomination, and display that.
			for (SKAPI.Denomination denomination : elem.denominationItemRewardMallItemDetails.denominations) {
				if (denomination.cost.intValue() < minCost)
					minCost = denomination.cost;
			}
		}
		else if (elem.type.intValue() == 2) {
			// query the sub-categories and give back the cheapest one we find
			ArrayList<SKAPI.RewardMallElement> children = filterRewardsIntoArray(elem.elementId);
			for (SKAPI.RewardMallElement rewardMallElement : children) {
				int cost = costForReward(rewardMallElement);
				if (cost < minCost)
					minCost = cost;
			}
		}
		return minCost;
	}
	
	/**
	 * requests the still pending images of a row
	 * that has become visible
	 * @param elem
	 * @param viewHolder
	 * @param pos
	 */
	private void refreshRowImages(SKAPI.RewardMallElement elem,ViewHolder viewHolder,
			int pos) {
		String bgUrl;
		String pointsUrl;
		String iconUrl = elem.iconThumbUrl;
		
		if (canAffordReward(elem)) {
			bgUrl = elem.activeBackgroundUrl;
			pointsUrl = elem.activeLabelBackgroundUrl;
		}
		else {	
			bgUrl = elem.inactiveBackgroundUrl;
			pointsUrl = elem.inactiveLabelBackgroundUrl;
		}
		
		// The state of a tag decides whether a request is reissued, so images that are already
		// shown are not fetched again.
		Object bgTag = viewHolder.cellLayout.getTag();
		
		// a tag is only set while the image has not arrived yet
		if (bgTag != null) {
			imageController.loadImage(bgUrl, (String) bgTag , this);
		}
		
		Object pointsTag = viewHolder.pointsImg.getTag();
		
		// a tag is only set while the image has not arrived yet
		if (pointsTag != null) {
			imageController.loadImage(pointsUrl, (String) pointsTag, this);
		}
		Object iconTag = viewHolder.icon.getTag();
		if (iconTag != null)
			imageController.loadImage(iconUrl, (String) iconTag, this);	
		
	}
	
	public static String BGTAG = "BgUrl";
	
	@Override
	public void positionVisible(int pos, Object tag) {
		// pos is an index into rewardsToDisplay and must be within its current size.
		SKAPI.RewardMallElement rowData = rewardsToDisplay.get(pos);
		if (rowData != null && tag != null)
			refreshRowImages(rowData,(ViewHolder) tag,pos);
	}
	
	public static final char SEPARATOR = '|';

	@Override
	public void responseReceived(IImageControllerCallback c, String tag,
			String imageUrl, Bitmap bitmap) {
			if(tag != null && bitmap != null && setImages) {
				// A view with this tag is found only if it is still waiting for this exact
				// request. A recycled cell has been retagged by then, so late responses are
				// dropped.
				View viewByTag = gridView.findViewWithTag(tag);
				if (viewByTag != null) {
					if (tag.startsWith(BGTAG)) {
						((RelativeLayout) viewByTag).setBackgroundDrawable(
								new BitmapDrawable(context.getResources(), bitmap));
							viewByTag.setTag(null);
					}
					else {
						((ImageView) viewByTag).setImageBitmap(bitmap);
						viewByTag.setTag(null);
					}
					
					Object tagObj = kickBuckImgToTextTag.get(tag);
					if (tagObj != null) {
						TextView textView = (TextView)
							gridView.findViewWithTag(tagObj);
						if (textView != null) {
							String text = (String) tagObj;

							int idx = text.indexOf(SEPARATOR);
							// idx > 0 requires a non-empty prefix before '|'. Only the first '|'
							// splits the string, so the display text may itself contain '|'.
							if (idx > 0 && idx < text.length()) {
								String displayText = text.substring(idx + 1, text.length());
								textView.setText(displayText);
								textView.setTag(null);
							}
						}
					}
				}
			}
	}
	@Override
	public void initialize() {
		
	}
	
	@Override
	public void destroyAdapter() {
		// Pending image requests for the grid are cancelled, and callbacks that arrive later find
		// no tagged views.
		imageController.cancelAll(gridView);
	}
	
	static class ViewHolder
	 {
		 RelativeLayout cellLayout;
		 TextView titleText;
		 ImageView icon;
		 ImageView pointsImg;
		 TextView pointsText;
		 
		void populate(RelativeLayout view) {
			cellLayout = (RelativeLayout) view.findViewById(R.id.reward_cell_background);
			titleText = (TextView) view.findViewById(R.id.reward_cell_title);
			icon = (ImageView) view.findViewById(R.id.reward_cell_icon);
			pointsImg = (ImageView) view.findViewById(R.id.reward_cell_points_img);
			pointsText = (TextView) view.findViewById(R.id.reward_cell_points_text);
		}
	 }
}
