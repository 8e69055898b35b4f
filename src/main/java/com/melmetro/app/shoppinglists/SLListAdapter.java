/*
 * Backs the shopping-list drop-down. Row 0 is always a create-list button, and each later row
 * shows one list summary with its title, entry count and a selection checkmark. The owning
 * controller passes in summaries through setListSummaries and the selected id through
 * setSelectedListId, then calls notifyDataSetChanged. getView reuses recycled rows through a
 * ViewHolder stored as the row tag.
 */
package com.melmetro.app.shoppinglists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;

import java.util.ArrayList;

/**
 * List adapter for presenting the shopping lists and associated metadata (such as the title, number of items and a check for selection)
 */
public class SLListAdapter extends BaseAdapter {
	/**
	 * Index 0 holds a placeholder summary for the create-button row, so the indices here match the
	 * list positions.
	 */
	private ArrayList<ShoppingListDataSource.ShoppingListSummary> shoppingListSummaries = new ArrayList<ShoppingListDataSource.ShoppingListSummary>();
	private String selectedListId;
	private Context context;  
	private final int CREATE_BUTTON_INDEX = 0;

	public SLListAdapter(Context context) {
		this.context = context; 
	}

	/**
	 * Replaces the contents and prepends one empty summary for the button row. Two lists give a
	 * count of 3, and an empty input still gives 1, the button alone. Callers must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setListSummaries(ArrayList<ShoppingListDataSource.ShoppingListSummary> listSummaries){
		shoppingListSummaries.clear();
		shoppingListSummaries.add(new ShoppingListDataSource.ShoppingListSummary());
		shoppingListSummaries.addAll(listSummaries);
	}

	/**
	 *  Sets the shopping list Id so the checkbox shows up on the list. 
	 */
	public void setSelectedListId(String listId){
		selectedListId = listId;
	}

	public int getButtonRowPosition() {
		return CREATE_BUTTON_INDEX;
	}

	@Override
	public int getCount() {
		return shoppingListSummaries.size();
	}

	@Override
	public Object getItem(int index) {
		return shoppingListSummaries.get(index);
	}

	/**
	 * A linear search that also visits the placeholder row, returning null when no summary
	 * matches. The argument must be non-null because equals is called on it.
	 */
	public Object getItemById(String shoppingListId) {
		for (ShoppingListDataSource.ShoppingListSummary summary : shoppingListSummaries) {
			if (shoppingListId.equals(summary.shoppingListId)) {
				return summary;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int index) {
		// item ids are not used
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder = null;

		// New rows get a ViewHolder stored as their tag and recycled rows reuse it, so each row
		// view populates its holder only once.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.sl_list_row, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.populate(row);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		ShoppingListDataSource.ShoppingListSummary shoppingListSummary = shoppingListSummaries.get(position);

		if (shoppingListSummary != null) {
			View dropDownView = viewHolder.getView(R.id.shoppinglist_list_dropdown_row);
			View checkBox = viewHolder.getView(R.id.checkbox);
			View createListButton = viewHolder.getView(R.id.create_list_button);
			View listInfoLayout = viewHolder.getView(R.id.list_info_layout);

			// Rows are recycled between the button position and list positions, so both branches
			// set the visibility of the button and the info layout explicitly.
			if (position == CREATE_BUTTON_INDEX) {
				createListButton.setVisibility(View.VISIBLE);
				listInfoLayout.setVisibility(View.GONE);
				dropDownView.setBackgroundColor(context.getResources().getColor(R.color.white));
			} else {
				createListButton.setVisibility(View.GONE);
				listInfoLayout.setVisibility(View.VISIBLE);
				// The last row gets plain white and the others an underline, so separators appear
				// only between rows. With three lists (count 4), rows 1 and 2 are underlined and
				// row 3 is not.
				if (position == getCount() - 1) {
					dropDownView.setBackgroundColor(context.getResources().getColor(R.color.white));
				} else {
					dropDownView.setBackgroundResource(R.drawable.gray_239_239_239_underline);
				}

				TextView title = viewHolder.getTextView(R.id.list_title);
				TextView entriesCounter = viewHolder.getTextView(R.id.list_entry_count);

				// A summary with a null id is never checked, even when no list is selected.
				checkBox.setSelected(shoppingListSummary.shoppingListId != null && shoppingListSummary.shoppingListId.equals(selectedListId));

				int listSize = shoppingListSummary.entryCount;
				// listSize is passed both as the plural quantity and as the format argument, so a
				// count of 1 picks the singular form and also fills in the number.
				entriesCounter.setText(context.getResources().getQuantityString(R.plurals.shopping_lists_list_item_count_text,listSize,listSize));
				title.setText(shoppingListSummary.title);
			}
		}

		return row;
	}
}
