/*
 * Shows the signed-in user's profile or, when a different user_id is passed, a friend's, with the
 * list and header managed by ProfileController. init must run before createScreen, which reads
 * friendUserId and notificationCenter to build the click listeners, create the controller and
 * subscribe to photo-upload events for the user's own profile. A photo change goes from a context
 * menu item to CameraHelper, then to photoCropped and profileInfo.uploadPhoto, and comes back as a
 * notification that updates the header adapter. Listeners are static nested classes holding
 * WeakReferences, so the views they are attached to do not keep the screen reachable. Each
 * navigation tap logs a persistent record carrying friendUserId.
 */
package com.melmetro.app.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.activities.RewardActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.CameraHelper;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.friends.FriendsScreen;
import com.melmetro.app.more.MoreScreen;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.rewards.TaldaRoScreen;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.updates.ActivityScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ProfileScreen extends AppScreen implements INotificationObserver,
        CameraHelper.ICameraHelperCallback, ISKRecyclerViewModule {
    private AlertViewFactory alertViewFactory;
    private NotificationCenter notificationCenter;
    private CameraHelper.CameraHelperFactory cameraHelperFactory;
    private RewardsDataController rewardsDataController;
    private SKLogger logger;
    /**
     * Shown while an upload is pending; hidden by either upload notification or by a synchronous
     * encoding failure.
     */
    private ProgressBar spinner;
    /**
     * A pinned copy of the saves tabs that appears once the list has scrolled past its first item.
     */
    private View tabsView;
    private ProfileInfo profileInfo;

    private ProfileController profileController;
    /**
     * Non-null only when viewing another user; it is null when the id is missing, matches the
     * signed-in user, or no account is available.
     */
    private String friendUserId;

    /**
     * Friend mode needs a user_id, a known account and a differing id: passing the signed-in
     * user's own id shows the own profile.
     */
    @Override
    public void init(ScreenGlobals allGlobals, Map<String, String> params) {
        this.notificationCenter = allGlobals.notificationCenter;
        this.alertViewFactory = allGlobals.alertFactory;
        this.logger = allGlobals.logger;
        this.rewardsDataController = allGlobals.rewardsDataController;
        this.cameraHelperFactory = allGlobals.cameraHelperFactory;
        this.profileInfo = allGlobals.profileInfo;

        String userId = params.get("user_id");
        if (userId != null && allGlobals.userAccount != null && !userId.equals(allGlobals.userAccount.getUserId())) {
            friendUserId = userId;
        }
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_screen_v2, parentView, false);
        SKRecyclerView recyclerView = (SKRecyclerView) view.findViewById(R.id.recycler_view);
        spinner = (ProgressBar) view.findViewById(R.id.profile_spinner);
        tabsView = view.findViewById(R.id.saves_tabs);

        // params may be absent; a null default tab is passed on to the controller unchanged.
        String defaultTab = null;
        if (params != null) {
            defaultTab = this.params.get("default_tab");
        }

        // Settings and friends listeners are null in friend mode; activity and reward listeners
        // are always created.
        OnClickListener settingsClick = null;
        if (friendUserId == null) {
            settingsClick = new SettingsClick(this);
        }

        OnClickListener friendsClick = null;
        if (friendUserId == null) {
            friendsClick = new FriendsTabClick(this);
        }

        OnClickListener activityClick = new ActivityTabClick(this);
        OnClickListener rewardClick = new RewardClick(this);

        profileController = new ProfileController(getContext(), this, screenGlobals, recyclerView, defaultTab,
                friendUserId, eventLogger, view, settingsClick, friendsClick, activityClick, rewardClick);
        profileController.setupProfileInfo();

        // Only the user's own profile can upload a photo, so only it subscribes; onDestroy removes
        // the observer either way.
        if (friendUserId == null) {
            notificationCenter.addObserver(this, "ProfilePhotoUpdateSuccessEvent");
            notificationCenter.addObserver(this, "ProfilePhotoUpdateFailEvent");
        }

        recyclerView.addModule(this);

        return view;
    }

    /**
     * Assumes createScreen ran, because profileController is dereferenced here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationCenter.removeObserver(this);
        profileController.destroy();
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        // Only the user's own profile info is refreshed on each show; the tab-count flag is
        // consumed once and then cleared.
        if (friendUserId == null) {
            profileInfo.refresh();
        }
        profileController.maybeMakeInitialFetchForCurrentAdapter();
        profileController.fetchSavesCounts();

        if (profileController.shouldRefreshTabCounts) {
            profileController.refreshCountsIfTopScreen();
            profileController.shouldRefreshTabCounts = false;
        }
    }

    @Override
    public void onScreenDidHide() {
        super.onScreenDidHide();
    }

    // called when photo is picked from gallery or camera and cropped
    @Override
    public void photoCropped(byte[] data) {
        // Null data means the crop or pick produced nothing, so the error is shown without
        // starting the spinner.
        if (data == null) {
            showProblemUploadingPhotoError();
        } else {
            try {
                // The spinner stays up until a success or failure notification arrives; only the
                // synchronous encoding exception hides it here.
                spinner.setVisibility(View.VISIBLE);
                profileInfo.uploadPhoto(data);
            } catch (UnsupportedEncodingException e) {
                spinner.setVisibility(View.GONE);
                showProblemUploadingPhotoError();
            }
        }
    }

    private void showProblemUploadingPhotoError() {
        // A cancelable alert whose OK button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
                .setTitle(this.getString(R.string.common_alert_oops))
                .setMessage(R.string.profile_screen_photo_crop_or_upload_error)
                .setCancelable(true);
        String ok = this.getResources().getString(
                R.string.common_alert_ok);
        builder.setPositiveButton(ok, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
        // On success, the header is rebuilt only when the event carries a photo URL, but the
        // spinner is hidden in every case; on failure, the error goes through the shared alert
        // factory.
        switch (eventName) {
            case "ProfilePhotoUpdateSuccessEvent":
                if (args != null && args.get("ProfilePhotoUrl") != null) {
                    profileController.profileHeaderAdapter.setProfilePhoto((String)args.get("ProfilePhotoUrl"));
                    profileController.refreshProfileHeader();
                }
                spinner.setVisibility(View.GONE);
                break;
            case "ProfilePhotoUpdateFailEvent":
                spinner.setVisibility(View.GONE);
                alertViewFactory.showCustomAlert(getContext().getString(R.string.profile_screen_photo_crop_or_upload_error));
                break;
        }
    }

    @Override
    public void onAttach(SKRecyclerView skRecyclerView) {

    }

    @Override
    public void onScrolled(SKRecyclerView skRecyclerView, int dx, int dy) {
        // Any item after the header being first visible means the real tabs have scrolled away, so
        // the pinned tabs are re-bound from the current adapter and shown; position 0 or lower
        // hides them.
        int firstVisibleItem = skRecyclerView.findFirstVisibleItemPosition();
        if (firstVisibleItem > 0) {
            profileController.getSavesTabAdapter().getTabsView(tabsView, null);
            tabsView.setVisibility(View.VISIBLE);
        } else {
            tabsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(SKRecyclerView skRecyclerView, int state) {

    }

    @Override
    public void onItemActive(SKRecyclerView skRecyclerView, View view, int position) {

    }

    @Override
    public void onItemInactive(SKRecyclerView skRecyclerView, View view, int position) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Shared by the settings button and the profile image and dispatched by view id: the settings
     * button logs and opens MoreScreen, and any other view opens the photo context menu. The view
     * is registered only for the duration of the call, so a long press does not open the menu
     * later.
     */
    private static class SettingsClick implements OnClickListener {
        private WeakReference<ProfileScreen> profileScreenRef;

        public SettingsClick(ProfileScreen profileScreen) {
            this.profileScreenRef = new WeakReference<>(profileScreen);
        }

        @Override
        public void onClick(View v) {
            ProfileScreen profileScreen = profileScreenRef.get();
            if (profileScreen != null) {
                if (v.getId() == R.id.settings_button) {
                    profileScreen.logProfilePhotoTapped(15007);
                    profileScreen.goToScreen(MoreScreen.class, null);
                } else {
                    profileScreen.registerForContextMenu(v);
                    v.showContextMenu();
                    profileScreen.unregisterForContextMenu(v);
                }
            }
        }
    }

    /**
     * Does nothing once the screen has been collected, as do the other click holders.
     */
    private static class FriendsTabClick implements OnClickListener {
        private WeakReference<ProfileScreen> screenRef;

        public FriendsTabClick(ProfileScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            ProfileScreen screen = screenRef.get();
            if (screen != null) {
                screen.handleFriendTabClick();
            }
        }
    }

    public static class ActivityTabClick implements OnClickListener {
        private WeakReference<ProfileScreen> screenRef;

        public ActivityTabClick(ProfileScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            ProfileScreen screen = screenRef.get();
            if (screen != null) {
                screen.handleActivityTabClick();
            }
        }
    }

    /**
     * Passes the tapped view on, so handleRewardClick can anchor the context menu to it.
     */
    public static class RewardClick implements OnClickListener {
        private WeakReference<ProfileScreen> screenRef;

        public RewardClick(ProfileScreen screen) {
            screenRef = new WeakReference<>(screen);
        }

        @Override
        public void onClick(View v) {
            ProfileScreen screen = screenRef.get();
            if (screen != null) {
                screen.handleRewardClick(v);
            }
        }
    }

    /**
     * Navigates first and then logs; friendId is null for the user's own profile.
     */
    private void handleFriendTabClick() {
        goToScreen(FriendsScreen.class, null);

        SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
        rec.eventType = 15001;
        rec.friendId = friendUserId;
        logger.logPersistentEvent(rec);
    }

    private void handleActivityTabClick() {
        goToScreen(ActivityScreen.class, null);

        SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
        rec.eventType = 15002;
        rec.friendId = friendUserId;
        logger.logPersistentEvent(rec);
    }

    /**
     * The signed-in user's selected reward decides the outcome: with none selected, or with a cost
     * of Integer.MAX_VALUE, the reward list screen opens; otherwise the see/change menu appears.
     * The tap is logged in both cases.
     */
    private void handleRewardClick(View view) {
        String rewardId = profileInfo.getSelectedRewardId();
        if (rewardId == null || RewardsDataController.getRewardCostInKicks(rewardsDataController.getReward(rewardId)) == Integer.MAX_VALUE) {
            goToScreen(TaldaRoScreen.class, null);
        } else {
            registerForContextMenu(view);
            view.showContextMenu();
            unregisterForContextMenu(view);
        }

        SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
        rec.eventType = 15005;
        rec.friendId = friendUserId;
        logger.logPersistentEvent(rec);
    }

    /**
     * The menu is chosen by view id; building the profile-image menu logs a photo-tap event each
     * time, and other views get only the items added by super.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getActivity().getMenuInflater();
        if (v.getId() == R.id.profile_image) {
            inflater.inflate(R.menu.edit_profile_picture, menu);
            menu.setHeaderTitle(getString(R.string.profile_screen_profile_image_options_menu_title));

            logProfilePhotoTapped(15006);
        } else if (v.getId() == R.id.reward_progress_bar) {
            inflater.inflate(R.menu.reward_menu, menu);
            menu.setHeaderTitle(getString(R.string.reward_options_menu_title));
        }
    }

    private void logProfilePhotoTapped(int eventType) {
        SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
        rec.eventType = eventType;
        rec.friendId = friendUserId;
        logger.logPersistentEvent(rec);
    }

    /**
     * A new CameraHelper is created for each selection, and its result returns through
     * photoCropped. see_reward passes the currently selected reward id, and unknown items are left
     * to super, whose result is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retValue = true;
        Map<String, String> params;

        switch (item.getItemId()) {
            case R.id.pick_from_gallery:
                CameraHelper cameraHelper = cameraHelperFactory.createCameraHelper();
                cameraHelper.launchPictureGallery(this);
                break;
            case R.id.take_new_photo:
                cameraHelper = cameraHelperFactory.createCameraHelper();
                cameraHelper.launchCameraScreen(this);
                break;
            case R.id.see_reward:
                params = new HashMap<>();
                params.put("reward_id", profileInfo.getSelectedRewardId());
                goToActivityWithScreen(RewardActivity.class, RewardDetailsV2Screen.class, params);
                break;
            case R.id.change_reward:
                goToScreen(TaldaRoScreen.class, null);
                break;
            default:
                retValue = super.onContextItemSelected(item);
        }
        return retValue;
    }
}
