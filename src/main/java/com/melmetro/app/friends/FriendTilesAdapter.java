package com.melmetro.app.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.UriImageHelpers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The list of FriendsScreen: an optional header (invite or kickbacks, from the server response),
 * then one tile per friend who uses the app and per recommended contact, who can be invited.
 */
public class FriendTilesAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_TILE = 1;

    public final Context context;
    public final ImageManager imageManager;
    public final ListView listView;
    public final OnClickListener contactPickerClickListener;
    public final OnTouchListener kickbacksTouchListener;
    public final OnTouchListener detailsTouchListener;
    public final WeakReference<FriendsScreen> friendsScreenRef;
    public final ButtonDrawableFactory buttonDrawableFactory;
    public final SKLogger logger;
    public final UriImageHelpers uriImageHelpers;

    // -1: no header
    public int headerLayout = -1;
    public String headerText;
    public int kickbacks;
    public String buttonText;
    public String detailsText;
    public ArrayList<FriendsScreen.FriendTileData> tiles = new ArrayList<FriendsScreen.FriendTileData>();

    public FriendTilesAdapter(Context context, ImageManager imageManager, ListView listView,
                              OnClickListener contactPickerClickListener, OnTouchListener kickbacksTouchListener,
                              OnTouchListener detailsTouchListener, WeakReference<FriendsScreen> friendsScreenRef,
                              ButtonDrawableFactory buttonDrawableFactory, SKLogger logger) {
        this.context = context;
        this.imageManager = imageManager;
        this.listView = listView;
        this.contactPickerClickListener = contactPickerClickListener;
        this.kickbacksTouchListener = kickbacksTouchListener;
        this.detailsTouchListener = detailsTouchListener;
        this.friendsScreenRef = friendsScreenRef;
        this.buttonDrawableFactory = buttonDrawableFactory;
        this.logger = logger;
        this.uriImageHelpers = new UriImageHelpers(context, context.getContentResolver());
    }

    public void setHeaderInfo(int headerLayout, String headerText, int kickbacks, String buttonText, String detailsText) {
        this.headerLayout = headerLayout;
        this.headerText = headerText;
        this.kickbacks = kickbacks;
        this.buttonText = buttonText;
        this.detailsText = detailsText;
        notifyDataSetChanged();
    }

    public void setTiles(ArrayList<FriendsScreen.FriendTileData> tiles) {
        this.tiles = tiles != null ? tiles : new ArrayList<FriendsScreen.FriendTileData>();
    }

    public boolean hasHeader() {
        return headerLayout != -1;
    }

    @Override
    public int getCount() {
        return tiles.size() + (hasHeader() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (hasHeader()) {
            return position == 0 ? null : tiles.get(position - 1);
        }
        return tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (hasHeader() && position == 0) ? VIEW_TYPE_HEADER : VIEW_TYPE_TILE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            // The header layout changes with the response, so it is inflated anew.
            View header = LayoutInflater.from(context).inflate(headerLayout, parent, false);
            setText(header, R.id.friends_header_text, headerText);
            setText(header, R.id.friends_header_details, detailsText);
            setText(header, R.id.friends_header_kickbacks, NumberFormatter.formatWholeNumber(kickbacks) + " "
                    + context.getResources().getQuantityString(R.plurals.common_kick_amount_label, kickbacks));
            Button button = header.findViewById(R.id.friends_header_button);
            if (button != null) {
                // Only the invite header's button has its words from the response; the kickbacks header's keeps its layout's.
                if (!TextUtils.isEmpty(buttonText)) button.setText(buttonText);
                button.setOnClickListener(contactPickerClickListener);
            }
            View kickbacksRow = header.findViewById(R.id.friends_header_kickbacks_row);
            if (kickbacksRow != null) {
                kickbacksRow.setOnTouchListener(kickbacksTouchListener);
            }
            View detailsRow = header.findViewById(R.id.friends_header_details_row);
            if (detailsRow != null) {
                detailsRow.setOnTouchListener(detailsTouchListener);
            }
            return header;
        }

        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.friend_tile_row, parent, false);
        }
        FriendsScreen.FriendTileData tile = (FriendsScreen.FriendTileData) getItem(position);
        final ImageView image = row.findViewById(R.id.friend_tile_image);
        TextView name = row.findViewById(R.id.friend_tile_name);
        Button inviteButton = row.findViewById(R.id.friend_tile_invite_button);
        image.setImageResource(R.drawable.friend_picker_picture_icon);

        FriendsScreen.RecommendedTileData recommended = tile.getRecommendedTileData();
        if (recommended != null) {
            name.setText(recommended.displayName);
            uriImageHelpers.loadBitmap(recommended.bitmapUri, image, null);
            inviteButton.setVisibility(View.VISIBLE);
            // An invited contact keeps a disabled button.
            inviteButton.setEnabled(!recommended.isInvited);
            inviteButton.setOnClickListener(new FriendsScreen.InviteFriendClickListener(friendsScreenRef, recommended));
        } else {
            name.setText(null);
            inviteButton.setVisibility(View.GONE);
            final String url = tile.getProfilePictureURL();
            if (url != null) {
                image.setTag(url);
                imageManager.fetch(url, new IImageCallback() {
                    @Override
                    public void receivedResponse(String requestNonce, DataResponse response) {
                        // The row may have been reused for another tile meanwhile.
                        if (response.success && response.responseData instanceof Bitmap && url.equals(image.getTag())) {
                            image.setImageBitmap((Bitmap) response.responseData);
                        }
                    }
                });
            }
        }
        return row;
    }

    private static void setText(View parent, int id, String text) {
        TextView view = parent.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }
}
