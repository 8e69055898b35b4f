package com.melmetro.app.shoppinglists;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.util.FrameConfigurator;

import java.util.ArrayList;
import java.util.HashMap;

public class SLOptionsDialog extends Dialog implements View.OnClickListener {

	public enum RowType {
		TEXT, QUANTITY_PICKER
	}

	/**
	 * rowStatus holds enabled/disabled for TEXT rows and the current count for QUANTITY_PICKER
	 * rows.
	 */
	public static class RowData {
		public RowData(int resId, RowType rowType) {
			this.resId = resId;
			this.rowType = rowType;
			this.rowStatus = ROW_STATUS_TEXT_ENABLED;
		}

		public RowData(int resId, RowType rowType, Double rowStatus) {
			this.resId = resId;
			this.rowType = rowType;
			this.rowStatus = rowStatus;
		}

		public int resId;
		public RowType rowType;
		public Double rowStatus;
	}

	private View contentView;

	private HashMap<String, Object> optionParams;

	/**
	 * Height of the dialog's arrow. The number here is used as dp unit.
	 */
	private int DIALOG_ARROW_HEIGHT = 8;

	/**
	 * Height of each item in the dialog The number here is used as dp unit.
	 */
	private int ITEM_HEIGHT_DP = 50;

	/**
	 * Also used as the minimum quantity in onClick, so ROW_STATUS_TEXT_ENABLED doubles as the
	 * lower bound of the picker.
	 */
	public static final double ROW_STATUS_TEXT_DISABLED = 0; // do not change
																// the value
	public static final double ROW_STATUS_TEXT_ENABLED = 1; // do not change the
															// value

	/**
	 * Create an SLOptionsDialog given an anchor view and a list of rows
	 * 
	 * @param viewToCoverByDialog
	 *            the view next to which this dialog is located
	 * @param dataList
	 *            rows shown in the dialog
	 * @param optionParams
	 *            parameters passed back on each row click
	 */
	public SLOptionsDialog(View viewToCoverByDialog,
			ArrayList<RowData> dataList, HashMap<String, Object> optionParams) {
		super(viewToCoverByDialog.getContext(), R.style.Theme_ListOptionsDialog);
		setCanceledOnTouchOutside(true);
		this.optionParams = optionParams;

		int itemCount;
		if (dataList != null) {
			itemCount = dataList.size();
		} else {
			itemCount = 0;
		}
		int[] location = new int[2];

		// find the spaces above and below the anchor view;
		int maxHeight = FrameConfigurator.maxScreenHeight(getContext());
		// Example: 3 rows give 3*50 + 8 = 158 dp for rows plus arrow, converted to pixels against
		// the anchor view.
		int dialogDisplayHeight = FrameConfigurator.pixelDimension(
				ITEM_HEIGHT_DP * itemCount + DIALOG_ARROW_HEIGHT,
				viewToCoverByDialog);
		int dialogArrowHeight = FrameConfigurator.pixelDimension(
				DIALOG_ARROW_HEIGHT, viewToCoverByDialog);

		int statusBarHeight = FrameConfigurator
				.getStatusBarHeight(viewToCoverByDialog.getResources());
		viewToCoverByDialog.getLocationInWindow(location);

		// determine whether to show the dialog box below the anchor view.
		// If there is not enough space, show it on the top.
		int offsetBelowView = maxHeight - location[1]
				- viewToCoverByDialog.getHeight();
		// Strictly greater: when the space below exactly equals the dialog height, the dialog
		// opens above the anchor.
		boolean shouldShowBelow = offsetBelowView > dialogDisplayHeight;

		// get the layout param and adjust the physical location of the dialog.
		int yPosition = (shouldShowBelow) ? location[1]
				+ viewToCoverByDialog.getHeight() - statusBarHeight
				- dialogArrowHeight : maxHeight - location[1]
				- dialogArrowHeight;

		LayoutInflater flater = LayoutInflater
				.from(viewToCoverByDialog.getContext());
		contentView = flater.inflate(R.layout.sl_options_dialog, null);

		// assign the correct arrow on the dialog depending on whether the
		// dialog is above or below the anchor.
		ViewGroup mainLayout = (ViewGroup) contentView;
		View arrowAbove = contentView
				.findViewById(R.id.arrow_layout);
		View arrowBelow = contentView
                .findViewById(R.id.arrow_layout_below);
		if (shouldShowBelow) {
			arrowAbove.setVisibility(View.VISIBLE);
			arrowBelow.setVisibility(View.GONE);
			arrowAbove.setOnClickListener(this);
		} else {
			arrowAbove.setVisibility(View.GONE);
			arrowBelow.setVisibility(View.VISIBLE);
			arrowBelow.setOnClickListener(this);
		}

		// populate each item in the dialog box according to the rowType
		if (dataList != null) {
			for (RowData data : dataList) {
				View eachRow = null;
				switch (data.rowType) {
				case TEXT:
					eachRow = inflateText(flater, mainLayout, data);
					break;
				case QUANTITY_PICKER:
					eachRow = inflateQuantityPicker(flater, mainLayout, data);
					break;
				default:
					break;
				}
				
				if (eachRow != null) {
					// Rows go in before the last child of the inflated layout, so that last child
					// always stays at the bottom and rows keep their list order.
					mainLayout.addView(eachRow, mainLayout.getChildCount() - 1);
				}
			}

			// this allows the dialog box to be popped up at the location close
			// the anchor view
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			// Gravity and y are set only when dataList is non-null; with a null list the window
			// keeps its default position.
			wmlp.gravity = (shouldShowBelow ? Gravity.TOP : Gravity.BOTTOM)
					| Gravity.LEFT;
			wmlp.y = yPosition;
		}
	}

