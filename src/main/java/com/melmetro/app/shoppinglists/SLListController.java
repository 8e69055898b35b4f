/*
 * Binds a ListView to an SLListAdapter and keeps it current by listening to NotificationCenter
 * events; any shopping-list event reloads the summaries from the data source. Tapping row 0 grows
 * the button row to entry height while fading the button out, then opens an SLNamingDialog whose
 * confirm button creates a list. The eventDismissHandleDialog notification shrinks the row back.
 * Tapping any other row marks it selected and hands it to onSelect, which a concrete subclass
 * supplies. destroy unregisters the observer added in the constructor.
 */
package com.melmetro.app.shoppinglists;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

/**
 * Controller that manages the building, presentation and logic of the list drop down
 */
public abstract class SLListController implements AdapterView.OnItemClickListener, INotificationObserver {

	/**
	 * Length of both the grow and the shrink animation of the button row.
	 */
	public static final int ANIMATION_DURATION_MS = 60;
	/** row height in dp */
	public static final int LIST_BUTTON_ROW_HEIGHT = 64;
	/** row height in dp */
	public static final int LIST_ENTRY_ROW_HEIGHT = 70;

	private SLListAdapter adapter;
	private NotificationCenter notificationCenter;
	private ListView listView;
	private ShoppingListDataSource shoppingListDataSource;
	/**
	 * The currently open naming dialog. Being non-null also tells onNotification that a dismiss
	 * event should restore the button row.
	 */
	private SLNamingDialog dialog;

	/**
	 * The controller receives the seven events registered here from construction until destroy is
	 * called.
	 */
	public SLListController(NotificationCenter notificationCenter, ShoppingListDataSource shoppingListDataSource, ListView listView) {
		this.notificationCenter = notificationCenter;
		this.shoppingListDataSource = shoppingListDataSource;
		this.listView = listView;
		adapter = new SLListAdapter(listView.getContext());
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		notificationCenter.addObserver(this, "eventDismissHandleDialog");
		notificationCenter.addObserver(this, "eventShoppingListReady");
		notificationCenter.addObserver(this, "eventShoppingListCreated");
		notificationCenter.addObserver(this, "eventShoppingListCreatedFinished");
		notificationCenter.addObserver(this, "eventShoppingListChanged");
		notificationCenter.addObserver(this, "eventShoppingListRenamed");
		notificationCenter.addObserver(this, "eventShoppingListDeleted");
	}

	/**
	 * stops listening for notifications.
	 */
	public void destroy() {
		notificationCenter.removeObserver(this);
	}

