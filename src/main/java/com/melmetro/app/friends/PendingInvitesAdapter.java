/*
 * Backs a list of invites split into two sections, unsent first and pending after, both addressed
 * by one flat position index. The constructor sizes the sections, preselects flagged invites and
 * fills in blank names and ids. getView draws section headers, dividers and a check or add icon
 * from the selection sets. A row click toggles that position in its medium set and its section
 * set, then asks the screen to refresh. The send-list methods turn the selected positions for each
 * medium into DeviceContact objects. Every set stores positions rather than invites, so they stay
 * meaningful only while both lists are unchanged.
 */
package com.melmetro.app.friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.contacts.IInviteScreenUpdateListener;
import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import java.util.HashSet;

public class PendingInvitesAdapter extends SKAdapter {

	/**
	 * Either list may be null; the constructor then counts it as zero, so getItem is never asked
	 * for a position inside it.
	 */
	private ArrayList<SKAPI.InviteDetails> unsentInvites;
	private ArrayList<SKAPI.InviteDetails> pendingInvites;

	private Context context;

	// Populate with the positions of the user selected contacts for each medium
	// of invitation
	public HashSet<Integer> selectedEmailContacts = new HashSet<Integer>();
	public HashSet<Integer> selectedSmsContacts = new HashSet<Integer>();
	/**
	 * The section sets split the same selected positions by unsent or pending, which the medium
	 * sets alone don't record.
	 */
	public HashSet<Integer> selectedUnsentContacts = new HashSet<Integer>();
	public HashSet<Integer> selectedPendingContacts = new HashSet<Integer>();
	public HashSet<Integer> selectedFacebookContacts = new HashSet<Integer>();

	/**
	 * unsentInvitesCount is the section boundary: positions below it are unsent, and positions
	 * from it onward are pending.
	 */
	public int unsentInvitesCount;
	public int pendingInvitesCount;
	public int contactCount = 0;

	/**
	 * These count only the preselected invites in each section and are not changed by later
	 * clicks.
	 */
	public int pendingInviteRecommendedCount;
	public int unsentInviteRecommendedCount;

	private IInviteScreenUpdateListener screenUpdateListener;

	public PendingInvitesAdapter(Context context,
			IInviteScreenUpdateListener screenUpdateListener,
			ArrayList<SKAPI.InviteDetails> unsentInvites,
			ArrayList<SKAPI.InviteDetails> pendingInvites) {
		this.context = context;
		this.screenUpdateListener = screenUpdateListener;
		this.unsentInvites = unsentInvites;
		this.pendingInvites = pendingInvites;

		if (unsentInvites != null) {
			unsentInvitesCount = unsentInvites.size();
			contactCount += unsentInvites.size();
		} else {
			unsentInvitesCount = 0;
		}

		if (pendingInvites != null) {
			pendingInvitesCount = pendingInvites.size();
			contactCount += pendingInvites.size();
		} else {
			pendingInvitesCount = 0;
		}

		// Example: 2 unsent and 3 pending invites give positions 0-1 unsent and 2-4 pending; a
		// preselected invite at position 3 is added to selectedPendingContacts and raises
		// pendingInviteRecommendedCount.
		for (int i = 0; i < contactCount; i++) {
			SKAPI.InviteDetails inviteDetails = (SKAPI.InviteDetails) getItem(i);
			if (inviteDetails.isPreSelected) {
				Integer ii = new Integer(i);
				// Medium 1 goes to the email set and 2 to the SMS set; any other medium gets no
				// medium set here, though the section set and count still change.
				if (inviteDetails.mediumType == 1) {
					selectedEmailContacts.add(ii);
				} else if (inviteDetails.mediumType == 2) {
					selectedSmsContacts.add(ii);
				}
				if (i >= unsentInvitesCount) {
					pendingInviteRecommendedCount++;
					selectedPendingContacts.add(ii);
				} else {
					unsentInviteRecommendedCount++;
					selectedUnsentContacts.add(ii);
				}
			}

			// Names and ids are normalized in place on the InviteDetails objects the caller passed
			// in, so no null reaches the name format or the send lists. An invite with both names
			// empty shows the anonymous label as its first name.
			if (inviteDetails.firstName == null) {
				inviteDetails.firstName = "";
			}
			if (inviteDetails.lastName == null) {
				inviteDetails.lastName = "";
			}
			if (inviteDetails.firstName.equals("")
					&& inviteDetails.lastName.equals("")) {
				inviteDetails.firstName = context
						.getString(R.string.pending_invites_cell_anonymous_friend);
			}
			if (inviteDetails.inviteeId == null) {
				inviteDetails.inviteeId = "";
			}
		}
	}

