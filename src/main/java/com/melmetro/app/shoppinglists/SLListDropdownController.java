/*
 * Runs the drop-down that shows the user's shopping lists under a header bar, along with its More
 * menu, which offers Rename and Delete for the current list. A subclass supplies onListSelected;
 * the inner SLListController fills the ListView and passes a tapped row back through that method.
 * setSelectedListInfo stores the current list and refreshes both the list and the header title.
 * showDropdown and hideDropdown play the animations, guarded by the isShown flag. A rename
 * notification may refresh the title, and destroy must be called to unregister the observer and
 * release the inner controller.
 */
package com.melmetro.app.shoppinglists;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class SLListDropdownController implements View.OnClickListener, INotificationObserver {
	/**
	 * One duration shared by the slide, fade, arrow-rotation and Done-button animations, so they
	 * all start and finish together.
	 */
	private int ANIMATION_DURATION_MS = 300;
	/**
	 * Set at the start of showDropdown and hideDropdown, before the animations run, so repeated
	 * calls during an animation do nothing and animateArrow reads the new state.
	 */
	private boolean isShown;
	private AlertViewFactory alertViewFactory;
	private NotificationCenter notificationCenter;
	private ShoppingListDataSource shoppingListDataSource;
	private View headerView;
	private View dropdownView;
	private View doneButton;
	private View moreButton;
	private ListView listView;
	private SLListController slListController;
	private SLOptionsDialog slOptionsDialog;
	private SLNamingDialog slNamingDialog;
	private SKAPI.ShoppingListInfo listInfo;
	private ArrayList<SLOptionsDialog.RowData> optionsList;
	/**
	 * Last id and title written to the header; updateHeader compares against these, and the rename
	 * and delete actions operate on this id.
	 */
	private String currentListId;
	private String currentListTitle;

	/**
	 * Receives the id of the row the user taps in the drop-down list.
	 */
	abstract public void onListSelected(String shoppingListId);

	public SLListDropdownController(AlertViewFactory alertViewFactory,
			NotificationCenter notificationCenter,
			ShoppingListDataSource shoppingListDataSource,
			View headerView, View dropdownView) {
		this.alertViewFactory = alertViewFactory;
		this.notificationCenter = notificationCenter;
		this.shoppingListDataSource = shoppingListDataSource;
		this.headerView = headerView;
		this.dropdownView = dropdownView;
		listView = (ListView) dropdownView.findViewById(R.id.sl_list);
		doneButton = headerView.findViewById(R.id.done_button);
		moreButton = headerView.findViewById(R.id.more_button);

		slListController = new SLListController(notificationCenter, shoppingListDataSource, listView) {
			public void onSelect(ShoppingListDataSource.ShoppingListSummary selectedListSummary) {
				onListSelected(selectedListSummary.shoppingListId);
			}
		};
		headerView.setOnClickListener(this);
		dropdownView.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		// Rename, Delete
		optionsList = new ArrayList<SLOptionsDialog.RowData>();
		optionsList.add(new SLOptionsDialog.RowData(R.string.shopping_lists_rename_list_button_text, SLOptionsDialog.RowType.TEXT));
		optionsList.add(new SLOptionsDialog.RowData(R.string.shopping_lists_delete_list_button_text, SLOptionsDialog.RowType.TEXT));
		// The header starts collapsed: Done is hidden until showDropdown reveals it.
		doneButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		// Only renames are observed; destroy removes this observer.
		notificationCenter.addObserver(this, "eventShoppingListRenamed");
	}

	public void destroy() {
		// Dialogs are closed before unregistering so that a dismissing naming dialog can still
		// post its dismiss event.
		dismissDialogs();
		notificationCenter.removeObserver(this);
		slListController.destroy();
	}

	public boolean isShown() {
		return isShown;
	}

	public void dismissDialogs() {
		// A reference is cleared only when its dialog was still showing; otherwise the old
		// instance stays referenced.
		if (slOptionsDialog != null && slOptionsDialog.isShowing()) {
			slOptionsDialog.dismiss();
			slOptionsDialog = null;
		}
		if (slNamingDialog != null && slNamingDialog.isShowing()) {
			slNamingDialog.dismiss();
			slNamingDialog = null;
		}
	}

	/**
	 * listInfo must be non-null, because its id is read before updateHeader's null check.
	 */
	public void setSelectedListInfo(SKAPI.ShoppingListInfo listInfo) {
		this.listInfo = listInfo;
		slListController.setShoppingListId(listInfo.shoppingListId);
		slListController.updateList();
		updateHeader();
	}

	public void showDropdown() {
		if (!isShown) {
			isShown = true;
			// Height is computed before the view becomes visible, so the first frame already has
			// the final size.
			updateListHeight();
			listView.setSelection(0);
			// Taps on the list are blocked while it slides in and are enabled again in
			// onAnimationEnd.
			listView.setEnabled(false);
			dropdownView.setVisibility(View.VISIBLE);
			Animation slideInTopAnimation = AnimationUtils.loadAnimation(dropdownView.getContext(), R.anim.slide_in_top);
			slideInTopAnimation.setInterpolator(new DecelerateInterpolator());
			slideInTopAnimation.setDuration(ANIMATION_DURATION_MS);
			slideInTopAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					listView.setEnabled(true);					
					doneButton.clearAnimation();
				}
				public void onAnimationRepeat(Animation animation) {
				}
			});
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0.3f, 1f);
			fadeInAnimation.setDuration(ANIMATION_DURATION_MS);
			animateArrow();
			dropdownView.startAnimation(fadeInAnimation);
			listView.startAnimation(slideInTopAnimation);
			// Done starts almost transparent at 0.1 and fades to full opacity alongside the slide.
			doneButton.setAlpha(0.1f);
			doneButton.setVisibility(View.VISIBLE);
			doneButton.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS).start();
		}
	}

	/**
	 * The drop-down stays visible during the fade-out, which ends at 0.1 alpha; its end listener
	 * then sets both the drop-down and Done to GONE.
	 */
	public void hideDropdown() {
		if (isShown) {
			isShown = false;
			listView.setEnabled(false);
			Animation slideOutTopAnimation = AnimationUtils.loadAnimation(dropdownView.getContext(), R.anim.slide_out_top);
			slideOutTopAnimation.setInterpolator(new AccelerateInterpolator());
			slideOutTopAnimation.setDuration(ANIMATION_DURATION_MS);
			AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0.1f);
			fadeOutAnimation.setDuration(ANIMATION_DURATION_MS);
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					doneButton.clearAnimation();
					doneButton.setVisibility(View.GONE);
					dropdownView.setVisibility(View.GONE);
				}
				public void onAnimationRepeat(Animation animation) {
				}
			});
			animateArrow();
			dropdownView.startAnimation(fadeOutAnimation);
			listView.startAnimation(slideOutTopAnimation);
			doneButton.animate().alpha(0.1f).setDuration(ANIMATION_DURATION_MS).start();
		}
	}
	private void animateArrow() {
		// isShown has already been flipped, so opening turns the arrow from 360 to 180 degrees and
		// closing turns it from 180 back to 360, pivoting on its centre; fillAfter keeps the final
		// angle once the animation ends.
		RotateAnimation rotate = new RotateAnimation(isShown ? 360f : 180f, isShown ? 180f : 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(ANIMATION_DURATION_MS);
		rotate.setFillAfter(true);
		rotate.setFillEnabled(true);
		headerView.findViewById(R.id.dropdown_arrow).startAnimation(rotate);
	}

	/**
	 * Sizes the list to its rows when they fit below the header and fills the parent otherwise;
	 * for example, screen 1920 minus status bar 60, header top 0 and header height 150 gives 1710,
	 * and paddings of 20 and 20 leave 1670, so rows totalling 800 get height 800 and rows
	 * totalling 2000 get MATCH_PARENT.
	 */
	private void updateListHeight() {
		int emptySpaceDropdownBottom = FrameConfigurator.maxScreenHeight(headerView.getContext());
		int statusBarHeight = FrameConfigurator.getStatusBarHeight(headerView.getResources());
		final int[] locationOnScreen = new int[2];
		headerView.getLocationInWindow(locationOnScreen);
		emptySpaceDropdownBottom -= (statusBarHeight + locationOnScreen[1] + headerView.getHeight());
		int listRowSum = slListController.getSumRowHeight();
		int maxDropdownHeight = emptySpaceDropdownBottom - dropdownView.getPaddingBottom() - dropdownView.getPaddingTop();
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) listView.getLayoutParams();
		if (listRowSum <= maxDropdownHeight) {
			layoutParam.height = listRowSum;
		} else {
			layoutParam.height = FrameLayout.LayoutParams.MATCH_PARENT;
		}
		listView.setLayoutParams(layoutParam);
	}

	private void updateHeader() {
		// The title text is written only when the id or the name differs from the cached pair, and
		// nothing happens before a list has been set.
		if (listInfo != null && (!listInfo.shoppingListId.equals(currentListId) || !listInfo.name.equals(currentListTitle))) {
			currentListId = listInfo.shoppingListId;
			currentListTitle = listInfo.name;
			((TextView) headerView.findViewById(R.id.title_text)).setText(currentListTitle);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the drop-down background or Done closes the drop-down, a view with id
		// list_flow_layout toggles it, and More opens the options dialog.
		if (id == R.id.sl_list_dropdown_layout || id == R.id.done_button) {
			hideDropdown();
		} else if (id == R.id.list_flow_layout) {
			if (isShown) {
				hideDropdown();
			} else {
				showDropdown();
			}
		} else if (id == R.id.more_button) {
			// Before each showing, the Delete row's rowStatus is set to 0.0 when one or no lists
			// exist and to 1.0 otherwise.
			optionsList.get(1).rowStatus = shoppingListDataSource.getShoppingListCount() <= 1 ? 0.0 : 1.0;
			slOptionsDialog = new SLOptionsDialog(v, optionsList, null) {
				@Override
				public void onClick(View v, SLOptionsDialog.RowData rowData, HashMap<String, Object> optionParams) {
					onDialogItemClick(v, rowData, optionParams);
				}
			};
			slOptionsDialog.show();
		}
	}

	/**
	 * Handles a tap on an options row: Delete asks for confirmation before deleting currentListId,
	 * and Rename opens a naming dialog pre-filled with the current title.
	 */
	private void onDialogItemClick(View v, SLOptionsDialog.RowData rowData, HashMap<String, Object> optionParams) {
		if (rowData.resId == R.string.shopping_lists_delete_list_button_text) {
			alertViewFactory.showCustomAlert(alertViewFactory.getString(R.string.common_alert_oops),
					alertViewFactory.getString(R.string.shopping_lists_delete_list_alert_text),
					true,
					alertViewFactory.getString(R.string.shopping_lists_common_delete_confirm_button_text),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							shoppingListDataSource.deleteShoppingList(currentListId);
						}
					},
					alertViewFactory.getString(R.string.shopping_lists_common_delete_cancel_button_text),
					null,
					null, null);
		} else if (rowData.resId == R.string.shopping_lists_rename_list_button_text) {
			slNamingDialog =
					new SLNamingDialog(notificationCenter, headerView, currentListTitle) {
				public void onClick(View v) {
					Integer id = v.getId();
					if (id == R.id.confirm_button) {
						// getCurrentText is trimmed, so a title that only gains surrounding spaces
						// is not renamed, although the dialog still closes.
						if (!currentListTitle.equals(slNamingDialog.getCurrentText())) {
							shoppingListDataSource.renameShoppingList(
									currentListId,
									slNamingDialog.getCurrentText());
						}
					}
					slNamingDialog.dismiss();
				}				
			};
			slNamingDialog.show();
		}
		// The options dialog closes after any row tap, including one that matches neither option.
		slOptionsDialog.dismiss();
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> params) {
		if (eventName.equals("eventShoppingListRenamed")) {
			String shoppingListId = (String) params.get("paramShoppingListId");
			// Only a rename of the list shown in the header triggers a header refresh; renames of
			// other lists are ignored.
			if (shoppingListId != null && shoppingListId.equals(currentListId)) {
				updateHeader();
			}
		}
	}
}
