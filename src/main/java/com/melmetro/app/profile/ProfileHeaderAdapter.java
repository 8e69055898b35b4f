/*
 * Binds a profile response and locally held state onto the profile header layout, reusing a
 * passed-in view and the ViewHolder stored in its tag. getProfileHeaderView inflates or reuses the
 * view and wires click listeners; only when a profile is set does it fill the photo, friend name
 * and count, reward progress and image, and the activity or lifetime-kicks area. A non-null
 * friendUserId, fixed at construction, puts the header in friend mode: the owner's controls are
 * removed and the friend's reward percentage and lifetime kicks are shown. During binding, images
 * come only from the ImageManager cache; urlsForProfileHeader lists the URLs still to load, and
 * setImage applies each bitmap once it has loaded.
 */
package com.melmetro.app.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.fetchers.api.skapi.UserActivityCounts;

public class ProfileHeaderAdapter {
    private RewardsDataController rewardsDataController;
    private Context context;
    private ProfilePoints profilePoints;
    private ImageManager imageManager;
    /**
     * Kept apart from profile so that a newly uploaded photo URL can replace it without a new
     * response; setProfile overwrites it with the response's value.
     */
    private String profilePhotoUrl;
    /**
     * Non-null selects friend mode; destroy does not clear it, so the mode stays the same for the
     * adapter's whole life.
     */
    private String friendUserId;
    private ProfilesInfoV3Response profile;

    private OnClickListener settingsClick;
    private OnClickListener friendsTabClick;
    private OnClickListener rewardClick;
    private OnClickListener activityTabClick;

    public ProfileHeaderAdapter(Context context, ProfilePoints profilePoints,
                                RewardsDataController rewardsDataController, ImageManager imageManager,
                                OnClickListener settingsClick, OnClickListener friendsTabClick,
                                OnClickListener activityTabClick, OnClickListener rewardClick, String friendUserId) {
        this.context = context;
        this.profilePoints = profilePoints;
        this.rewardsDataController = rewardsDataController;
        this.imageManager = imageManager;
        this.settingsClick = settingsClick;
        this.friendsTabClick = friendsTabClick;
        this.rewardClick = rewardClick;
        this.activityTabClick = activityTabClick;
        this.friendUserId = friendUserId;
    }

    /**
     * Drops the profile, collaborators and listeners but keeps context, friendUserId and
     * profilePhotoUrl; urlsForProfileHeader and any bind with a profile dereference
     * rewardsDataController or imageManager, so they must not run after this.
     */
    public void destroy() {
        profile = null;
        profilePoints = null;
        rewardsDataController = null;
        imageManager = null;
        settingsClick = null;
        friendsTabClick = null;
        activityTabClick = null;
        rewardClick = null;
    }

    /**
     * A null profile clears both the response and the photo URL, and any URL set earlier through
     * setProfilePhoto is replaced by the response's own.
     */
    public void setProfile(ProfilesInfoV3Response profile) {
        this.profile = profile;
        profilePhotoUrl = profile != null ? profile.profilePhotoUrl : null;
    }