	/**
	 * dismisses the naming dialog if it is showing.
	 */
	public void dismissDialog() {
		// dialog is left non-null here, so a later eventDismissHandleDialog still triggers
		// afterDismissCreateDialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** returns the size of the list in px  */
	public int getSumRowHeight() {
		// Assumes one button row plus one entry row for each other adapter item. With three lists
		// (count 4) this is 3 × 70 + 64, with each constant passed through pixelDimension before
		// the sum.
		int entryRowHeight = FrameConfigurator.pixelDimension(LIST_ENTRY_ROW_HEIGHT, listView);
		int buttonRowHeight = FrameConfigurator.pixelDimension(LIST_BUTTON_ROW_HEIGHT, listView);
		return (adapter.getCount() - 1) * entryRowHeight + buttonRowHeight;
	}

	/**
	 * updates the list entries
	 */
	public void updateList() {
		// Reloads everything from the data source each time; the adapter prepends its button row
		// itself.
		adapter.setListSummaries(shoppingListDataSource.getShoppingListSummaries());
		adapter.notifyDataSetChanged();
	}

	/**
	 * set the selected shopping list id
	 */
	public void setShoppingListId(String shoppingListId) {
		adapter.setSelectedListId(shoppingListId);
		adapter.notifyDataSetChanged();
	}

	abstract public void onSelect(ShoppingListDataSource.ShoppingListSummary shoppingList);

	/** animates the create button row, then presents the naming dialog */
	private void beforeShowCreateDialog() {
		// getChildAt indexes the currently attached child views, so this reaches the button row
		// when it is the first visible child. onAnimationStart then scrolls it to the top with
		// setSelection.
		final View buttonItem = listView.getChildAt(adapter.getButtonRowPosition());
		final View buttonView = buttonItem.findViewById(R.id.create_list_button);
		final int scrollPosition = buttonItem.getTop();
		// Grows the row from its current height to the entry row height over 60 ms.
		ValueAnimator a = ValueAnimator.ofInt(buttonItem.getHeight(), FrameConfigurator.pixelDimension(LIST_ENTRY_ROW_HEIGHT, buttonView));
		a.setDuration(ANIMATION_DURATION_MS);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer) animation.getAnimatedValue();
				// fraction runs from 1 to 0. It fades the button out and, when the row started
				// scrolled (top not 0), moves its top toward 0 in step; a top of -40 becomes -20
				// halfway through.
				float fraction = 1 - animation.getAnimatedFraction();
				if (!(scrollPosition == 0)) {
					listView.setSelectionFromTop(adapter.getButtonRowPosition(), (int) (scrollPosition * fraction));
				}
				buttonItem.getLayoutParams().height = currentValue;
				buttonView.setAlpha(fraction);
				buttonItem.requestLayout();
			}
		});

		a.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// The dialog is built only after the row has grown. Any click in it dismisses it,
				// but only the confirm button creates a list, using the typed title.
				dialog = new SLNamingDialog(notificationCenter, buttonItem) {
					@Override
					public void onClick(View v) {
						Integer id = Integer.valueOf(v.getId());
						if (id == R.id.confirm_button) {
							String listTitle = dialog.getCurrentText();
							shoppingListDataSource.createShoppingList(listTitle);
						}
						dialog.dismiss();
					}
				};
				dialog.show();
				// The button was disabled in onAnimationStart and is re-enabled only once the
				// dialog is showing.
				buttonView.setEnabled(true);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				buttonView.setEnabled(false);
				listView.setSelection(adapter.getButtonRowPosition());
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		a.start();
	}

	/** restores the create button row after the naming dialog is dismissed */
	private void afterDismissCreateDialog() {
		// Reverses beforeShowCreateDialog: the height returns to the button row height and the
		// button alpha rises from 0 to 1 over 60 ms, with no scroll adjustment.
		final View buttonItem = listView.getChildAt(adapter.getButtonRowPosition());
		final View buttonView = buttonItem.findViewById(R.id.create_list_button);
		ValueAnimator a = ValueAnimator.ofInt(buttonItem.getHeight(), FrameConfigurator.pixelDimension(LIST_BUTTON_ROW_HEIGHT, buttonView));
		a.setDuration(ANIMATION_DURATION_MS);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer) animation.getAnimatedValue();
				buttonItem.getLayoutParams().height = currentValue;
				buttonView.setAlpha(animation.getAnimatedFraction());
				buttonItem.requestLayout();
			}
		});
		a.start();
	}

	@Override
	public void onNotification(String eventType, HashMap<String, Object> eventData) {
		// The dialog != null check runs the restore once per opened dialog. Clearing dialog first
		// means repeated dismiss events do nothing.
		if (eventType.equals("eventDismissHandleDialog") && dialog != null) {
			dialog = null;
			afterDismissCreateDialog();
		} else if (eventType.equals("eventShoppingListReady") ||
				eventType.equals("eventShoppingListCreated") ||
				eventType.equals("eventShoppingListCreatedFinished") ||
				eventType.equals("eventShoppingListChanged") ||
				eventType.equals("eventShoppingListRenamed") ||
				eventType.equals("eventShoppingListDeleted")) {
			// All six list events reload the whole list rather than applying the single change.
			updateList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A dialog still showing is closed first. Nulling dialog here means any
		// eventDismissHandleDialog that follows finds it null and does not run
		// afterDismissCreateDialog before the row grows again.
		if (position == adapter.getButtonRowPosition()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			beforeShowCreateDialog();
		} else {
			// The cast holds because every item after row 0 is a ShoppingListSummary. The
			// checkmark is updated before onSelect runs.
			ShoppingListDataSource.ShoppingListSummary shoppingListSummary = (ShoppingListDataSource.ShoppingListSummary) adapter.getItem(position);
			setShoppingListId(shoppingListSummary.shoppingListId);
			onSelect(shoppingListSummary);
		}
	}
}