	/**
	 * inflate the text row
	 */
	private View inflateText(LayoutInflater flater, ViewGroup mainLayout,
			RowData data) {
		TextView textViewRow = (TextView) flater.inflate(
				R.layout.sl_options_dialog_row_text, mainLayout, false);
		textViewRow.setText(data.resId);
		textViewRow.setTag(data);
		// rowStatus is a Double, so this compares it as a number; only a value of exactly 0
		// disables the row, and a null rowStatus would throw here.
		if (data.rowStatus == ROW_STATUS_TEXT_DISABLED) {
			textViewRow.setEnabled(false);
		} else {
			textViewRow.setOnClickListener(this);
		}
		return textViewRow;
	}

	/**
	 * inflate the quantity picker row
	 */
	private View inflateQuantityPicker(LayoutInflater flater,
			ViewGroup mainLayout, RowData data) {
		ViewGroup rowViewGroup = (ViewGroup) flater.inflate(
				R.layout.sl_options_dialog_row_quantity, mainLayout, false);
		TextView quantityTextView = (TextView) rowViewGroup
				.findViewById(R.id.quantity_title);
		quantityTextView.setText(data.resId);

		TextView quantityCountTextView = (TextView) rowViewGroup
				.findViewById(R.id.quantity_count_text);
		// The quantity is shown truncated toward zero, so 2.7 displays as 2; a null rowStatus
		// throws here.
		int count = data.rowStatus.intValue();
		String countString = String.valueOf(count);
		quantityCountTextView.setText(countString);

		View increment = rowViewGroup.findViewById(R.id.quantity_button_arrow_up);
		increment.setTag(data);
		increment.setOnClickListener(this);

		View decrement = rowViewGroup.findViewById(R.id.quantity_button_arrow_down);
		decrement.setTag(data);
		decrement.setOnClickListener(this);

		return rowViewGroup;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		// Arrows carry no tag while every row view carries its RowData, which is how a null tag
		// marks an arrow click.
		RowData rowData = (RowData) v.getTag();
		Integer id = (Integer) v.getId();
		if (rowData == null) {
			// its the arrow. dismiss the dialog box
			dismiss();
		} else {
			if (rowData.rowType == RowType.QUANTITY_PICKER) {
				// Any clicked view other than the up arrow counts as a decrement.
				double qtyOffset = id == R.id.quantity_button_arrow_up ? 1 : -1;
				// The shared RowData is changed in place, so the caller's list sees the new
				// quantity after the dialog closes.
				rowData.rowStatus = rowData.rowStatus + qtyOffset;
				// keep the min value at 1
				rowData.rowStatus = Math.max(rowData.rowStatus, ROW_STATUS_TEXT_ENABLED);
				
				// Find the corresponding text view and update the quantity count
				View vg = (View) v.getParent();
				TextView quantityCountTextView = (TextView) vg.findViewById(R.id.quantity_count_text);
				int count = rowData.rowStatus.intValue();
				String countString = String.valueOf(count);
				quantityCountTextView.setText(countString);
			}
			// hook for subclasses; does nothing unless overridden.
			onClick(v, rowData, optionParams);
			// Quantity rows keep the dialog open so the count can be stepped repeatedly; text rows
			// close it after the callback.
			if (rowData.rowType != RowType.QUANTITY_PICKER) {
				dismiss();
			}
		}
	}

	/**
	 * callback when the user clicks at each row. Clients of this class should
	 * override this method. If clients are only interested in RowType.TEXT, no
	 * other action is required. If clients have a mix of RowType in the dialog,
	 * in addition to overriding this method, the client needs to also fetch the
	 * RowData object and check the property RowData.rowStatus to do the check the
	 * status.
	 * 
	 * @param view
	 * @param rowData
	 * @param optionParams
	 */
	public void onClick(View view, RowData rowData,
			HashMap<String, Object> optionParams) {
	}
}
