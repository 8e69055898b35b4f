package com.melmetro.app.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the completed invites list. Populates each cell with information
 * on a particular invite sent by the user
 * 
 */
public class CompletedInvitesAdapter extends SKAdapter implements
		IImageControllerCallback2 {
	
	private ImageManager imageManager;

	 /**
     * Constructor
     * @param c Context used for inflating rows and reading strings
     * @param completedInvites_ List of invites sent by the user. Provided by GetCompletedInvitesResponse
     * @param imageManager_ To be used in fetching the thumbnails
     * @param inviteList The list in which the adapter will populate each row
     */
	public CompletedInvitesAdapter(Context c,
			ArrayList<SKAPI.InviteDetails> completedInvites_,
			ImageManager imageManager_, ListView inviteList) {
		context = c;
		completedInvites = completedInvites_;
		imageManager = imageManager_;
		imageController = new ListImageController2(imageManager,
				inviteList, this);
		// Null names become empty strings, so getView can build "first last" without a null check.
		for (SKAPI.InviteDetails invite : completedInvites) {
			if (invite.firstName == null) {
				invite.firstName = "";
			}

			if (invite.lastName == null) {
				invite.lastName = "";
			}

			// Fill in the anonymous name here once instead of in every getView
			if (invite.firstName.equals("") && invite.lastName.equals("")) {
				// The anonymous label goes into firstName; lastName stays empty, so the cell shows
				// the label followed by one space.
				invite.firstName = c.getString(R.string.completed_invites_cell_anonymous_friend_text);
			}
		}
	}

	 /**
     * Overriding SKAdapter's destroyAdapter
     * We make assignments after cancelling because the cancel calls have
     * to do with cancelling things happening in the image controller
     */
	@Override
	public void destroyAdapter() {
		// The pending fetches are cancelled before the controller is dropped, so no callbacks
		// reach a destroyed adapter.
		imageController.cancelAll();
		imageController = null;
		completedInvites = null;
	}
	 /**
     * Provides the image urls for the row
     * @param position
     * @param rowView
     */
	@Override
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
		HashMap<ViewId, String> positionImageMap = new HashMap<ViewId, String>();
		SKAPI.InviteDetails invite = completedInvites.get(position);
		positionImageMap.put(new ViewId(R.id.contact_image),
				invite.thumbnailImageUrl);
		return positionImageMap;
	}

	/*
	 * Overriding SKAdapter's getView Creates a view for the given position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SKAPI.InviteDetails invite = completedInvites.get(position);

		ViewHolder completedInviteViewHolder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.completed_invite_row,
					parent, false);
			completedInviteViewHolder = new ViewHolder();
			completedInviteViewHolder.populate(convertView);
			convertView.setTag(completedInviteViewHolder);
		} else {
			completedInviteViewHolder = (ViewHolder) convertView.getTag();
		}

		boolean shouldShowTitle = false;
		String rowTitle = invite.inviteSectionTitle;
		if (rowTitle != null) {
			// A header is shown on the first row of each run of equal section titles. For example,
			// titles A, A, B put headers on rows 0 and 2.
			if (position == 0) {
				shouldShowTitle = true;
			} else {
				SKAPI.InviteDetails prevInvite = (SKAPI.InviteDetails) getItem(position - 1);
				String prevRowTitle = prevInvite.inviteSectionTitle;

				// A null previous title counts as different, so a titled row after an untitled one
				// starts a new section.
				if (!rowTitle.equals(prevRowTitle)) {
					shouldShowTitle = true;
				}
			}
		}
		if (shouldShowTitle) {
			completedInviteViewHolder.getRelativeLayout(R.id.contact_header_row).setVisibility(
					View.VISIBLE);
			completedInviteViewHolder.getTextView(R.id.contact_header_text)
					.setText(rowTitle);
		} else {
			completedInviteViewHolder.getRelativeLayout(R.id.contact_header_row).setVisibility(
					View.GONE);
		}

		boolean shouldHideDivider = false;
		// The divider is hidden on the last row and on any row whose next row starts a different
		// non-null section. A null next title keeps the divider.
		if (position == getCount() - 1) {
			shouldHideDivider = true;
		} else {
			SKAPI.InviteDetails nextInvite = (SKAPI.InviteDetails) getItem(position + 1);
			String nextRowTitle = nextInvite.inviteSectionTitle;

			if (nextRowTitle != null && !nextRowTitle.equals(rowTitle)) {
				shouldHideDivider = true;
			}
		}
		if (shouldHideDivider) {
			completedInviteViewHolder.getView(R.id.divider).setVisibility(View.GONE);
		} else {
			completedInviteViewHolder.getView(R.id.divider).setVisibility(View.VISIBLE);
		}
		// Populate the cell info
		completedInviteViewHolder.getTextView(R.id.invite_name).setText(invite.firstName+" "+invite.lastName);
		completedInviteViewHolder.getTextView(R.id.invitee_id).setText(invite.inviteeId);
		completedInviteViewHolder.getTextView(R.id.reward_details).setText(invite.senderRewardDetail);
		// When there is no kicks value, both the number and its plural suffix are hidden together;
		// the suffix plural is chosen from the same count.
		if (invite.senderRewardKicks == null) {
			completedInviteViewHolder.getTextView(R.id.kick_number).setVisibility(View.GONE);
			completedInviteViewHolder.getTextView(R.id.kick_suffix).setVisibility(View.GONE);
		} else {
			completedInviteViewHolder.getTextView(R.id.kick_number).setVisibility(View.VISIBLE);
			completedInviteViewHolder.getTextView(R.id.kick_suffix).setVisibility(View.VISIBLE);
			completedInviteViewHolder.getTextView(R.id.kick_number).setText(Integer.toString(invite.senderRewardKicks));
			completedInviteViewHolder.getTextView(R.id.kick_suffix).setText(
					context.getResources().getQuantityString(
							R.plurals.common_kick_amount_label,
							invite.senderRewardKicks));
		}
		if (invite.senderRewardStatus == null || invite.senderRewardStatus.isEmpty()) {
			completedInviteViewHolder.getTextView(R.id.reward_status).setVisibility(View.GONE);
		} else {
			completedInviteViewHolder.getTextView(R.id.reward_status).setVisibility(View.VISIBLE);
			completedInviteViewHolder.getTextView(R.id.reward_status).setText(invite.senderRewardStatus);
		}

		// With a null url the placeholder is shown, so a recycled row does not keep the
		// previous invite's picture.
		if (invite.thumbnailImageUrl != null) {
			Bitmap imageNotFound = imageManager
					.findBitmapInCache(invite.thumbnailImageUrl);
			// On a cache miss a placeholder is shown now, and responseReceived replaces it once
			// the fetch completes.
			if (imageNotFound == null) { // Set the default until it is fetched
				completedInviteViewHolder.getImageView(R.id.contact_image).setImageResource(
						R.drawable.friend_picker_picture_icon);
				imageController.fetchImages(position);
			} else {
				ImageView image = completedInviteViewHolder.getImageView(R.id.contact_image);
				image.setImageBitmap(imageNotFound);
			}
		} else {
			completedInviteViewHolder.getImageView(R.id.contact_image).setImageResource(
					R.drawable.friend_picker_picture_icon);
		}

		return convertView;
	}

	/*
	 * Overriding SKAdapter's getViewTypeCount
	 */
	@Override
	public int getViewTypeCount() {
		// There is a single row layout, so every row can be recycled for any position.
		return 1;
	}

	/*
	 * Overriding SKAdapter's getItemViewType
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/*
	 * Overriding SKAdapter's getCount
	 */
	@Override
	public int getCount() {
		return completedInvites.size();
	}

	/*
	 * Overriding SKAdapter's getItem
	 * Returns the invite at the indicated position
	 */
	@Override
	public Object getItem(int position) {
		return completedInvites.get(position);
	}

	/*
	 * Image controller responseReceived callback
	 * Sets the received bitmap into the view
	 */
	@Override
	public void responseReceived(int requestId, ViewId viewId, View view,
			String url, Bitmap bitmap) {
		// The view id is looked up inside the row view that was passed in, and the contact image
		// is then found within that child.
		View inviteItem = view.findViewById(viewId.intValue());
		ImageView image = (ImageView) inviteItem
				.findViewById(R.id.contact_image);
		image.setImageBitmap(bitmap);
	}

	/*
	 * Overriding SKAdapter's getItemId
	 * Returns default view item id 
	 */
	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, so ids cannot tell rows apart.
		return 0;
	}

	private Context context;
	ArrayList<SKAPI.InviteDetails> completedInvites;
	private ListImageController2 imageController;
}
