/*
 * Builds and drives a horizontal strip of category subtabs for a feed screen. populateSubtabs
 * inflates one cell per category. It highlights the cell whose id matches selectedCategoryId and
 * posts a scroll to that cell once layout has run. A click on a cell re-highlights, fires the
 * cell's log event and tells the owning ISubtabScreen through a weak reference, but only when the
 * selected id changes. The first animateSubtabsOverIfNeeded slides the list in from the right
 * while the weThinkView label slides out. Callers should set the selected id before populating,
 * because selection is decided while the cells are built.
 */
package com.melmetro.app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.SimpleUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SubtabController {
	private ClientFlagsManager clientFlagsManager;
	private UserEventLogger eventLogger;
	private IUserEventCoordinator simpleCoordinator;
	/**
	 * Held weakly so the controller does not keep the screen alive; handleOptionsClick checks
	 * get() before use.
	 */
	private WeakReference<ISubtabScreen> subtabScreenRef;
	private HorizontalScrollView subtabList;
	private TextView weThinkView;
	private TextView trendingNow;
	private LinearLayout subtabItems;
	private TranslateAnimation subtabAnim;
	/**
	 * Set only after the first slide-in and not reset by clearSubtabs, so the slide plays at most
	 * once per controller.
	 */
	private boolean hasAnimateListIn;
	/**
	 * A null value selects a category whose categoryId is also null.
	 */
	private String selectedCategoryId;
	/**
	 * The cell currently highlighted; it is null after clearSubtabs, and unhighlightSubtab accepts
	 * that null.
	 */
	private View currentlySelectedTab;
	private Context context;

	/**
	 * The three paddings are converted with FrameConfigurator.pixelDimension before they are used
	 * as pixels.
	 */
	private static final int CELL_OUTER_PADDING = 8;
	private static final int CELL_NAME_PADDING = 16;
	private static final int WE_THINK_PADDING = 8;

	/**
	 * Milliseconds, shared by the list and label translate animations.
	 */
	private static final int ANIM_DURATION = 300;

	public SubtabController(ClientFlagsManager clientFlagsManager, UserEventLogger eventLogger,
			SimpleUserEventCoordinator simpleUserEventCoordinator, ISubtabScreen subtabScreen, Context context, View subtabs) {
		this.clientFlagsManager = clientFlagsManager;
		this.eventLogger = eventLogger;
		this.simpleCoordinator = simpleUserEventCoordinator;
		this.subtabScreenRef = new WeakReference<ISubtabScreen>(subtabScreen);
		this.context = context;

		this.subtabList = (HorizontalScrollView) subtabs.findViewById(R.id.subtab_list);
		this.subtabItems = (LinearLayout) subtabs.findViewById(R.id.subtab_items);
		this.weThinkView = (TextView) subtabs.findViewById(R.id.we_think);
		this.trendingNow = (TextView) subtabs.findViewById(R.id.trending_now);
		this.weThinkView.setTextColor(weThinkView.getResources().getColor(R.color.gray_181_186_195));
	}
	
	/**
	 * handleSubtabAnim tolerates a null weThinkView, which matters if the slide ends after this
	 * call.
	 */
	public void destroy() {
		this.subtabScreenRef = null;
		this.subtabList = null;
		this.weThinkView = null;
	}

	public void setSelectedCategoryId(String categoryId) {
		selectedCategoryId = categoryId;
	}

	public void clearSubtabsAndAnimations() {
		clearSubtabs();
		weThinkView.setVisibility(View.GONE);
	}

	/**
	 * Resetting the scroll makes the next population start at the left edge. Nulling the tab stops
	 * a later click from unhighlighting a removed cell.
	 */
	public void clearSubtabs() {
		trendingNow.setVisibility(View.GONE);
		subtabItems.removeAllViews();
		subtabList.setVisibility(View.GONE);
		subtabList.scrollTo(0, 0);
		currentlySelectedTab = null;
	}
	
	public boolean hasSubtabs() {
		return subtabItems.getChildCount() > 0;
	}
	
	public void startFindingNearbyAnim() {
		weThinkView.setVisibility(View.VISIBLE);
	}

	/**
	 * A null or empty list changes nothing. Cells are appended to subtabItems, so repopulating
	 * without clearSubtabs adds to the existing cells.
	 */
	public void populateSubtabs(ArrayList<SKAPI.Category> categories) {
		if (categories != null && !categories.isEmpty()) {
			configureSubtabs(categories);
		}
	}

	/**
	 * Switches only when the id changes. Selected null and clicked "x" switches. "x" then "x" does
	 * nothing. "x" then a null id switches, because "x".equals(null) is false.
	 */
	private void handleOptionsClick(SKAPI.Category category) {
		if (subtabScreenRef.get() != null) {
			if ((selectedCategoryId == null && category != null && category.categoryId != null)
					 || (selectedCategoryId != null && !selectedCategoryId.equals(category.categoryId))) {
				setSelectedCategoryId(category.categoryId);
				subtabScreenRef.get().switchSubtab(category);
			}
		}
	}

	/**
	 * With a 200 px label and padding that converts to 16 px, the offset is 216. The list moves
	 * from x=216 to 0 while the label moves from 0 to -216, both over ANIM_DURATION.
	 */
	public void animateSubtabsOverIfNeeded() {
		subtabList.setVisibility(View.VISIBLE);
		// Later calls only show the list and hide the label, without animating.
		if (hasAnimateListIn) {
			weThinkView.setVisibility(View.GONE);
			return;
		}
		int weThinkOffset = weThinkView.getWidth() + FrameConfigurator.pixelDimension(WE_THINK_PADDING, weThinkView);
		subtabAnim = new TranslateAnimation(Animation.ABSOLUTE, weThinkOffset, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		subtabAnim.setDuration(ANIM_DURATION);
		// The listener hides the label once the list has arrived, because the label's own
		// animation does not keep it hidden.
		subtabAnim.setAnimationListener(new SubtabAnimListener(this));
		TranslateAnimation weThinkAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -weThinkOffset, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		weThinkAnim.setDuration(ANIM_DURATION);
		subtabList.startAnimation(subtabAnim);
		weThinkView.startAnimation(weThinkAnim);
		hasAnimateListIn = true;
	}

	/**
	 * Called from SubtabAnimListener at animation end, possibly after destroy has nulled
	 * weThinkView.
	 */
	private void handleSubtabAnim() {
		if (weThinkView != null) {
			weThinkView.setVisibility(View.GONE);
		}
		subtabAnim = null;
	}

	/**
	 * Cells are not measured yet, so each left edge is summed from configureCellWidths. If cell
	 * widths are 100 and 140, the third cell starts at 240. With no match the position stays 0;
	 * with several matches the last one wins.
	 */
	private void configureSubtabs(ArrayList<SKAPI.Category> categories) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		int currentWidth = 0;
		int currentlySelectedPosition = 0;
		for (int i = 0; i < categories.size(); i++) {
			SKAPI.Category category = categories.get(i);
			View cell = getSubtabCellView(layoutInflater, category.name);
			if (maybeSelectSubtabCell(cell, category)) {
				currentlySelectedTab = cell;
				currentlySelectedPosition = currentWidth;
			}
			configureCellClick(cell, category, i);
			currentWidth += configureCellWidths(cell, category.name);
			subtabItems.addView(cell);
		}
		// Posted so the scroll runs after the new cells are laid out and the list can reach that
		// offset.
		subtabList.post(new SelectPositionRunnable(subtabList, currentlySelectedPosition));
	}

	private View getSubtabCellView(LayoutInflater inflater, String categoryName) {
		View cell = inflater.inflate(R.layout.subtab_cell, subtabItems, false);
		((TextView) cell.findViewById(R.id.subtab_name)).setText(categoryName);
		return cell;
	}

	/**
	 * Matches when both ids are null or when they are equal; any other cell is reset to the gray
	 * color.
	 */
	private boolean maybeSelectSubtabCell(View cell, SKAPI.Category category) {
		boolean selected = false;
		if (category != null
				&& ((category.categoryId == null && selectedCategoryId == null) 
						|| (category.categoryId != null && category.categoryId.equals(selectedCategoryId)))) {
			highlightSelectedSubtab(cell);
			selected = true;
		} else {
			unhighlightSubtab(cell);
		}
		return selected;
	}

	/**
	 * horizontalDataPos is the category's index in the list. The action and element codes and the
	 * shared coordinator travel with each cell's log record.
	 */
	private void configureCellClick(View cell, SKAPI.Category category, int horizontalDataPos) {
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.action = 4;
		clientLogRecord.element = 44;
		clientLogRecord.horizontalListDataPos = horizontalDataPos;
		clientLogRecord.categoryId = category.categoryId;
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		optionalSetupParams.userEventCoordinator = simpleCoordinator;
		optionalSetupParams.suppressImpressions = true;
		// The root of R.layout.subtab_cell must be a UserEventRelativeLayout, or this cast throws.
		final UserEventRelativeLayout castedCell = (UserEventRelativeLayout) cell;
		castedCell.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
		cell.setOnClickListener(new SubtabClick(this, category));
	}

	/**
	 * The text view gets the name padding plus the text width, and the returned cell width also
	 * adds the outer padding. For 120 px of text, with 16 and 24 converting to 32 and 48 px, the
	 * text view is 152 and the result is 168.
	 */
	private int configureCellWidths(View cell, String categoryName) {
		SKTextView cellTextView = (SKTextView) cell.findViewById(R.id.subtab_name);
		int widthOfText = cellTextView.measureTextWidth(categoryName);
		ViewGroup.LayoutParams cellTextViewParams = cellTextView.getLayoutParams();
		cellTextViewParams.width = FrameConfigurator.pixelDimension(CELL_NAME_PADDING, cellTextView) + widthOfText;
		int cellWidth = FrameConfigurator.pixelDimension(CELL_NAME_PADDING + CELL_OUTER_PADDING, cellTextView);
		return cellWidth + widthOfText;
	}

	/**
	 * Scrolls the cell into view using the display width, not the list width. With scrollX 0,
	 * width 1080 and a cell right edge of 1200, the overflow is 120, so it scrolls to 120. A cell
	 * cut off on the left scrolls to its left edge.
	 */
	private void highlightSelectedSubtab(View cell) {
		if (cell != null) {
			int currentScrollX = subtabList.getScrollX();
			int screenWidth = subtabList.getResources().getDisplayMetrics().widthPixels;
			int nonVisibleWidth = cell.getRight() - currentScrollX - screenWidth;
			if (cell.getLeft() - currentScrollX < 0) {
				subtabList.smoothScrollTo(cell.getLeft(), 0);
			} else if (nonVisibleWidth > 0) {
				subtabList.smoothScrollTo(currentScrollX + nonVisibleWidth, 0);
			}
			TextView subtabName = (TextView) cell.findViewById(R.id.subtab_name);
			subtabName.setTextColor(context.getResources().getColor(R.color.melmetroBlue));
			subtabName.setBackgroundDrawable(null);
		}
	}

	private void unhighlightSubtab(View cell) {
		if (cell != null) {
			TextView subtabName = (TextView) cell.findViewById(R.id.subtab_name);
			subtabName.setTextColor(subtabName.getResources().getColor(R.color.gray_181_186_195));
			subtabName.setBackgroundDrawable(null);
		}
	}

	/**
	 * Clicking the tab already selected is ignored. Otherwise it highlights the new tab,
	 * unhighlights the old one, logs the event, then notifies the screen.
	 */
	private void handleSubtabClick(View clickedView, SKAPI.Category category) {
		if (clickedView != currentlySelectedTab) {
			highlightSelectedSubtab(clickedView);
			unhighlightSubtab(currentlySelectedTab);
			currentlySelectedTab = clickedView;
			UserEventRelativeLayout getCatalogLayout = (UserEventRelativeLayout) clickedView;
			getCatalogLayout.triggerEvent();
			handleOptionsClick(category);
		}
	}

	/**
	 * Holds the list weakly so a pending post does not keep a discarded view alive.
	 */
	private static class SelectPositionRunnable implements Runnable {
		private WeakReference<HorizontalScrollView> listRef;
		private int position;

		public SelectPositionRunnable(HorizontalScrollView list,
				int position) {
			listRef = new WeakReference<HorizontalScrollView>(list);
			this.position = position;
		}

		@Override
		public void run() {
			if (listRef.get() != null) {
				listRef.get().scrollTo(position, 0);
			}
		}

	}

	/**
	 * Holds the controller weakly so the views do not keep it alive; onClick does nothing once
	 * the controller has been collected.
	 */
	private static class SubtabClick implements View.OnClickListener {
		private WeakReference<SubtabController> controllerRef;
		private SKAPI.Category category;

		public SubtabClick(SubtabController controller, SKAPI.Category category) {
			controllerRef = new WeakReference<SubtabController>(controller);
			this.category = category;
		}

		@Override
		public void onClick(View v) {
			SubtabController controller = controllerRef.get();
			if (controller != null) {
				controller.handleSubtabClick(v, category);
			}
		}
	}

	/**
	 * Only the end of the list's slide-in matters; the controller is held weakly.
	 */
	private static class SubtabAnimListener implements Animation.AnimationListener {
		private WeakReference<SubtabController> adapterRef;

		public SubtabAnimListener(SubtabController adapter) {
			adapterRef = new WeakReference<SubtabController>(adapter);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (adapterRef.get() != null) {
				adapterRef.get().handleSubtabAnim();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// do nothing
		}
	}

	/**
	 * Implemented by the owning screen; called from handleOptionsClick when the selected category
	 * id changes.
	 */
	public interface ISubtabScreen {
		public void switchSubtab(SKAPI.Category category);
	}
}
