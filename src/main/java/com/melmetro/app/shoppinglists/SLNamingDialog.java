/*
 * Shows a full-window dialog with a title field for naming a shopping list, either a new one or a
 * rename, with the field lined up with the anchor view's vertical position. Each constructor
 * builds the views through setupDialog before anything else touches them. Text edits drive a
 * weight animation that reveals or hides the confirm button beside cancel. The dialog is both the
 * update and the lifecycle listener for that animation, and the isConfirmButtonShown flag, set
 * before the animation starts, tells the callbacks which way it runs. Button taps and the Enter
 * key go to the subclass's onClick, and dismissing the dialog posts EVENT_DISMISS_HANDLE_DIALOG.
 */
package com.melmetro.app.shoppinglists;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

public abstract class SLNamingDialog extends Dialog 
implements TextWatcher, View.OnKeyListener, View.OnClickListener, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
	
	/**
	 * Delay before the button row slides in after show, so the field and keyboard appear first.
	 */
	private final int SHOW_BUTTONSET_DELAY_DURATION_MS = 200;
	private final int SHOW_BUTTONSET_ANIMATION_DURATION_MS = 300;
	private final int SHOW_BUTTON_ANIMATION_DURATION_MS = 300;
	/**
	 * Final layout weight of the confirm button; it animates between 0 and this value.
	 */
	private final float CONFIRM_BUTTON_WEIGHT = 0.8f;
	private final int CANCEL_BUTTON_MIN_WIDTH_DP = 70;
	
	public static final String EVENT_DISMISS_HANDLE_DIALOG = "eventDismissHandleDialog";
	
	/**
	 * Reflects the target state, which is set when an animation starts, not when it finishes.
	 */
	protected boolean isConfirmButtonShown;
	
	/**
	 * True for the create constructor and false for rename; it chooses the hint and button text
	 * and whether an unchanged title counts as a change.
	 */
	protected boolean isCreateDialog;
	protected String originalTitle;
	
	protected int cancelButtonMinWidth;
	
	protected EditText textTitle;
	protected View cancelButton;
	protected View confirmButton;
	protected View contentView;
	
	private NotificationCenter notificationCenter;
	
	public SLNamingDialog(
			NotificationCenter notificationCenter,
			View anchorView) {
		super(anchorView.getContext(), R.style.Theme_ListNamingDialog);
		isConfirmButtonShown = false;
		isCreateDialog = true;
		setupDialog(notificationCenter, anchorView);
	}

	public SLNamingDialog(
			NotificationCenter notificationCenter,
			View anchorView,
			String originalTitle) {
		super(anchorView.getContext(), R.style.Theme_ListNamingDialog);
		isConfirmButtonShown = false;
		this.originalTitle = originalTitle;
		isCreateDialog = false;
		setupDialog(notificationCenter, anchorView);
		// This must follow setupDialog, which finds textTitle; setText also triggers
		// afterTextChanged, and that does nothing here because the text equals originalTitle and
		// the button is already hidden.
		textTitle.setText(originalTitle);
		textTitle.selectAll();
	}

	private void setupDialog(NotificationCenter notificationCenter, View anchorView) {
		setCanceledOnTouchOutside(true);
		this.notificationCenter = notificationCenter;
		contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.sl_list_naming_dialog, null);
		textTitle = (EditText) contentView.findViewById(R.id.edit_list_title);
		cancelButton = contentView.findViewById(R.id.cancel_button);
		confirmButton = contentView.findViewById(R.id.confirm_button);
		textTitle.setHint(getHintTextResId());
		((SKButton) confirmButton).setButtonText(getConfirmButtonTextResId());
		textTitle.addTextChangedListener(this);
		textTitle.setOnKeyListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		contentView.setOnClickListener(this);
		// 70dp converted to pixels; below this cancel width, onAnimationUpdate leaves the weights
		// alone.
		cancelButtonMinWidth = FrameConfigurator.pixelDimension(CANCEL_BUTTON_MIN_WIDTH_DP, cancelButton);
		// Align the title field vertically with the anchor view.
		int[] locationOnScreen = new int[2];
		int statusBarHeight = FrameConfigurator.getStatusBarHeight(anchorView.getResources());
		anchorView.getLocationOnScreen(locationOnScreen);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textTitle.getLayoutParams();
		// Converts the anchor's screen Y into the dialog window's frame; for example, an anchor at
		// 300 with a 60 status bar gives a top margin of 240.
		layoutParams.topMargin = locationOnScreen[1] - statusBarHeight;
		textTitle.setLayoutParams(layoutParams);
		// Resize mode shrinks the window when the keyboard opens, so the slid-in buttons stay
		// reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the view inflated in setupDialog, so every field is already set before the system
		// creates the dialog.
		setContentView(contentView);
	}

	public void show() {
		super.show();
		textTitle.requestFocus();
		Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
		// The button row slides up from the bottom over 500ms, after the 200ms start offset.
		slideUpAnimation.setDuration(500);
		slideUpAnimation.setStartOffset(SHOW_BUTTONSET_DELAY_DURATION_MS);
		contentView.findViewById(R.id.buttonset_layout).startAnimation(slideUpAnimation);
	}

	public void dismiss() {
		super.dismiss();
		textTitle.requestFocus();
		// Constructors always store the passed center, so this check only guards against a null
		// argument.
		if (notificationCenter != null) {
			notificationCenter.notifyEvent(EVENT_DISMISS_HANDLE_DIALOG, null);
		}
	}

	public String getCurrentText() {
		// Trimmed, whereas afterTextChanged compares the untrimmed text with originalTitle.
		return textTitle.getText().toString().trim();
	}
	
	protected int getHintTextResId() {
		return isCreateDialog ? R.string.shopping_lists_list_new_list_button_text :
			R.string.shopping_lists_rename_list_button_text;
	}
	protected int getConfirmButtonTextResId() {
		return isCreateDialog ? R.string.shopping_lists_list_new_list_button_text :
			R.string.shopping_lists_rename_list_button_text;
	}
	
	private void showConfirmButton() {
		// The flag guard stops a second animator from starting while the button is already shown
		// or showing.
		if (!isConfirmButtonShown) {
			isConfirmButtonShown = true;
            ValueAnimator va = ValueAnimator.ofFloat(0, CONFIRM_BUTTON_WEIGHT);
            va.setDuration(SHOW_BUTTON_ANIMATION_DURATION_MS);
            va.addUpdateListener(this);
            va.addListener(this);
            va.start();
		}
	}
	
	private void hideConfirmButton() {
		if (isConfirmButtonShown) {
			isConfirmButtonShown = false;
            ValueAnimator va = ValueAnimator.ofFloat(CONFIRM_BUTTON_WEIGHT, 0);
            va.setDuration(SHOW_BUTTON_ANIMATION_DURATION_MS);
            va.addUpdateListener(this);
            va.addListener(this);
            va.start();
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Blank or whitespace-only text hides confirm, and so does unchanged text when renaming;
		// any other text shows it.
		if (s == null || s.toString() == null || s.toString().trim().length() <= 0) {
			hideConfirmButton();
		} else if (!isCreateDialog && s.toString().equals(originalTitle)) {
			hideConfirmButton();
		} else {
			showConfirmButton();
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the key-down of Enter is handled and consumed; it acts as confirm when confirm is
		// visible and as cancel otherwise, and other keys pass through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (isConfirmButtonShown) {					
					onClick(confirmButton);
				} else {
					onClick(cancelButton);
				}
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public abstract void onClick(View v);

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// While the cancel button is no wider than its minimum, including before layout when its
		// width is 0, the weight stays unchanged and only the visibility changes made by the start
		// and end callbacks take effect.
		if (cancelButton.getWidth() > cancelButtonMinWidth) {
	        float weight = (Float) animation.getAnimatedValue();
	        LinearLayout.LayoutParams createButtonParams = 
	        		(LinearLayout.LayoutParams) confirmButton.getLayoutParams();
	        createButtonParams.weight = weight;
	        confirmButton.setLayoutParams(createButtonParams);
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Confirm is disabled for the whole animation, and it becomes visible at the start only
		// when it is appearing.
		confirmButton.setEnabled(false);
		if (isConfirmButtonShown) {
			confirmButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		confirmButton.setEnabled(true);
		// After a hide animation the button is removed with GONE; after a show it stays visible
		// and is enabled again.
		if (!isConfirmButtonShown) {
			confirmButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
