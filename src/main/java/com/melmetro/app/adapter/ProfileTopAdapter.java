/*
 * Supplies the single top row of the profile list, showing the user's name, profile photo and
 * level badge. Its photo frame opens profile editing for a registered account and starts
 * registration otherwise. The screen, image controller and list view all come from the
 * ProfileListAdapter passed to the constructor. On each bind, static decoration drawables are set
 * and cached bitmaps are applied directly; missing ones are requested with their URL stored as the
 * view's tag. responseReceived later finds the view by that URL and clears the tag, while
 * positionVisible re-requests any URL still left as a tag.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.EditProfileActivity;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.fetchers.api.SKAPI;

public class ProfileTopAdapter extends SKBaseAdapter implements IImageControllerCallback {
	
	/**
	 * Names longer than PROFILE_NAME_THRESHOLD characters use the small size: 22 characters stay
	 * at 16, while 23 drop to 12.
	 */
	private static final float PROFILE_NAME_NORMAL_SIZE = 16;
	private static final float PROFILE_NAME_SMALL_SIZE = 12;
	private static final int PROFILE_NAME_THRESHOLD = 22;
	
	public static final int MAX_NUM_VIEW_TYPES = 1;
	
	ProfileListAdapter listAdapter;
	SKLogger logger;
	UserRegistrationController userRegController;
	ProfileInfo profileInfo;
	
	public ProfileTopAdapter(ProfileListAdapter adapter,SKLogger logger,UserRegistrationController userRegController) {
		listAdapter = adapter;
		this.logger = logger;
		this.userRegController = userRegController;
		
		// Keeps the ProfileInfo reference, but getView reads its profile field on every bind, so a
		// profile assigned to that object later appears on the next redraw.
		profileInfo = listAdapter.screen.profileInfo;
		
	}
	
	@Override
	public void initialize() {
	}

	@Override
	public void destroyAdapter() {
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Registration state is checked on each tap, not when the row is bound.
			if (listAdapter.screen.userAcct.isRegistered())
			{
				logger.onEvent("Profile|EditTapped");
				Activity activity = listAdapter.screen.activity;
                Intent registration = new Intent(activity, EditProfileActivity.class);
                activity.startActivity(registration);
			}
			else
			{
				userRegController.launchRegistration(false, "Profile");
			}
		}
	};

	static class ViewHolder {

		public void populate(View rootView) {
			level_image = (ImageView)rootView.findViewById(R.id.profile_level_image);
			photo_image = (ImageView)rootView.findViewById(R.id.profile_photo_image);
			photo_label = (TextView)rootView.findViewById(R.id.profile_photo_label);
			photo_frame = (ImageView)rootView.findViewById(R.id.profile_photo_frame);
			topShadow = (ImageView)rootView.findViewById(R.id.profile_top_shadow);
			photoHighlight = (ImageView)rootView.findViewById(R.id.profile_photo_highlight);
			nameLevelBox = (ImageView)rootView.findViewById(R.id.profile_name_level_box);
		}	
		
		ImageView level_image;
		ImageView photo_image;
		TextView photo_label;
		ImageView photo_frame;
		ImageView topShadow;
		ImageView photoHighlight;
		ImageView nameLevelBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rootView = convertView;
		ViewHolder viewHolder;
		
		if (rootView == null) {
			LayoutInflater inflater = LayoutInflater.from(listAdapter.screen.activity);
			rootView = (RelativeLayout)inflater.inflate(R.layout.profile_top_row, null);
			viewHolder = new ViewHolder();
			viewHolder.populate(rootView);
			rootView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)rootView.getTag();
		}

		// The listener and label visibility are reapplied on every bind because a recycled row may
		// predate a change in registration state.
		viewHolder.photo_frame.setOnClickListener(clickListener);
		viewHolder.photo_frame.setFocusable(true);
		// The label is optional in the layout and is shown only to unregistered users.
		if (viewHolder.photo_label != null) {
	        viewHolder.photo_label.setVisibility(
	        	    listAdapter.screen.userAcct.isRegistered() ?
	        			View.GONE : View.VISIBLE);
		}
        
		SKAPI.ProfilesInfoResponse profile = profileInfo.profile;

		if (profile != null) {
			// Joins first and last name with one space only when both are non-empty; if neither is
			// present, the no_name string is shown.
			StringBuilder displayName = new StringBuilder();
			if (profile.firstName != null && profile.firstName.length() > 0) {
				displayName.append(profile.firstName);
			}
			if (profile.lastName != null && profile.lastName.length() > 0) {
				if (displayName.length() > 0) {
					displayName.append(" ");
				}
				displayName.append(profile.lastName);
			}
			TextView tv = (TextView)rootView.findViewById(R.id.profile_name);
			// Resetting to the normal size first undoes a small size left on a recycled view by a
			// previous long name.
			tv.setTextSize(PROFILE_NAME_NORMAL_SIZE);
			if (displayName.length() > 0) {
				tv.setText(displayName.toString());
				if (displayName.length() > PROFILE_NAME_THRESHOLD) {
					tv.setTextSize(PROFILE_NAME_SMALL_SIZE);
				}
			} else {
				tv.setText(listAdapter.screen.activity.getString(R.string.no_name));
			}
		}

		// Runs even when profile is null, so the placeholder drawables are still set.
		setImages(viewHolder, profile);
		
		return rootView;
		
	}
	
	private void setImages(ViewHolder viewHolder, SKAPI.ProfilesInfoResponse profile) {

		if (setImages) {
			if (viewHolder.topShadow != null)
				viewHolder.topShadow.setImageResource(R.drawable.shadow_fade_top);
			if (viewHolder.photo_frame != null)
				viewHolder.photo_frame.setImageResource(R.drawable.photo_frame_selector);
			// The default photo is set first and replaced below when the profile photo is found in
			// the cache.
			if (viewHolder.photo_image != null)
				viewHolder.photo_image.setImageResource(R.drawable.photo_default);
			if (viewHolder.photoHighlight != null)
				viewHolder.photoHighlight.setImageResource(R.drawable.photo_highlight);
			if (viewHolder.nameLevelBox != null)
				viewHolder.nameLevelBox.setImageResource(R.drawable.name_level_box);

			if (profile == null) {
				return;
			}
			
			ListImageController lic = listAdapter.imageController;
			Bitmap b;
			
			if (profile.levelImageUrl != null && profile.levelImageUrl.length() > 0) {
				b = lic.findBitmapInCache(profile.levelImageUrl);				
				if (b != null) {
					viewHolder.level_image.setImageBitmap(b);
				} else {
					// The URL serves as both the view tag and the request tag, which lets
					// responseReceived locate this view with findViewWithTag.
					viewHolder.level_image.setTag(profile.levelImageUrl);
					lic.loadImage(profile.levelImageUrl, profile.levelImageUrl, this);
				}
			}
			
			if (profile.profilePhotoUrl != null && profile.profilePhotoUrl.length() > 0) {
				b = lic.findBitmapInCache(profile.profilePhotoUrl);				
				if (b != null) {
					viewHolder.photo_image.setImageBitmap(b);
				} else {
					viewHolder.photo_image.setTag(profile.profilePhotoUrl);
					lic.loadImage(profile.profilePhotoUrl, profile.profilePhotoUrl, this);
				}				
			}
			
		}
	}

	@Override
	public void positionVisible(int pos, Object tag) {
		// Re-requests any image whose URL is still stored as a tag, meaning its response has not
		// yet been applied.
		ViewHolder viewHolder = (ViewHolder)tag;
		Object url;
		
		url = viewHolder.level_image.getTag();
		if (url != null) {
			listAdapter.imageController.loadImage((String) url, (String) url, this);
		}
		url = viewHolder.photo_image.getTag();
		if (url != null) {
			listAdapter.imageController.loadImage((String) url, (String) url, this);
		}
	}

	@Override
	public void responseReceived(IImageControllerCallback callback,
			String imageViewTag, String sourceUrl, Bitmap b) {

		if (callback == this && imageViewTag != null && b != null && setImages) {
			// Searches the list adapter's list view, since this adapter holds no list view of its
			// own.
			ImageView imageView = (ImageView)listAdapter.listView.findViewWithTag(imageViewTag);	
			if (imageView != null) {
				imageView.setImageBitmap(b);
				// Clearing the tag marks the image as done, so positionVisible skips it.
				imageView.setTag(null);
			}
		}
		
	}
	
}