    /**
     * Changes only the photo URL; the header shows it on the next getProfileHeaderView call.
     */
    public void setProfilePhoto(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    private boolean isInFriendMode() {
        return friendUserId != null;
    }

    private String getRewardId() {
        return profile != null ? profile.selectedRewardMallItemId : null;
    }

    private String getRewardImageUrl(RewardMallElementV2 selectedReward) {
        return selectedReward != null && selectedReward.thumbnailDetails != null ? selectedReward.thumbnailDetails.thumbnailImageUrl : null;
    }

    private String getRewardName(RewardMallElementV2 selectedReward) {
        return selectedReward != null && selectedReward.detailScreenDetails != null ? selectedReward.detailScreenDetails.detailTitle : null;
    }

    /**
     * Returns -1 when there is no profile, which setupImageAndText treats as "leave the friend
     * count untouched".
     */
    private int getNumFriends() {
        return profile != null ? profile.numSkFriends : -1;
    }

    /**
     * Counts how many of the four categories are positive rather than adding them up:
     * invitedFriends 3 and kicksEarned 10 with the others null or 0 give 2. Null counts are
     * treated as zero.
     */
    private int getActivityCount() {
        int activityCount = 0;
        if (profile != null && profile.activityCounts != null) {
            UserActivityCounts activityCounts = profile.activityCounts;
            if (activityCounts.invitedFriends != null && activityCounts.invitedFriends > 0) {
                activityCount++;
            }
            if (activityCounts.escrowItemBanked != null && activityCounts.escrowItemBanked > 0) {
                activityCount++;
            }
            if (activityCounts.kicksEarned != null && activityCounts.kicksEarned > 0) {
                activityCount++;
            }
            if (activityCounts.rewardRedeemed != null && activityCounts.rewardRedeemed > 0) {
                activityCount++;
            }
        }
        return activityCount;
    }

    /**
     * Views are reused, so friend mode removes the listeners on the profile image and activity
     * container explicitly instead of just skipping them; in friend mode the settings button is
     * hidden and the friends arrow dropped.
     */
    private void setupButtons(ViewHolder holder, View convertView) {
        ImageView profileImage = holder.getImageView(R.id.profile_image);
        if (!isInFriendMode()) {
            profileImage.setOnClickListener(settingsClick);
        } else {
            profileImage.setOnClickListener(null);
        }

        SKButton settingsButton = (SKButton) holder.getView(R.id.settings_button);
        if (!isInFriendMode()) {
            settingsButton.setOnClickListener(settingsClick);
        } else {
            settingsButton.setVisibility(View.GONE);
        }

        View friendsButton = holder.getView(R.id.friends_container);
        if (!isInFriendMode()) {
            friendsButton.setOnClickListener(friendsTabClick);
        } else {
            holder.getView(R.id.friends_arrow).setVisibility(View.GONE);
        }

        View activityButton = convertView.findViewById(R.id.activity_container);
        if (!isInFriendMode()) {
            activityButton.setOnClickListener(activityTabClick);
        } else {
            activityButton.setOnClickListener(null);
        }

        // configureActivityTab hides these two views again when a profile is present; here they
        // are hidden even before any profile arrives.
        if (isInFriendMode()) {
            holder.getView(R.id.user_name_group).setVisibility(View.GONE);
            holder.getView(R.id.activity_arrow_white).setVisibility(View.GONE);
        }

    }

    /**
     * When a URL is set but its bitmap is not yet cached, the image is left as it was so that
     * setImage can fill it in later; only a null URL shows the add-photo placeholder.
     */
    private void setupImageAndText(ViewHolder holder) {
        ImageView profileImage = holder.getImageView(R.id.profile_image);
        if (profilePhotoUrl != null) {
            Bitmap bitmap = imageManager.findBitmapInCache(profilePhotoUrl);
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
            }
        } else {
            profileImage.setImageResource(R.drawable.add_profile_photo);
        }

        // friend name
        if (isInFriendMode()) {
            holder.getView(R.id.friend_name).setVisibility(View.VISIBLE);
            TextView friendNameText = holder.getTextView(R.id.friend_name_text);

            // The first name falls back to an empty string. With a non-empty last name, the format
            // string receives the first name and the last name's first character, so "Ana" and
            // "Lopez" pass 'L'; otherwise the first name is shown alone.
            String firstName = profile != null && profile.firstName != null ? profile.firstName : "";
            String friendNameString = firstName;
            if (profile != null && profile.lastName != null && !profile.lastName.isEmpty()) {
                friendNameString = String.format(context.getString(R.string.profile_screen_friend_profile_name_first_and_last), firstName, profile.lastName.charAt(0));
            }
            friendNameText.setText(friendNameString);
        }

        int numFriends = getNumFriends();
        // Skipped for the -1 sentinel; the plural caption is chosen by the same count, so 1 and 5
        // can select different plural forms.
        if (numFriends >= 0) {
            // numFriends
            TextView textView = holder.getTextView(R.id.num_friends);
            textView.setText(String.valueOf(numFriends));

            // friends caption
            TextView numFriendsCaption = holder.getTextView(R.id.num_friends_caption);
            numFriendsCaption.setText(context.getResources().getQuantityString(R.plurals.profile_screen_melmetro_friends_label, numFriends));
        }
    }

