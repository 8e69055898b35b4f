/*
 * Adapts a contact cursor into a pickable list of phone and email contacts and tracks which rows
 * the user selected for invitations. search() runs the adapter filter, whose query provider
 * fetches a cursor from the contacts database. bindView draws each row from that cursor and tags
 * it with ids, which the shared click listener reads back to toggle selection. Selection lives in
 * two row-id sets chosen by contact type, plus a map from recommended contact ids to their
 * selected rows. setRecommendedContactIds must be called before the first search, because header
 * and recommendation logic read that list without a null check.
 */
package com.melmetro.app.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.UriImageHelpers;
import com.melmetro.app.validators.PhoneNumberValidator;
import com.melmetro.app.util.SKPhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SKContactPickerAdapter extends CursorAdapter {
	
	private IInviteScreenUpdateListener screenUpdateListener;
	private Context				context;
	private SKContactsDatabase	skContactsDatabase;
	private UriImageHelpers uriImageHelpers;
	private static final String CONTACT_TYPE_TAG 		= "contactTypeTag";
	private static final String ROW_ID_TAG 				= "rowIdTag";
	private static final String RAW_CONTACT_ID_TAG 		= "rawContactIdTag";
	private static final String CONTACT_ID_TAG			= "contactIdTag";
	private ArrayList<String> contactTypeFilter;
	private ArrayList<Long> recommendedContactIds;
	/**
	 * Maps a recommended contact id to the row ids of that contact currently selected, so its size
	 * counts recommended contacts with at least one selected row, not selected rows.
	 */
	private HashMap<Long, HashSet<Long>> selectedRecommendedContactIds = new HashMap<Long, HashSet<Long>>();
	/**
	 * Consumed once: search() clears it when the first unfiltered load preselects the recommended
	 * contacts.
	 */
	private boolean preselectRecommendedFriends = false;
	/**
	 * Row count of the last unfiltered cursor; filtered searches leave it unchanged, so
	 * isAllSelected and the recommended header compare against the full list.
	 */
	private int maxContactsCount = 0;
	private Bitmap defaultUserBitmap = null;
	private UserAccount userAccount;
	
	public SKContactPickerAdapter(Context context, 
								  SKContactsDatabase skContactsDatabase, 
								  ArrayList<String> contactTypeFilter, 
								  Boolean preselectRecommendedFriends, 
								  IInviteScreenUpdateListener screenUpdateListener,
								  UserAccount userAccount) {
		// Starts with no cursor and no auto-requery; the first cursor arrives through the filter
		// in search().
		super(context, null, false);
		this.context = context;
		this.skContactsDatabase = skContactsDatabase;
		// searchQueryProvider is a field initializer, and those run before the constructor body,
		// so it is already non-null here.
		setFilterQueryProvider(searchQueryProvider);
		this.screenUpdateListener = screenUpdateListener;
		this.contactTypeFilter = contactTypeFilter;
		this.preselectRecommendedFriends = preselectRecommendedFriends;
		this.userAccount = userAccount;
		uriImageHelpers = new UriImageHelpers(context, context.getContentResolver());
		// Decoded once and passed as the placeholder image for every row.
		defaultUserBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.friend_picker_picture_icon);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(context);
		View row = li.inflate(R.layout.contact_picker_row, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.populate(row);
		// bindView sets the header row and check icon only in one branch, so a recycled row relies
		// on the holder's reset before each bind to drop the state left from its previous contact.
		ViewDefaults viewDefaults = new ViewDefaults(row, new int[] {
				R.id.contact_name_view,
				R.id.contact_subtitle_view,
				R.id.contact_pick_button,
				R.id.contact_header_row
		});
		viewHolder.setViewDefaults(viewDefaults);
		// One listener serves all rows; it identifies the clicked contact from the tag map that
		// bindView stores on this layout.
		viewHolder.getRelativeLayout(R.id.contact_row).setOnClickListener(rowClickListener);
		row.setTag(viewHolder);
		return row;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder)view.getTag();
		viewHolder.resetViewDefaults();
		
		// Calculating previous section header; a header row is shown only when it changes
		String prevHeader = null;
		// On the first row moveToPrevious fails and leaves prevHeader null, so the first row
		// always shows a header; in both cases the following moveToNext returns the cursor to the
		// row being bound.
		if(cursor.moveToPrevious())
			prevHeader = getSectionHeader(cursor);
		cursor.moveToNext();
		String header = getSectionHeader(cursor);
		// Example: for "Adam" followed by "Alice" both headers are "A", so only Adam's row shows
		// the header.
		if(!header.equals(prevHeader)) {
			viewHolder.getRelativeLayout(R.id.contact_header_row).setVisibility(View.VISIBLE);
			viewHolder.getTextView(R.id.contact_header_text).setText(header);
		}
		
		String displayName = SKContactsDatabaseUtils.getDisplayName(cursor);
		TextView nameTextView = viewHolder.getTextView(R.id.contact_name_view);
		nameTextView.setText(displayName);
		
		String contactData = getContactDataFromCursor(cursor);
		TextView contactDataView = viewHolder.getTextView(R.id.contact_subtitle_view);
		contactDataView.setText(contactData);
		
		Integer contactType = SKContactsDatabaseUtils.getContactType(cursor);
		// Type 1 gets the email icon and type 0 the phone icon; any other type keeps whatever the
		// view already shows.
		if(contactType == 1)
			viewHolder.getImageView(R.id.contact_subtitle_type_view).setImageDrawable(context.getResources().getDrawable(R.drawable.email_contact));
		else if(contactType == 0)
			viewHolder.getImageView(R.id.contact_subtitle_type_view).setImageDrawable(context.getResources().getDrawable(R.drawable.contact));
		
		HashSet<Long> contactTypeSet = selectContactTypeSet(contactType);
		Long rowId = SKContactsDatabaseUtils.getRowId(cursor);
		// Only selected rows get the check icon; unselected rows keep the reset default.
		if(contactTypeSet != null && contactTypeSet.contains(rowId)) {
			ImageView contactButtonView = viewHolder.getImageView(R.id.contact_pick_button);
			contactButtonView.setImageResource(R.drawable.friend_picker_check_icon);
		}
		
		ImageView contactImage = viewHolder.getImageView(R.id.contact_image);
		Long contactId = SKContactsDatabaseUtils.getContactId(cursor);
		String photoId = SKContactsDatabaseUtils.getPhotoId(cursor);
		Uri nativeContactPhotoUri = SKContactsDatabaseUtils.getNativePhotoUri(contactId, photoId);
		uriImageHelpers.loadBitmap(nativeContactPhotoUri, contactImage, defaultUserBitmap);
		
		// A non-null user id marks a contact who is also a user of the app.
		Long melmetroUserId = SKContactsDatabaseUtils.getMelmetroUserId(cursor);
		if(null != melmetroUserId){
			viewHolder.getImageView(R.id.contact_shopkicker_identifier).setVisibility(View.VISIBLE);
		}else{
			viewHolder.getImageView(R.id.contact_shopkicker_identifier).setVisibility(View.GONE);
		}
		
		// The click listener has no cursor position, so everything it needs is copied into this
		// tag when the row is bound.
		HashMap<String, Object> tagValues = new HashMap<String, Object>();
		tagValues.put(ROW_ID_TAG, rowId);
		tagValues.put(CONTACT_TYPE_TAG, contactType);
		tagValues.put(RAW_CONTACT_ID_TAG, SKContactsDatabaseUtils.getRawContactId(cursor));
		tagValues.put(CONTACT_ID_TAG, SKContactsDatabaseUtils.getContactId(cursor));
		viewHolder.getRelativeLayout(R.id.contact_row).setTag(tagValues);
	}
	
	/**
	 * Clearing the listener makes a pending filter callback in search() skip its screen update.
	 */
	public void destroy() {
		screenUpdateListener = null;
		Cursor cursor = getCursor();
		if(cursor != null && !cursor.isClosed())
			cursor.close();
	}
	
	/**
	 * Email data is returned unchanged, phone data is normalized to network form for the account's
	 * country and then formatted for display, and any other type yields null.
	 */
	private String getContactDataFromCursor(Cursor cursor) {
		Integer contactType = SKContactsDatabaseUtils.getContactType(cursor);
		String contactData = SKContactsDatabaseUtils.getContactData(cursor);
		String formattedData = null;
		
		if(contactType == 1) {
			formattedData = contactData;
		} else if (contactType == 0) {
			String networkNumber = PhoneNumberValidator.numberFormattedForNetwork(contactData, userAccount.getCountry());
			formattedData = SKPhoneNumberUtils.formatNumber(networkNumber, userAccount.getCountry());
		}
		
		return formattedData;
	}
	

	/*
	 * Anything selected in the screen along with the record is being added to the 
	 * corresponding email or sms contact to send invitations. 
	 */
	public InviteSendDetails getInviteSendDetails() {
		// Only rows in the current cursor are visited, so selected contacts hidden by an active
		// search are not included.
		ArrayList<SKAPI.DeviceContact> emailContactsToSend = new ArrayList<SKAPI.DeviceContact>();
		ArrayList<SKAPI.DeviceContact> smsContactsToSend = new ArrayList<SKAPI.DeviceContact>();
		
		SKAPI.DeviceContact deviceContact = null;
		Cursor cursor = getCursor();
		if(cursor != null && cursor.moveToFirst()) {
			do {
				Long id = SKContactsDatabaseUtils.getRowId(cursor);
				deviceContact = new SKAPI.DeviceContact();
				deviceContact.firstName = SKContactsDatabaseUtils.getFirstName(cursor);
				deviceContact.lastName = SKContactsDatabaseUtils.getLastName(cursor);
				
				String data = getContactDataFromCursor(cursor);
				
				if(selectedEmailContacts.contains(id)) {
					deviceContact.email = data;
					emailContactsToSend.add(deviceContact);
				}
						
				if(selectedSmsContacts.contains(id)) {
					// data is already display-formatted here, so it is normalized again to network
					// form before sending.
					deviceContact.phoneNumber =  PhoneNumberValidator.numberFormattedForNetwork(data, userAccount.getCountry());
					smsContactsToSend.add(deviceContact);
				}
				
			} while (cursor.moveToNext());
		}
		
		InviteSendDetails inviteSendDetails = new InviteSendDetails();
		inviteSendDetails.emailContactsToSend = emailContactsToSend;
		inviteSendDetails.smsContactsToSend = smsContactsToSend;
		return inviteSendDetails;
	}
	
	/**
	 * Sets of cursor row ids; selectContactTypeSet picks one by contact type.
	 */
	public HashSet<Long> selectedEmailContacts = new HashSet<Long>();
	public HashSet<Long> selectedSmsContacts = new HashSet<Long>();
	
	// Contact type 0 is a phone (sms) contact, 1 is an email contact
	private HashSet<Long> selectContactTypeSet(Integer type) {
		// Returns null for unknown types so callers can skip selection for such rows.
		if(type == 0) {
			return selectedSmsContacts;
		} else if(type == 1) {
			return selectedEmailContacts;
		} else {
			return null;
		}
	}
	
	private String getSectionHeader(Cursor cursor) {
		String header;
		Long contactId = SKContactsDatabaseUtils.getContactId(cursor);
		// The recommended header appears only when the cursor holds the full list; for example,
		// with maxContactsCount 120 a search returning 8 rows shows letter headers even for
		// recommended contacts.
		if(recommendedContactIds.contains(contactId) && maxContactsCount == getCursor().getCount()) {
			header = context.getString(R.string.contact_picker_screen_recommended);
		} else {
			header = SKContactsDatabaseUtils.getDisplayName(cursor);
			// An empty display name stays as an empty header.
			if(header.length() > 0)
				header = header.toUpperCase().substring(0, 1);
		}
		
		return header;
	}
	
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			HashMap<String, Object> tagValues = (HashMap<String, Object>)v.getTag();
			Integer contactType = (Integer)tagValues.get(CONTACT_TYPE_TAG);
			HashSet<Long> contactTypeSet = selectContactTypeSet(contactType);
			
			if(contactTypeSet != null) {
				ImageView contactButtonView = (ImageView)v.findViewById(R.id.contact_pick_button);
				Long rowId = (Long)tagValues.get(ROW_ID_TAG);
				Long contactId = (Long)tagValues.get(CONTACT_ID_TAG);
				// Tapping a selected row deselects it, and tapping an unselected row selects it.
				if(contactTypeSet.contains(rowId)) {
					contactTypeSet.remove(rowId);
					contactButtonView.setImageResource(R.drawable.friend_picker_add_icon);
				} else {
					contactTypeSet.add(rowId);
					contactButtonView.setImageResource(R.drawable.friend_picker_check_icon);
				}
				
				// Runs after the toggle because logRecommended reads the set's new membership to
				// decide whether to add or remove.
				logRecommended(contactType, rowId, contactId);
			}
			
			//Update the screen's views for the changed selection
			screenUpdateListener.updateScreenViews();
		}
	};
	
	public int getInviteCount() {
		return selectedEmailContacts.size() + selectedSmsContacts.size();
	}
	
	/**
	 * Counts selections in both sets against the unfiltered row count.
	 */
	public boolean isAllSelected() {
		return (getInviteCount() == maxContactsCount);
	}
	
	/*
	 * Handle the toggling of all contact type sets
	 */
	public void inviteAll(boolean programmatic) {
		// Example: with 50 rows and 50 selected everything is reset; with 49 selected every row of
		// the current cursor is added, which during a search means only the matching rows.
		if(isAllSelected()) { //reset all
			// The sets are replaced rather than cleared, and the recommended selections are reset.
			selectedSmsContacts = new HashSet<Long>();
			// selectContactTypeSet reads these fields on every call, so it returns the new sets
			// after this replacement.
			selectedEmailContacts = new HashSet<Long>();
			selectedRecommendedContactIds.clear();
		} else {	//add all
			Cursor cursor = getCursor();
			if(cursor != null && cursor.moveToFirst()) {
				do {
					addRowIdToSelected(cursor);
				} while (cursor.moveToNext());
			}
		}
		
		// Rebinds visible rows so their check icons match the new selection.
		notifyDataSetChanged();
		screenUpdateListener.updateScreenViews();
	}
	
	/**
	 * Selects every row whose contact id is recommended, covering both phone and email rows of
	 * that contact.
	 */
	private void inviteAllRecommended() {
		Cursor cursor = getCursor();
		if(cursor != null && cursor.moveToFirst()) {
			do {
				Long contactId = SKContactsDatabaseUtils.getContactId(cursor);
				if(recommendedContactIds.contains(contactId)) {
					addRowIdToSelected(cursor);
				}
			} while (cursor.moveToNext());
		}
		
		notifyDataSetChanged();
		screenUpdateListener.updateScreenViews();
	}
	
	private void addRowIdToSelected(Cursor cursor) {
		Integer contactType = SKContactsDatabaseUtils.getContactType(cursor);
		Long rowId = SKContactsDatabaseUtils.getRowId(cursor);
		if(contactType == 0) {
			selectedSmsContacts.add(rowId);
		} else if(contactType == 1) {
			selectedEmailContacts.add(rowId);
		}
		
		// Called after the add so logRecommended sees the row as selected.
		logRecommended(cursor);
	}
	
	private void logRecommended(Cursor cursor) {
		Long rowId = SKContactsDatabaseUtils.getRowId(cursor);
		Integer contactType = SKContactsDatabaseUtils.getContactType(cursor);
		Long contactId = SKContactsDatabaseUtils.getContactId(cursor);
		
		logRecommended(contactType, rowId, contactId);
	}
	
	/**
	 * Example: contact 7 with phone row 3 and email row 9 both selected maps to {3, 9};
	 * deselecting row 3 leaves {9} and still counts; deselecting row 9 drops the entry.
	 */
	private void logRecommended(int contactType, Long rowId, Long contactId) {
		if(recommendedContactIds.contains(contactId)) {
			HashSet<Long> selectedList = selectContactTypeSet(contactType);
			HashSet<Long> contactSet = selectedRecommendedContactIds.get(contactId);
			if(selectedList.contains(rowId)) {
				if (contactSet == null) {
					contactSet = new HashSet<Long>();
					selectedRecommendedContactIds.put(contactId, contactSet);
				}
				contactSet.add(rowId);
			} else {
				if(contactSet != null) {
					contactSet.remove(rowId);
					if(contactSet.isEmpty()){
						selectedRecommendedContactIds.remove(contactId);
					}
				}
			}
		}
	}
	
	public int getNumRecommended() {
		return (recommendedContactIds != null) ? recommendedContactIds.size() : 0;
	}
	
	public int getNumRecommendedSelected() {
		return selectedRecommendedContactIds.size();
	}
	
	public int getMaxContactsCount() {
		return maxContactsCount;
	}
	
	public int getEmailInviteCount() {
		return selectedEmailContacts.size();
	}
	
	public int getSmsInviteCount() {
		return selectedSmsContacts.size();
	}
	
	/**
	 * Counts over the current cursor, computed lazily by the getters below.
	 */
	private int numEmailContacts = 0;
	private int numSmsContacts = 0;
	private int numMelmetroUsers = 0;
	
	/**
	 * One pass over the cursor recomputes all three counts together.
	 */
	private void updateEmailAndSmsContactsAndMelmetroUsersCount() {
		numEmailContacts = 0;
		numSmsContacts = 0;
		numMelmetroUsers = 0;
		Cursor cursor = getCursor();
		if(cursor != null && cursor.moveToFirst()) {
			do {
				Integer contactType = SKContactsDatabaseUtils.getContactType(cursor);
				if(contactType == 1)
					numEmailContacts++;
				else if (contactType == 0)
					numSmsContacts++;
				
				Long melmetroUserId = SKContactsDatabaseUtils.getMelmetroUserId(cursor);
				if(melmetroUserId != null){
					numMelmetroUsers++;
				}
			} while (cursor.moveToNext());
		}
	}
	
	/**
	 * Zero is treated as not yet computed, so a list without email contacts rescans the cursor on
	 * every call.
	 */
	public int getEmailContactsCount() {
		if(numEmailContacts == 0)
			updateEmailAndSmsContactsAndMelmetroUsersCount();
		return numEmailContacts;
	}
	
	public int getSmsContactsCount() {
		if(numSmsContacts == 0)
			updateEmailAndSmsContactsAndMelmetroUsersCount();
		return numSmsContacts;
	}
	
	public int getMelmetroUsersCount() {
		if(numMelmetroUsers == 0)
			updateEmailAndSmsContactsAndMelmetroUsersCount();
		return numMelmetroUsers;
	}
	
	/**
	 * Must be set before the first search; runQuery and getSectionHeader read it directly.
	 */
	public void setRecommendedContactIds(ArrayList<Long> recommendedContactIds) {
		this.recommendedContactIds = recommendedContactIds;
	}
	
	private FilterQueryProvider searchQueryProvider = new FilterQueryProvider()	{
		
		@Override
		public Cursor runQuery(CharSequence constraint) {
			Cursor contactsCursor;
			
			// A non-empty constraint is lowercased and wrapped in %, so "Jo" becomes "%jo%".
			if (constraint != null && constraint.length() > 0) {
				String searchString = constraint.toString().toLowerCase();
				searchString = "%" + searchString + "%";				
				contactsCursor = skContactsDatabase.getCursorForSearchString(searchString, contactTypeFilter);
			} else {
				contactsCursor = skContactsDatabase.getCursorForFilterTypes(contactTypeFilter, recommendedContactIds);
				// Only the unfiltered query updates maxContactsCount; the adapter's filter calls
				// this provider on a worker thread.
				maxContactsCount = contactsCursor.getCount();
				// Recommended friends are preselected in search() once this cursor is in place.
			}
			
			return contactsCursor;
		}
	};
	
	public void search(String searchString) {
		// The adapter's filter swaps in the new cursor with changeCursor, which may already close
		// the old one, hence the isClosed check below.
		final Cursor oldCursor = getCursor();
		final boolean unfiltered = searchString == null || searchString.length() == 0;
		
		getFilter().filter(searchString, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				// Runs on the UI thread after the new cursor has been published.
				if(oldCursor != null && !oldCursor.isClosed())
					oldCursor.close();
				if(screenUpdateListener != null){
					// Preselection happens only on the first unfiltered load, and the flag is
					// cleared first so later loads keep the user's own choices.
					if(preselectRecommendedFriends && unfiltered) {
						preselectRecommendedFriends = false;
						inviteAllRecommended();
					}
					screenUpdateListener.updateScreenViews();
				}
			}
		});
	}
	

}