	public void onDestroy() {
		screenUpdateListener = null;
	}

	@Override
	public int getCount() {
		return contactCount;
	}

	@Override
	public Object getItem(int position) {
		// Maps the flat position onto the two lists; with 2 unsent invites, position 3 returns
		// pendingInvites.get(1).
		if (position >= unsentInvitesCount) {
			return pendingInvites.get(position - unsentInvitesCount);
		} else {
			return unsentInvites.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SKAPI.InviteDetails inviteDetails = (SKAPI.InviteDetails) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pending_invite_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(convertView);
			convertView.setTag(viewHolder);
			// The row listener is attached once per inflated view; the position it needs comes
			// from the row tag, which is set on every bind.
			viewHolder.getView(R.id.contact_row)
					.setOnClickListener(clickListener);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A header appears on the first row of each non-empty section: position 0 for unsent and
		// position unsentInvitesCount for pending. With no unsent invites, position 0 fails the
		// first test and then matches the pending test.
		if (unsentInvitesCount > 0 && position == 0) {
			viewHolder.getView(R.id.contact_header_row).setVisibility(View.VISIBLE);
			viewHolder.getTextView(R.id.contact_header_text)
					.setText(
							R.string.pending_invites_screen_unsent_invites_section_header);
		} else if (pendingInvitesCount > 0 && position == unsentInvitesCount) {
			viewHolder.getView(R.id.contact_header_row).setVisibility(View.VISIBLE);
			viewHolder.getTextView(R.id.contact_header_text)
					.setText(
							R.string.pending_invites_screen_pending_invites_section_header);
		} else {
			viewHolder.getView(R.id.contact_header_row).setVisibility(View.GONE);
		}

		// The last unsent row hides its divider, where the two sections meet.
		if (unsentInvitesCount > 0 && position == unsentInvitesCount - 1) {
			viewHolder.getView(R.id.divider).setVisibility(View.GONE);
		} else {
			viewHolder.getView(R.id.divider).setVisibility(View.VISIBLE);
		}

		int id;
		if (position >= unsentInvitesCount) {
			id = R.string.pending_invites_cell_last_sent_on;
		} else {
			id = R.string.pending_invites_cell_last_tried_on;
		}

		String timestampString = context.getString(id,
				inviteDetails.timestamp);
		viewHolder.getTextView(R.id.invite_details).setText(timestampString);
		viewHolder.getTextView(R.id.invitee_id)
				.setText(inviteDetails.inviteeId);
		viewHolder
				.getTextView(R.id.invite_name)
				.setText(
						context.getResources()
								.getString(
										R.string.common_first_and_last_name_format,
										inviteDetails.firstName,
										inviteDetails.lastName));

		// A row shows as checked if any of the three medium sets holds its position; the section
		// sets are not consulted.
		Integer ii = new Integer(position);
		if (selectedEmailContacts.contains(ii)
				|| selectedSmsContacts.contains(ii)
				|| selectedFacebookContacts.contains(ii)) {
			viewHolder.getImageView(R.id.contact_pick_button)
					.setImageResource(R.drawable.friend_picker_check_icon);
		} else {
			viewHolder.getImageView(R.id.contact_pick_button)
					.setImageResource(R.drawable.friend_picker_add_icon);
		}

		// Refreshing the tag on every bind makes a recycled view report its current position when
		// clicked.
		viewHolder.getView(R.id.contact_row).setTag(new Integer(position));

		return convertView;
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The position comes from the row tag set in getView. A medium other than 1, 2 or 3
			// cannot be selected, so the click returns without changing anything or notifying the
			// screen.
			Integer ii = (Integer) view.getTag();
			SKAPI.InviteDetails inviteDetails = (SKAPI.InviteDetails) getItem(ii);
			HashSet<Integer> mediumTypeList;
			if (inviteDetails.mediumType == 1) {
				mediumTypeList = selectedEmailContacts;
			} else if (inviteDetails.mediumType == 2) {
				mediumTypeList = selectedSmsContacts;
			} else if (inviteDetails.mediumType == 3) {
				mediumTypeList = selectedFacebookContacts;
			} else {
				return;
			}

			HashSet<Integer> selectedList;
			if (ii >= unsentInvitesCount) {
				selectedList = selectedPendingContacts;
			} else {
				selectedList = selectedUnsentContacts;
			}

			ImageView pickButton = (ImageView) view
					.findViewById(R.id.contact_pick_button);
			// Toggles the selection: a position already in the medium set is removed from it and
			// from its section set, and otherwise added to both. The icon is changed right away on
			// the clicked view.
			if (mediumTypeList.contains(ii)) {
				pickButton.setImageResource(R.drawable.friend_picker_add_icon);
				mediumTypeList.remove(ii);
				selectedList.remove(ii);
			} else {
				pickButton.setImageResource(R.drawable.friend_picker_check_icon);
				mediumTypeList.add(ii);
				selectedList.add(ii);
			}
			// The screen is notified after every toggle, so it can refresh views that depend on
			// the selection.
			screenUpdateListener.updateScreenViews();
		}
	};