    /**
     * The holder is created and populated once per inflated view and then taken from the tag, so a
     * view whose tag holds something else would fail the cast. Buttons are wired on every call,
     * but content is bound only after setProfile received a non-null response.
     */
    public View getProfileHeaderView(View convertView, ViewGroup parent) {
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.profile_header, parent, false);
        }

        ViewHolder holder;
        if (convertView.getTag() == null) {
            holder = new ViewHolder();
            holder.populate(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setupButtons(holder, convertView);
        if (profile != null) {
            setupImageAndText(holder);
            configureReward(holder);
            configureActivityTab(holder);
        }
        return convertView;
    }

    /**
     * Outside friend mode, progress is computed by ProfilePoints from the selected reward's kick
     * cost and then rounded. In friend mode it is the server's rewardPercentCompleted. The reward
     * may be looked up with a null id when no item is selected.
     */
    private void configureReward(ViewHolder holder) {
        RewardMallElementV2 selectedReward = rewardsDataController.getReward(getRewardId());

        // progress bar
        ProgressBar progressBar = (ProgressBar) holder.getView(R.id.reward_progress_bar);
        int progress = 0;
        if (!isInFriendMode()) {
            int kickCost = RewardsDataController.getRewardCostInKicks(selectedReward);
            progress = profilePoints.roundProgress(profilePoints.getCurrentProgress(kickCost));
        } else if (profile != null) {
            progress = profile.rewardPercentCompleted;
        }
        progressBar.setProgress(progress);

        // reward text
        TextView rewardNameText = holder.getTextView(R.id.reward_name);
        String rewardName = getRewardName(selectedReward);
        if (rewardName != null) {
            rewardNameText.setText(rewardName);
            rewardNameText.setVisibility(View.VISIBLE);
        } else {
            rewardNameText.setVisibility(View.GONE);
        }

        // reward image
        ImageView rewardImage = holder.getImageView(R.id.reward_image);
        View defaultRewardImage = holder.getView(R.id.default_reward_image);
        String rewardImageUrl = getRewardImageUrl(selectedReward);
        // The bitmap is taken from the cache only, and the URL may be null; on a miss the default
        // image stays visible until setImage replaces it.
        Bitmap bitmap = imageManager.findBitmapInCache(rewardImageUrl);
        if (bitmap != null) {
            rewardImage.setImageBitmap(bitmap);
            rewardImage.setVisibility(View.VISIBLE);
            defaultRewardImage.setVisibility(View.GONE);
        } else {
            defaultRewardImage.setVisibility(View.VISIBLE);
            rewardImage.setVisibility(View.GONE);
        }

        // The tap on the progress bar is wired only outside friend mode.
        if (!isInFriendMode()) {
            progressBar.setOnClickListener(rewardClick);
        }
    }

    /**
     * All four activity views are hidden first, so a reused view starts clean. Then exactly one
     * variant is shown: in own mode, the name greeting when there is no activity or the count with
     * its plural caption; in friend mode, lifetime kicks. The white arrow is shown only in own
     * mode.
     */
    private void configureActivityTab(ViewHolder holder) {
        int activityCount = getActivityCount();

        // activity group
        holder.getView(R.id.user_name_group).setVisibility(View.GONE);
        holder.getView(R.id.activity_num_container).setVisibility(View.GONE);
        holder.getView(R.id.all_time_kicks_container).setVisibility(View.GONE);
        holder.getView(R.id.activity_arrow_white).setVisibility(View.GONE);

        if (!isInFriendMode()) {

            if (activityCount == 0) {
                // The first name is used only when it is non-blank after trimming; otherwise the
                // generic empty-activity text is shown.
                if (profile != null && profile.firstName != null && profile.firstName.trim().length() > 0) {
                    holder.getTextView(R.id.user_name).setText(String.format(context.getString(R.string.profile_screen_activity_with_name), profile.firstName));
                } else {
                    holder.getTextView(R.id.user_name).setText(context.getString(R.string.profile_screen_empty_activity_name));
                }
                holder.getView(R.id.user_name_group).setVisibility(View.VISIBLE);
            } else {

                holder.getView(R.id.activity_num_container).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.num_activities).setText(String.valueOf(activityCount));
                holder.getTextView(R.id.activity_update_caption).setText(
                        context.getResources().getQuantityString(R.plurals.profile_screen_activity_update, activityCount));
            }

            holder.getView(R.id.activity_arrow_white).setVisibility(View.VISIBLE);

        } else if (profile != null) {
            holder.getView(R.id.all_time_kicks_container).setVisibility(View.VISIBLE);
            // The plural quantity must be an int, so lifetimeKicks is capped at Integer.MAX_VALUE
            // and null becomes 0; for example, 3,000,000,000 is passed as 2,147,483,647.
            holder.getTextView(R.id.all_time_kicks).setText(NumberFormatter.formatWithMillions(profile.lifetimeKicks, false));
            holder.getTextView(R.id.all_time_kicks_caption).setText(
                    context.getResources().getQuantityString(R.plurals.profile_screen_all_time_kick, profile.lifetimeKicks != null ? (int) Math.min(profile.lifetimeKicks, Integer.MAX_VALUE) : 0));
        }
    }

    /**
     * Maps each image view id to the URL it should show. The reward image is listed only when its
     * kick cost is below Integer.MAX_VALUE, the value that ProfileScreen also treats as having no
     * selectable reward. The profile image entry is always present, even with a null URL.
     */
    public HashMap<ViewId, String> urlsForProfileHeader() {
        HashMap<ViewId, String> ret = new HashMap<>();
        RewardMallElementV2 selectedReward = rewardsDataController.getReward(getRewardId());
        if (RewardsDataController.getRewardCostInKicks(selectedReward) < Integer.MAX_VALUE) {
            ret.put(new ViewId(R.id.reward_image), getRewardImageUrl(selectedReward));
        }
        ret.put(new ViewId(R.id.profile_image), profilePhotoUrl);
        return ret;
    }

    /**
     * A null bitmap changes nothing, so the placeholder or earlier image stays. For the reward
     * image, the default image is hidden to match the cache-hit branch of configureReward.
     */
    public void setImage(ViewId elemId, View convertView, String url, Bitmap bitmap) {
        if (bitmap != null) {
            ImageView imageView = (ImageView) convertView.findViewById(elemId.intValue());
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);

            if (elemId.intValue() == R.id.reward_image) {
                convertView.findViewById(R.id.default_reward_image).setVisibility(View.GONE);
            }
        }
    }
}
