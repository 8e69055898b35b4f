/*
 * Feeds a list whose first row is a cached book-cover header and whose later rows each hold two
 * selectable tag buttons. Selection is kept as a list of tag ids: setSelectedTags replaces it, and
 * tag clicks toggle ids in it and restyle the pressed button directly. The header is bound once
 * through ModifyBookCoverAdapter and reused until photoCropped passes it new cover bytes and
 * clears the cache.
 */
package com.melmetro.app.books;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.UserListTag;

public class UserBookTagsAdapter extends SKAdapter {
	private Context context;
	private ArrayList<UserListTag> bookTags;
	private ModifyBookCoverAdapter headerAdapter;
	/**
	 * Holds tag ids, not positions; clicks add and remove ids in this same list object, including
	 * a list passed to setSelectedTags.
	 */
	private ArrayList<Integer> selectedTags;
	private int selectedTagColor;
	private int unselectedTagColor;
	private RelativeLayout headerView;
	
	public enum ItemType {
		Header,
		PairOfTags
	}
	
	public UserBookTagsAdapter(Context context, ModifyBookCoverAdapter headerAdapter, ArrayList<UserListTag> bookTags) {
		this.context = context;
		this.bookTags = bookTags;
		this.headerAdapter = headerAdapter;
		this.selectedTags = new ArrayList<Integer>();
		this.selectedTagColor = context.getResources().getColor(R.color.dkteal);
		this.unselectedTagColor = context.getResources().getColor(R.color.grayButtonText);
	}
	
	public void setSelectedTags(ArrayList<Integer> selectedTags) {
		this.selectedTags = selectedTags;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		// One header row plus one row per two tags, rounded up: 5 tags give ceil(2.5) = 3 tag
		// rows, so 4 in all; with no tag list only the header row exists.
		return bookTags == null ? 1 : (int)Math.ceil(bookTags.size() / 2.0) + 1;
	}

	public Object getItem(int position) {
		return position == 0 ? null : bookTags.get(position - 1);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ItemType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? ItemType.Header.ordinal() : ItemType.PairOfTags.ordinal();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return position == 0 ? adaptViewForHeader(convertView, position) : adaptViewForTags(convertView, position);
	}
	
	private View adaptViewForHeader(View convertView, int position) {
		// The header is inflated and bound only once and then returned for every later request;
		// photoCropped clears this cache to force a rebind.
		if (headerView == null) {
			if (convertView == null) {
				headerView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.modify_user_book_cover, null);
			}
			else {
				headerView = (RelativeLayout)convertView;
			}
			headerAdapter.adaptView(headerView, position, headerView, null);
		}
		return headerView;
	}
	
	private View adaptViewForTags(View convertView, int position) {
		RelativeLayout tagsRowView;
		if (convertView == null) {
			tagsRowView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.modify_user_book_tags, null);
		}
		else {
			tagsRowView = (RelativeLayout)convertView;
		}
		// Row n covers tag indexes 2(n-1) and 2(n-1)+1: row 3 shows tags 4 and 5, and with 5 tags
		// its right button is hidden.
		populateTagButton((SKButton)tagsRowView.findViewById(R.id.left_tag), (position - 1) * 2);
		populateTagButton((SKButton)tagsRowView.findViewById(R.id.right_tag), ((position - 1) * 2) + 1);
		return tagsRowView;
	}
	
	private void populateTagButton(SKButton tagButton, int tagPosition) {
		if (tagPosition < bookTags.size()) {
			UserListTag bookTag = bookTags.get(tagPosition);
			tagButton.setButtonText(bookTag.tagText);
			// The tag id is stored on the button so the click listener can tell which tag it
			// stands for.
			tagButton.setTag(bookTag.tagId);
			tagButton.setOnClickListener(new TagClickListener(new WeakReference<UserBookTagsAdapter>(this)));
			// Recycled rows reuse buttons, so the style is set in both the selected and unselected
			// case.
			setTagState(tagButton, selectedTags.contains(bookTag.tagId));
			tagButton.setVisibility(View.VISIBLE);
		}
		else {
			// GONE takes no layout space, so an odd last tag has no empty slot beside it.
			tagButton.setVisibility(View.GONE);
		}
	}
	
	private void setTagState(SKButton tagButton, boolean selected) {
		if (selected) {
			tagButton.setButtonImage(R.drawable.category_field_active);
			tagButton.setButtonTextColor(selectedTagColor);
		}
		else {
			tagButton.setButtonImage(R.drawable.category_field);
			tagButton.setButtonTextColor(unselectedTagColor);
		}
	}
	
	public static class TagClickListener implements View.OnClickListener {
		private WeakReference<UserBookTagsAdapter> adapterRef;
		
		public TagClickListener(WeakReference<UserBookTagsAdapter> adapterRef) {
			this.adapterRef = adapterRef;
		}
		
		public void onClick(View view) {
			UserBookTagsAdapter adapter = adapterRef.get();
			if (adapter != null) {
				SKButton tagButton = (SKButton)view;
				Integer tagId = (Integer)tagButton.getTag();
				boolean tagSelected = adapter.selectedTags.contains(tagId);
				if (tagSelected) {
					// tagId is an Integer object, so this calls remove(Object) and deletes the id
					// by value, not the element at that index.
					adapter.selectedTags.remove(tagId);
				}
				else {
					adapter.selectedTags.add(tagId);
				}
				// Only the pressed button is restyled; the adapter is not notified, since the row
				// already shows the new state.
				adapter.setTagState(tagButton, !tagSelected);
			}
		}
	}

	@Override
	public void destroyAdapter() {
		// no-op
	}

	public void photoCropped(byte[] coverImageBytes) {
		if (headerAdapter != null) {
			headerAdapter.setCoverImageBytes(coverImageBytes);
			// Clearing the cached header makes the next getView for position 0 bind it again with
			// the new cover.
			headerView = null;
	    	notifyDataSetChanged();
		}
	}
}
