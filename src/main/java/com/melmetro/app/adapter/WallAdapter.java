/*
 * Shows a store location's wall of fans as list rows. refresh fetches the wall list in the
 * background, and setData reorders the fans so the current user or an add placeholder sits in the
 * second slot. The rows are a header, one row per four fan photos, and a footer, or a single
 * special row when the wall is empty. Add and remove taps go through registration and Facebook
 * checks before a post or delete request is sent. completedResponse tells the requests apart by
 * object identity. Uncached photos keep their URL as the view tag so the image callback can find
 * them. initialize must run before refresh, because refresh writes into addMe.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

public class WallAdapter
extends SKBaseAdapter 
implements IAPICallback, INotificationObserver, View.OnClickListener
{

	
	/**
	 * Caches a fan row's image views so a reused row skips findViewById. photo1 to photo4 show
	 * fans at indices (position-1)*4 to (position-1)*4+3, and frame1 to frame4 are the backgrounds
	 * behind them.
	 */
	static class ViewHolder {
		ImageView rowBackground;
		ImageView photo1;
		ImageView photo2;
		ImageView photo3;
		ImageView photo4;
		ImageView trophy;
		ImageView frame1;
		ImageView frame2;
		ImageView frame3;
		ImageView frame4;
		
		public void populate(View convertView) {
			rowBackground = (ImageView) convertView.findViewById(R.id.wall_row_background);
			photo1 = (ImageView) convertView.findViewById(R.id.wall_row_photo1);
			photo2 = (ImageView) convertView.findViewById(R.id.wall_row_photo2);
			photo3 = (ImageView) convertView.findViewById(R.id.wall_row_photo3);
			photo4 = (ImageView) convertView.findViewById(R.id.wall_row_photo4);
			trophy = (ImageView) convertView.findViewById(R.id.wall_row_trophy);
			frame1 = (ImageView) convertView.findViewById(R.id.wall_row_back1);
			frame2 = (ImageView) convertView.findViewById(R.id.wall_row_back2);
			frame3 = (ImageView) convertView.findViewById(R.id.wall_row_back3);
			frame4 = (ImageView) convertView.findViewById(R.id.wall_row_back4);
		}
	}
	
	/**
	 * Caches the views of the single-row empty-wall layout, which is reused the same way.
	 */
	static class EmptyWallViewHolder {
		ImageView wallFirst;
		ImageView wallRibbon;
		ImageView emptyRowOne;
		ImageView emptyRowTwo;
		ImageView emptyBody;
		ImageView wallPolaroid;
		ImageView wallEmptyMe;
		ImageView wallEnd;
		ImageView wallTrophy;
		
		public void populate(View convertView) {
			wallFirst = (ImageView) convertView.findViewById(R.id.wall_empty_header);
			wallRibbon = (ImageView) convertView.findViewById(R.id.wall_empty_ribbon);
			emptyRowOne = (ImageView) convertView.findViewById(R.id.wall_empty_row_one);
			emptyRowTwo = (ImageView) convertView.findViewById(R.id.wall_empty_row_two);
			emptyBody = (ImageView) convertView.findViewById(R.id.wall_empty_body);
			wallPolaroid = (ImageView) convertView.findViewById(R.id.wall_polaroid);
			wallEmptyMe = (ImageView) convertView.findViewById(R.id.wall_empty_me);
			wallEnd = (ImageView) convertView.findViewById(R.id.wall_end);
			wallTrophy = (ImageView) convertView.findViewById(R.id.wall_trophy);
		}
	}
	
	/**
	 * Integer view tags that onClick dispatches on. TAG_ADD_BUTTON marks both the empty-wall
	 * button and the add tile in a fan row's second frame.
	 */
	private static final int TAG_ADD_BUTTON = 1;
	private static final int TAG_REMOVE_BUTTON = 2;
	/**
	 * Four layouts: empty wall, header, footer and fan row, at offsets 0 to 3 from viewTypeStart
	 * in getItemViewType.
	 */
	public static final int MAX_NUM_VIEW_TYPES = 4;
	
	private Activity activity;
	private StoreDetailsListAdapter listAdapter;
	private UserAccount userAcct;
	private ProfileInfo profileInfo;
	private APIManager apiManager;
	private NotificationCenter notificationCenter;
	private AlertViewFactory alertFactory;
	private FBConnectController fbConnectController;
	private SKLogger logger;
	private String locationId;
	private ButtonDrawableFactory buttonDrawableFactory;
	private String myUserId;
	/**
	 * Copy of the response's users, reordered and possibly holding the addMe placeholder. Row
	 * contents are read from here, not from resp.
	 */
	private ArrayList<SKAPI.WallUser> fans;
	/**
	 * Placeholder for the current user. A null userId means the user is not on the wall.
	 * setWallFanRowImages finds it by reference.
	 */
	private SKAPI.WallUser addMe;
	/**
	 * This field, deleteRequest and postRequest are compared by reference in completedResponse to
	 * tell which call finished.
	 */
	private SKAPI.WallListRequest wallRequest;
	private SKAPI.WallDeleteRequest deleteRequest;
	private SKAPI.WallPostRequest postRequest;
	private Dialog fbDialog;
	/**
	 * 1 means an empty wall; otherwise it is 2 plus one row per four fans. It stays 0 until the
	 * first wall response, so nothing is listed before then.
	 */
	private int numRows;
	private int tabIdx;
	/**
	 * Last wall response. Its isOptedIn flag is changed locally after add and remove succeed, and
	 * header and footer text follow that flag.
	 */
	private SKAPI.WallListResponse resp;
	
	public WallAdapter(Activity activity, StoreDetailsListAdapter listAdapter, UserAccount userAcct, ProfileInfo profileInfo,
			            APIManager apiManager, NotificationCenter notificationCenter, FBConnectController fbConnectController,
			            AlertViewFactory alertFactory, SKLogger logger, String locationId, ButtonDrawableFactory buttonDrawableFactory,
			            int tabIdx) {
		
		this.activity = activity;
		this.listAdapter = listAdapter;
		this.userAcct = userAcct;
		this.profileInfo = profileInfo;
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;
		this.fbConnectController = fbConnectController;
		this.alertFactory = alertFactory;
		this.logger = logger;
		this.locationId = locationId;
		this.buttonDrawableFactory = buttonDrawableFactory;
		this.tabIdx = tabIdx;
	}
	
	public void initialize() {
		if (profileInfo.profile == null) {
			// A profile that arrives later raises ProfileInfoUpdatedEvent, which calls refresh and
			// fills addMe's photo.
			profileInfo.refresh();
		}
		addMe = new SKAPI.WallUser();
		refresh();
		// Account or profile changes refetch the wall; destroyAdapter removes these observers.
		notificationCenter.addObserver(this, "UserAccountDidChangeEvent");
		notificationCenter.addObserver(this, "ProfileInfoUpdatedEvent");
	}
	

	/**
	 * Creates a new request each time. A late response to an older request no longer equals
	 * wallRequest, so completedResponse ignores it.
	 */
	public void refresh() {
		myUserId = userAcct.getUserId();
		if (profileInfo.profile != null) {
			addMe.userPhotoUrl = profileInfo.profile.profilePhotoUrl;
		}
		wallRequest = new SKAPI.WallListRequest();
		wallRequest.locationId = locationId;
		apiManager.fetchInBackground(wallRequest, this);
	}

	
	public int getCount() {
		return numRows;
	}

	public Object getItem(int position) {
		return position;
	}


	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		// Example with numRows 4: position 0 gets offset 1 (header), position 3 gets offset 2
		// (footer), and positions 1 and 2 get offset 3 (fan rows).
		return numRows == 1 ? this.viewTypeStart : position==0 ? this.viewTypeStart + 1 :
			   position == numRows-1 ? this.viewTypeStart+2 : 
				   this.viewTypeStart + 3;
	}
	
	/**
	 * The view is cleared first so a recycled view does not show the previous fan's photo. An
	 * index past the end of fans leaves the slot empty. A cache miss stores the URL as the view's
	 * tag, which responseReceived and positionVisible use to find the view.
	 */
	private void processUserPhoto(int photoIndex, ImageView photoView) {
		photoView.setTag(null);
		photoView.setImageBitmap(null);
		if (photoIndex <= fans.size()-1) {
			String userPhotoUrl = fans.get(photoIndex).userPhotoUrl;
			if (userPhotoUrl != null) {
				Bitmap cached = listAdapter.imageController.findBitmapInCache(userPhotoUrl);
				photoView.setImageBitmap(cached);
				if (cached == null) {
					photoView.setTag(userPhotoUrl);
					listAdapter.imageController.loadImage(userPhotoUrl, userPhotoUrl, this);
				}
			} 
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity); 
		// An empty wall has only this row, whatever the position.
		if (numRows == 1) {
			EmptyWallViewHolder emptyWallViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate (R.layout.wall_empty,  null);
				emptyWallViewHolder = new EmptyWallViewHolder();
				emptyWallViewHolder.populate(convertView);
				convertView.setTag(emptyWallViewHolder);
			} else {
				emptyWallViewHolder = (EmptyWallViewHolder) convertView.getTag();
			}
			setEmptyWallImages(emptyWallViewHolder);
			// The listener, background drawable and tag are set again on every bind, and the
			// bitmap is decoded each time.
			Button addButton = (Button) convertView.findViewById(R.id.wall_make_me_number_one_button);
			addButton.setOnClickListener(this);
			Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), 
					R.drawable.blue_button_small_default);
			Drawable buttonDrawable = buttonDrawableFactory.createButtonDrawable(buttonBitmap);
			addButton.setBackgroundDrawable(buttonDrawable);
			addButton.setTag(TAG_ADD_BUTTON);
		} else if (position == 0) {
				if (convertView == null) {
					convertView = inflater.inflate (R.layout.wall_header, null);
				}
				TextView headerLabel = (TextView) convertView.findViewById(R.id.wall_header_label);
				// Not opted in asks whether the user is a fan. Opted in shows congratulations when
				// the current user is first, or otherwise urges more check-ins.
				if (!resp.isOptedIn) {
					headerLabel.setText(R.string.wall_are_you_a_fan_text);
				} else {
					if (fans.get(0).userId.equals(myUserId)) {
						headerLabel.setText(R.string.wall_congrats_message_text);
					} else {
						headerLabel.setText(R.string.wall_checkin_frequently_text);
					}	
				}
				setHeaderImage(convertView);
		} else if (position == numRows-1){
			if (convertView == null) {
				convertView = inflater.inflate (R.layout.wall_footer, null);
			}
			TextView removeButton = (TextView) convertView.findViewById(R.id.wall_remove_button);
			// The remove link shows only while the user is opted in. Its tag is cleared otherwise,
			// so onClick ignores the view.
			if (resp.isOptedIn) {
				removeButton.setOnClickListener(this);
				removeButton.setFocusable(true);
				removeButton.setVisibility(View.VISIBLE);
				removeButton.setTag(TAG_REMOVE_BUTTON);
			} else {
				removeButton.setClickable(false);
				removeButton.setFocusable(false);
				removeButton.setVisibility(View.GONE);
				removeButton.setTag(null);
			}
			setFooterImage(convertView);
		} else {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate (R.layout.wall_row,  null);
				viewHolder = new ViewHolder();
				viewHolder.populate(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setWallFanRowImages(viewHolder, position);
		}
		return convertView;
	}

	private void setHeaderImage(View convertView) {
		if (setImages) {
			((ImageView)convertView.findViewById(R.id.wall_empty_header)).setImageResource(R.drawable.wall_row_first);	
			((ImageView)convertView.findViewById(R.id.wall_empty_ribbon)).setImageResource(R.drawable.wall_of_fans_ribbon);
		}
	}

	private void setFooterImage(View convertView) {
		if (setImages) {
			((ImageView)convertView.findViewById(R.id.wall_footer)).setImageResource(R.drawable.wall_row_end);	
		}
	}

	private void setWallFanRowImages(ViewHolder viewHolder, int position) {
		// Frames, trophy and the second frame's click state are reset first because rows are
		// recycled between positions.
		if (setImages) {
			viewHolder.frame1.setImageResource(R.drawable.polaroid_image_blank);
			viewHolder.frame2.setImageResource(R.drawable.polaroid_image_blank);
			viewHolder.frame3.setImageResource(R.drawable.polaroid_image_blank);
			viewHolder.frame4.setImageResource(R.drawable.polaroid_image_blank);
			viewHolder.trophy.setVisibility(View.GONE);
			viewHolder.frame2.setClickable(false);
			viewHolder.frame2.setFocusable(false);
			viewHolder.frame2.setTag(null);
			viewHolder.rowBackground.setImageResource(R.drawable.wall_row_rest);
			// On the first fan row, the trophy marks a most-famous top fan. The second frame
			// becomes the add tile when fans[1] is the addMe placeholder with no userId.
			if (position == 1) {
				if (fans.get(0).isMostFamous) {
					viewHolder.trophy.setVisibility(View.VISIBLE);
		    		viewHolder.trophy.setImageResource(R.drawable.trophy_small);
		    	}
				if (fans.size() > 1) {
					if (fans.get(1) == addMe) {
						if (addMe.userId == null) {
							Bitmap buttonBitmap = BitmapFactory.decodeResource(activity.getResources(), 
									R.drawable.polaroid_image_im_a_fan);
							viewHolder.frame2.setImageDrawable(buttonDrawableFactory.createButtonDrawable(buttonBitmap));
							viewHolder.frame2.setOnClickListener(this);
							viewHolder.frame2.setFocusable(true);
							viewHolder.frame2.setTag(TAG_ADD_BUTTON);
						}
					}
				}
			} 
			// The last fan row blanks the frames after the last fan. For example, 6 fans gives
			// left 2, so frame3 and frame4 are cleared. left 0 means the row is full.
			if (position == numRows-2) {
				int left = fans.size()%4;
				if (left != 0) {
					if (left <= 3) {
						viewHolder.frame4.setImageResource(0);
					}
					if (left <= 2) {
						viewHolder.frame3.setImageResource(0);
					}
					if (left <= 1) {
						viewHolder.frame2.setImageResource(0);
					}
				}
			}
	  	    // For example, position 2 shows fans 4 to 7.
	  	    processUserPhoto((position-1)*4, viewHolder.photo1);
		    processUserPhoto((position-1)*4+1, viewHolder.photo2);
		    processUserPhoto((position-1)*4+2, viewHolder.photo3);
		    processUserPhoto((position-1)*4+3, viewHolder.photo4);   
		} 
	}
	
	private void setEmptyWallImages(EmptyWallViewHolder emptyWallViewHolder) {
		if (setImages) {
			emptyWallViewHolder.emptyBody.setImageResource(R.drawable.wall_row_rest);
			emptyWallViewHolder.emptyRowOne.setImageResource(R.drawable.wall_row_rest);
			emptyWallViewHolder.emptyRowTwo.setImageResource(R.drawable.wall_row_rest);
			emptyWallViewHolder.wallEnd.setImageResource(R.drawable.wall_row_end);
			emptyWallViewHolder.wallFirst.setImageResource(R.drawable.wall_row_first);
			emptyWallViewHolder.wallPolaroid.setImageResource(R.drawable.polaroid_image_blank);
			emptyWallViewHolder.wallRibbon.setImageResource(R.drawable.wall_of_fans_ribbon);
			emptyWallViewHolder.wallTrophy.setImageResource(R.drawable.trophy);
			// The empty wall shows the user's own profile photo, using the same cache and tag
			// lookup as fan photos.
			if (profileInfo.profile != null) {
				if (profileInfo.profile.profilePhotoUrl != null) {
			 	  ImageView imageview = emptyWallViewHolder.wallEmptyMe;
			 	  String userPhotoUrl = profileInfo.profile.profilePhotoUrl;
			 	  Bitmap cached = listAdapter.imageController.findBitmapInCache(userPhotoUrl);
			 	  imageview.setImageBitmap(cached);
			 	  if (cached == null) {
			 		  imageview.setTag(userPhotoUrl);
		     	     listAdapter.imageController.loadImage(userPhotoUrl, userPhotoUrl, this);
			 	  } 
				}		     
			}
		}		
	}

	/**
	 * Cancels pending calls and nulls the request fields, so a completion arriving later matches
	 * none of them. All of this adapter's observers are removed.
	 */
	public void destroyAdapter() {
		if (wallRequest != null) {
			apiManager.cancel(wallRequest, this);
		}
		if (deleteRequest != null) {
			apiManager.cancel(deleteRequest, this);
		}
		if (postRequest != null) {
			apiManager.cancel(postRequest, this);
		}
		wallRequest = null;
		deleteRequest = null; 
		postRequest = null;
		notificationCenter.removeObserver(this);
	}

	public void setData(DataResponse dataResponse) {
		this.resp = (SKAPI.WallListResponse)dataResponse.responseData;
		// A cloned list, so inserting or removing fans does not reorder resp.users.
		this.fans = (ArrayList<SKAPI.WallUser>)resp.users.clone();
		if (resp.isOptedIn) {
			if (fans.size() >= 1) {
				// If the current user is not first or second, the loop searches from index 2 and
				// moves them to index 1. For example, [A,B,C,me,D] becomes [A,me,B,C,D]. If the
				// user is not found, idx ends at size and nothing moves.
				if (!fans.get(0).userId.equals(myUserId)) {
					// move the current user to the second slot when further down the list
					if (fans.size() >= 2 && !fans.get(1).userId.equals(myUserId)) {
						int idx = 2;
						while (idx < fans.size()) {
							if (fans.get(idx).userId.equals(myUserId)) {
								break;
							}
							idx++;
						}
						if (idx >= 2 && idx < this.fans.size()) {
							SKAPI.WallUser me = fans.remove(idx);
							fans.add(1, me);
						}
					}
				}
			}
		} else if (fans.size() > 0) {
			// With one fan, index 1 is the end of the list, so the placeholder is appended.
			fans.add(1, addMe);
		}
		if (fans.size() == 0) {
			numRows = 1;
		} else {
			// For example, 5 fans gives 2 + ceil(1.25) = 4 rows.
			numRows = 2 + (int) Math.ceil(fans.size()/4.0); // header and footer rows plus one row per four fans
		}
		notifyDataSetChanged();
	}

	void displayFacebookPrompt() {
		fbDialog = new Dialog(activity, R.style.Theme_Overlay);
		fbDialog.setContentView(R.layout.wall_facebook_connect);
		fbDialog.setCancelable(true);
		ImageView closeButton = (ImageView) fbDialog.findViewById(R.id.wall_fbconnect_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View view)
			   {
				   fbDialog.dismiss();
			    }
		});
		ImageView connectButton = (ImageView) fbDialog.findViewById(R.id.wall_fbconnect_connect);
		connectButton.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View view)
			   {
				   fbDialog.dismiss();
				   // The observer is registered before connecting, so a successful connect leads
				   // onNotification to send the post request.
				   notificationCenter.addObserver(WallAdapter.this, "FBConnectControllerConnectedEvent");
				   fbConnectController.showAndConnect(activity, "WallOfFame");  
			    }
		});
		fbDialog.show();	
	}
	
	@Override
	public void onClick(View view) {
		// Views without an Integer tag do nothing.
		Integer tag = (Integer) view.getTag();
		if (tag != null) {
		if (tag == TAG_REMOVE_BUTTON) {
			sendDeleteRequest();
		} else if (tag == TAG_ADD_BUTTON){
			if (userAcct.isRegistered()) {
				if (userAcct.isFacebookConnected()) {
					sendPostRequest();
				} else {
					displayFacebookPrompt();
				}
			} else {
				// Registration completion is observed once, and then processingAfterRegistration
				// continues the add.
				notificationCenter.addObserver(this, "UserRegistrationCompleteEvent");
				Intent intent = new Intent(activity, LoginRegistrationActivity.class);
				intent.putExtra("fromScreen", "StoreDetails|Wall");
				activity.startActivity(intent);
			}
		}
	  }
	}
	
	/**
	 * After registration, a Facebook-connected user is posted and the wall refetched, and a user
	 * without Facebook gets the prompt. If registration did not finish, the wall is only
	 * refetched.
	 */
	public void processingAfterRegistration() {
		if (userAcct.isRegistered()) {
			if (userAcct.isFacebookConnected()) {
				sendPostRequest();
				refresh();
			} else {
				displayFacebookPrompt();
			}
		} else {
			refresh();
		}
	}

	public void sendDeleteRequest() {
		// The same request object is reused for every delete, so completedResponse can still match
		// it by reference.
		if (deleteRequest == null) {
			 deleteRequest = new SKAPI.WallDeleteRequest();
		}
		deleteRequest.locationId = this.locationId;
		this.apiManager.fetch(deleteRequest, this);
	}


	public void sendPostRequest() {
		if (postRequest == null) {
			postRequest = new SKAPI.WallPostRequest();
		}
		postRequest.locationId = this.locationId;
		this.apiManager.fetch(postRequest, this);	 
	}


	/**
	 * Updates the list locally instead of refetching. A top user is removed, and the placeholder
	 * takes slot 1 if others remain; otherwise the wall becomes empty. A second-slot user is
	 * swapped for the placeholder. Clearing addMe.userId makes the add tile clickable again.
	 */
	public void removeUserFromWall() {
		logWallResponse("RemovedFromWall");
		if (resp.isOptedIn) { 
			if (fans.get(0).userId.equals(myUserId)) {
				fans.remove(0);
				if (fans.size() > 0) {
					fans.add(1, addMe);
				} else {
					numRows = 1;
				}
				resp.isOptedIn = false;
				notifyDataSetChanged();
			} else if (fans.get(1).userId.equals(myUserId)) {
				fans.remove(1);
				fans.add(1, addMe);
				resp.isOptedIn = false;
				notifyDataSetChanged();
			}
			addMe.userId = null;
		}
  }

	public void processPostResponse(DataResponse dataResponse) {
		SKAPI.WallPostResponse postresp = (SKAPI.WallPostResponse) dataResponse.responseData;
		// If the user was already on the wall, the list is refetched. Status 3 changes nothing.
		if (postresp.wasOnWall) {
			apiManager.fetchInBackground(wallRequest, this);
		} else if (postresp.status.intValue() != 3) {
			// Status 1 or a non-empty wall updates locally. On an empty wall the placeholder
			// becomes the only fan, giving 3 rows: header, one fan row and footer. An empty wall
			// with any other status refetches instead.
			if (postresp.status.intValue() == 1 || numRows != 1) {
				if (numRows == 1) {
					logWallResponse("AddedFirstToWall");
					fans.add(0, addMe);
					numRows = 3;
				} else {
					logWallResponse("AddedToWall");
				}
				addMe.userId = myUserId;
				if (postresp.status.intValue() == 1) {
					addMe.isMostFamous = true;
				}
				resp.isOptedIn = true;
				notifyDataSetChanged();
			} else {
				logWallResponse("AddedToWall");
				apiManager.fetchInBackground(wallRequest, this);
			}
		}
	}
	

	/**
	 * For fan rows, asks again for photos whose view still holds a URL tag, meaning they were not
	 * yet loaded. The view argument is cast to ViewHolder.
	 */
	public void positionVisible(int index, Object view) {
		if (view != null) {
			if (numRows != 1) { //not an empty wall - it has photos to deal with
				ViewHolder viewHolder = (ViewHolder) view;
				String photo1CallId = (String) viewHolder.photo1.getTag();
			 	if (photo1CallId != null) {
			 		listAdapter.imageController.loadImage(photo1CallId, photo1CallId, this);
			 	} 
			 	String photo2CallId = (String) viewHolder.photo2.getTag();
			 	if (photo2CallId != null) {
			 		listAdapter.imageController.loadImage(photo2CallId, photo2CallId, this);
			 	} 
			 	String photo3CallId = (String) viewHolder.photo3.getTag();
			 	if (photo3CallId != null) {
			 		listAdapter.imageController.loadImage(photo3CallId, photo3CallId, this);
			 	} 
			 	String photo4CallId = (String) viewHolder.photo4.getTag();
			 	if (photo4CallId != null) {
			 		listAdapter.imageController.loadImage(photo4CallId, photo4CallId, this);
			 	} 
		   }
		}
	}

	@Override
	public void responseReceived(IImageControllerCallback caller, String tag, String callId,
			Bitmap bitmap) {
		// Ignores loads requested by other callers. The view is found by its URL tag, and clearing
		// the tag stops positionVisible from loading it again.
		if (caller == this && tag != null) {
			if (bitmap != null) {
				if (setImages) {
					ImageView view = (ImageView) listAdapter.listView.findViewWithTag(tag);
					if (view != null) {
				    	view.setImageBitmap(bitmap);
				    	view.setTag(null); 
			    	}
				}
			}
		}	
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse dataResponse) {
		// Any failure or missing data shows an alert and leaves the wall unchanged.
		if (!dataResponse.success || dataResponse.responseData == null) {
			alertFactory.showResponseErrorAlert(dataResponse);
		} else {
			if (request == wallRequest) {
				this.setData(dataResponse);
				// Passes tabIdx so the list adapter knows which tab's data arrived.
				this.listAdapter.receivedResponse(tabIdx);
			} else if (request == deleteRequest) {
				this.removeUserFromWall();
		 	 } else if (request == postRequest) {
		 		 this.processPostResponse(dataResponse);
		 	 }
		 }
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse dataResponse) {
	}

	private void logWallResponse(String eventType) {
	    HashMap<String, String> args = new HashMap<String, String>();
	    if (eventType != null) args.put("ActionType", eventType);
	    else args.put("ActionType", "Unknown");
	    logger.onEvent("WallOfFame|WallAction", args);
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> userInfo) {
			if (eventName == "FBConnectControllerConnectedEvent") {
				// The connect and registration observers are one-shot and are removed before
				// acting, so a repeated event does not send a second post.
				notificationCenter.removeObserver(this, "FBConnectControllerConnectedEvent");
				this.sendPostRequest();
			} else if (eventName == "UserAccountDidChangeEvent" || eventName == "ProfileInfoUpdatedEvent" ) {
				this.refresh();
			} else if (eventName == "UserRegistrationCompleteEvent") {
				notificationCenter.removeObserver(this, "UserRegistrationCompleteEvent");
				this.processingAfterRegistration();
			}
	}
}