	@Override
	public void destroyAdapter() {
	}

	/**
	 * Each selected SMS position becomes a contact whose phone number is taken from inviteeId. The
	 * order follows HashSet iteration, not list position.
	 */
	public ArrayList<SKAPI.DeviceContact> getSMSSendList() {
		ArrayList<SKAPI.DeviceContact> smsContacts = new ArrayList<SKAPI.DeviceContact>();
		for (Integer ii : selectedSmsContacts) {
			SKAPI.InviteDetails inviteDetails = (SKAPI.InviteDetails) getItem(ii);
			SKAPI.DeviceContact contact = new SKAPI.DeviceContact();
			contact.phoneNumber = inviteDetails.inviteeId;
			smsContacts.add(contact);
		}
		return smsContacts;
	}

	/**
	 * Email contacts take the address from inviteeId and carry the first and last names normalized
	 * in the constructor.
	 */
	public ArrayList<SKAPI.DeviceContact> getEmailSendList() {
		ArrayList<SKAPI.DeviceContact> emailContacts = new ArrayList<SKAPI.DeviceContact>();
		for (Integer ii : selectedEmailContacts) {
			SKAPI.InviteDetails inviteDetails = (SKAPI.InviteDetails) getItem(ii);
			SKAPI.DeviceContact contact = new SKAPI.DeviceContact();
			contact.email = inviteDetails.inviteeId;
			contact.firstName = inviteDetails.firstName;
			contact.lastName = inviteDetails.lastName;
			emailContacts.add(contact);
		}
		return emailContacts;
	}

	/**
	 * Each selected Facebook position becomes a contact whose facebookUserId is taken from
	 * inviteeId, along with both names.
	 */
	public ArrayList<SKAPI.DeviceContact> getFbSendList() {
		ArrayList<SKAPI.DeviceContact> fbContacts = new ArrayList<SKAPI.DeviceContact>();
		for (Integer pos : selectedFacebookContacts) {
			SKAPI.InviteDetails inviteDetails = (SKAPI.InviteDetails) getItem(pos);
			SKAPI.DeviceContact deviceContact = new SKAPI.DeviceContact();
			deviceContact.facebookUserId = inviteDetails.inviteeId;
			deviceContact.firstName = inviteDetails.firstName;
			deviceContact.lastName = inviteDetails.lastName;
			fbContacts.add(deviceContact);
		}
		return fbContacts;
	}
}
