/*
 * SUPPLIES ROWS FOR A LIST OF SHOPPING LIST ENTRY SUGGESTIONS. EACH ROW SHOWS THE SUGGESTION TITLE
 * AND THE NAME OF ITS TAXONOMY NODE, LOOKED UP THROUGH THE TAXONOMY DATA SOURCE. SETENTRYLIST
 * SWAPS THE BACKING LIST THAT GETCOUNT, GETITEM AND GETVIEW READ.
 */
package com.melmetro.app.shoppinglists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;

public class SLEntryPickerAdapter extends BaseAdapter {

    private ArrayList<SKAPI.ShoppingListEntrySuggestion> suggestions;
    private TaxonomyDataSource taxonomyDataSource;

    public SLEntryPickerAdapter(TaxonomyDataSource taxonomyDataSource) {
        this.suggestions = new ArrayList<>();
        this.taxonomyDataSource = taxonomyDataSource;
    }

    /**
     * A NULL LIST BECOMES AN EMPTY ONE, SO GETCOUNT RETURNS ZERO INSTEAD OF FAILING. A NON NULL
     * LIST IS KEPT BY REFERENCE.
     */
    public void setEntryList(ArrayList<SKAPI.ShoppingListEntrySuggestion> suggestions) {
        if (suggestions == null) {
            this.suggestions = new ArrayList<>();
        } else {
            this.suggestions = suggestions;
        }
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }
    public Object getItem(int position) {
        return suggestions.get(position);
    }
    public long getItemId(int position) {
        // EVERY ROW REPORTS THE SAME ID OF ZERO.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder viewHolder;
        // A ROW IS INFLATED ONLY WHEN NO RECYCLED VIEW IS GIVEN. ITS VIEW HOLDER IS STORED AS THE
        // TAG, SO A REUSED ROW GETS IT BACK FROM THERE.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(R.layout.sl_entry_picker_list_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.populate(v);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }
        SKAPI.ShoppingListEntrySuggestion suggestion = suggestions.get(position);
        // A NULL SUGGESTION LEAVES THE ROW'S TEXT AS IT WAS.
        if (suggestion != null) {
            SKAPI.TaxonomyNode taxonomyNode = taxonomyDataSource.getTaxonomyNode(suggestion.taxonomyNodeId);
            String title = suggestion.title;
            // SUGGESTIONS UNDER THIS NODE ID HAVE THEIR TITLE PASSED THROUGH THE CUSTOM ENTRY
            // FORMAT STRING.
            if ("clientTaxonomyIdOther".equals(suggestion.taxonomyNodeId)) {
                title = v.getContext().getString(R.string.shopping_lists_custom_input_entry_text, title);
            }
            viewHolder.getTextView(R.id.entry_title).setText(title);
            // IF THE NODE IS NOT FOUND, THE CATEGORY TEXT IS CLEARED.
            viewHolder.getTextView(R.id.entry_category).setText(taxonomyNode == null ? null : taxonomyNode.name);
        }
        return v;
    }
}
