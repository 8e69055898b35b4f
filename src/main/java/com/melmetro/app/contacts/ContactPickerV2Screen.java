/*
 * Shows the device's contacts in a selectable list, lets the user search them and invite them by
 * SMS or email through InviteManager, and offers Facebook invites as well. createScreen builds the
 * views, starts the invite-config fetch and a contact-picker-info API request; completedResponse
 * fills the banners, the referral-link views and the recommendation thresholds, and only then
 * starts the contact cursor loader, so the first query uses the server's thresholds. Each finished
 * load swaps the cursor into the adapter and refreshes the screen through updateScreenViews. The
 * send button leads to an alert, an invite-all dialog or the SMS confirmation overlay, and invite
 * sends report back through NotificationCenter events handled in onNotification, which end in
 * maybeDone or the invites-sent modal and finally done. The searching flag is shared state read by
 * the header rows, the sticky select-all row, the send bar and the past-invites menu item, and
 * each search toggle refreshes all of them.
 */
package com.melmetro.app.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.PastInvitesActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.FBMessengerController;
import com.melmetro.app.controllers.IFBMessengerControllerCallback;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.friends.PendingInvitesScreen;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;

/**
 * One instance serves as the adapter's update listener, the notification observer, the Messenger
 * dialog callback, the API callback and the cursor loader callbacks, so all of those results
 * arrive back on this screen.
 */
public class ContactPickerV2Screen extends AppScreen implements IInviteScreenUpdateListener, INotificationObserver,
        IFBMessengerControllerCallback, IAPICallback, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used only by messageCountWatcher to compute the remaining-character counter; the EditText
     * itself is not limited by it here.
     */
    private static final int MAX_SMS_LENGTH = 140;
    /**
     * The same id is passed to initLoader and to every restartLoader call, so they all address one
     * loader.
     */
    private static int CONTACT_PICKER_LOADER_ID = 0;

    // services
    private FBConnectController fbConnectController;
    /**
     * The service fields are copied from ScreenGlobals in init, which must run before createScreen
     * because createScreen hands them to the adapter and InviteManager.
     */
    private NotificationCenter notificationCenter;
    private FirstUseController firstUseController;
    private APIManager apiManager;
    /**
     * Not used directly by the screen; it is passed on to the InviteManager built in createScreen.
     */
    private SMSSender smsSender;
    private NewUserScanBonusFlowController newUserScanBonusFlowController;
    private UserAccount userAccount;
    private AlertViewFactory alertFactory;
    /**
     * Consulted only in updateContacts, to check the contacts permission before the loader is
     * restarted.
     */
    private DeviceInfo deviceInfo;

    // listviews and adapters
    private ListView contactPickerList;
    /**
     * Owns the cursor and the row selection state; its counts drive the send bar, the select-all
     * icons, the invite-all dialog text and both log records.
     */
    private ContactPickerV2Adapter skContactPickerAdapter;

    // search
    private String searchString;
    /**
     * True while the search action view is expanded; while set, the header rows, the sticky row
     * and the past-invites item are hidden, and the no-contacts screen stays hidden even when a
     * query matches nothing.
     */
    private boolean searching;

    // top app bar
    private MenuItem pendingInvites;
    /**
     * Assigned in onCreateOptionsMenu; updateScreenViews and the overlay methods call it without a
     * null check, so they rely on the menu having been created first.
     */
    private MenuItem searchItem;

    // no contacts screen
    private View noContactsScreen;

    // No Contacts screen "invite program" header
    private View noContactsScreenInviteProgramInfoView;

    // No Contacts screen referral link view
    private TextView noContactsScreenReferralLink;

    // config / API requests
    SKAPI.ContactPickerInfoRequest contactPickerInfoRequest;

    // Main "invite program" header
    private View inviteProgramInfoBannerHeaderView;

    // "Select all" header row
    private UserEventFrameLayout selectAllRow; // Normal, just order in a list
    /**
     * updateInviteAllButtonSelector always gives this icon and stickySelectAllIcon the same
     * drawable.
     */
    private View selectAllIcon;
    /**
     * Inflated once and reused; updateContactPickerListViewHeaderRows removes it and adds it back
     * as the search state changes.
     */
    private View selectAllRowHeaderView;

    /**
     * Written only by the scroll listener: true while the first visible list position is above 0,
     * meaning the top header row has scrolled out of view.
     */
    private boolean scrolledPastSelectAllRow;
    /**
     * Shown over the list only while scrolledPastSelectAllRow is true and no search is active; it
     * shares inviteAllClickListener with the in-list row.
     */
    private UserEventFrameLayout stickySelectAllRow; // Does not scroll with screen
    /**
     * Mirrors selectAllIcon so the sticky row shows the same checked state.
     */
    private View stickySelectAllIcon;

    // sms confirmation
    private RelativeLayout sendBar;
    /**
     * Its label carries the combined SMS and email selection count, set in updateSendButton.
     */
    private SKButton sendButton;
    /**
     * Its visibility is read by onBackPressed and updatePastInvitesButtonVisibility, so it must be
     * shown and hidden only through showConfirmationOverlay and hideConfirmationOverlay.
     */
    private LinearLayout smsConfirmationOverlay;
    /**
     * Prefilled with InviteManager's SMS body by resetConfirmationOverlay; its text at tap time
     * becomes the message sent.
     */
    private EditText smsConfirmationMessage;
    /**
     * Shows remaining characters against MAX_SMS_LENGTH, updated on every text change.
     */
    private SKTextView smsConfirmationCounter;

    // invite stuff
    private InviteManager inviteManager;

    /**
     * A single field reused by the send progress and the config wait; onDestroy dismisses whatever
     * dialog it still holds.
     */
    private ProgressDialog progressDialog;

    /**
     * Hidden the first time updateScreenViews runs, that is, after the first load finishes.
     */
    private RelativeLayout loadingSpinner;
    /**
     * Kept so inviteAllDialogContinuePressed can dismiss it before opening the overlay.
     */
    private Dialog inviteAllDialog;

    // recommended friends fields
    private int recommendedNumTimesContacted = DeviceContactsUtils.RECOMMENDED_NUM_TIMES_CONTACTED_DEFAULT;
    /**
     * These three thresholds start at DeviceContactsUtils defaults and are replaced by the
     * server's values in completedResponse; they feed both the adapter and each new cursor loader.
     */
    private int recommendedLastTimeContactedDays = DeviceContactsUtils.RECOMMENDED_LAST_TIME_CONTACTED_DAYS_DEFAULT;
    private int recommendedNumTimesContactedForLastTimeContacted = DeviceContactsUtils.RECOMMENDED_NUM_TIMES_CONTACTED_FOR_LAST_TIME_CONTACTED_DEFAULT;

    // where this flow was invoked from
    private int locationSource = 0;

    // If the user has previously sent any invites
    private boolean hasPendingOrCompletedInvites = false;

    // logging
    private SKAPI.ClientLogRecord selectInviteAllRecord = new SKAPI.ClientLogRecord();
    /**
     * updateInviteAllButtonSelector attaches selectInviteAllRecord to the select-all row when
     * every row is selected and this record otherwise.
     */
    private SKAPI.ClientLogRecord deselectInviteAllRecord = new SKAPI.ClientLogRecord();

    // end record stats
    boolean contactPickerStatsLogged;
    /**
     * Set when either InviteSendFinished or PendingInviteSendFinished arrives, and reported in the
     * end record.
     */
    private boolean invitationSent = false;

    // invites sent modal and variables to handle different cases after an invite is sent tracking
    private View invitesSentModal;
    /**
     * Filled from the contact-picker-info response on success; left as laid out in the modal when
     * the response fails.
     */
    private TextView invitesSentModalSubtitle;
    private TextView invitesSentModalReferralLink;
    /**
     * The args of the last send-finished notification; the sent-count getters read their counts
     * from it.
     */
    private HashMap<String, Object> invitesSentData;
    /**
     * Set when an SMS or email send starts; maybeDone does nothing while it is false.
     */
    private boolean emailOrSmsInvited = false;
    /**
     * Set when the Facebook request dialog opens, so a later maybeDone closes the flow with done
     * instead of showing the invites-sent modal.
     */
    private boolean fbInvitesPrompted = false;


    /**
     * Copies the services, checks that the account is registered and reads where the flow was
     * opened from.
     */
    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        fbConnectController = globals.fbConnectController;
        notificationCenter = globals.notificationCenter;
        firstUseController = globals.firstUseController;
        apiManager = globals.apiManager;
        smsSender = globals.smsSender;
        newUserScanBonusFlowController = globals.newUserScanBonusFlowController;
        userAccount = globals.userAccount;
        alertFactory = globals.alertFactory;
        deviceInfo = globals.deviceInfo;

        // The screen is meant only for registered accounts; the assertion reports the case rather
        // than changing the flow.
        SKAssertion.assertTrue(userAccount.isRegistered(), "This screen should never be displayed to a non-registered user.");

        // params must hold location_source as a decimal integer string; a missing or non-numeric
        // value makes parseInt throw NumberFormatException. The value is logged with every event
        // and passed on to InviteManager and PendingInvitesScreen.
        locationSource = Integer.parseInt(params.get("location_source"));
    }


    /**
     * Builds and wires the views, then starts the config fetch and the info request; the contact
     * loader is not started here but in completedResponse.
     */
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setAppScreenTitle(R.string.contact_picker_v2_screen_title);
        final View mainView = inflater.inflate(R.layout.contact_picker_v2_screen, container, false);
        // Created with the default thresholds; completedResponse later passes the server's values
        // through setRecommendedFriendsFields.
        skContactPickerAdapter = new ContactPickerV2Adapter(getContext(), this, userAccount,
                recommendedNumTimesContacted, recommendedLastTimeContactedDays,
                recommendedNumTimesContactedForLastTimeContacted);

        // When inflation yields null, no views are wired, but InviteManager, the config fetch and
        // the info request below still run.
        if (mainView != null) {
            stickySelectAllRow = (UserEventFrameLayout) mainView.findViewById(R.id.sticky_select_all_row);
            stickySelectAllRow.setOnClickListener(inviteAllClickListener);
            // Looks up the sticky row again and takes the select_all_icon inside it, which keeps
            // it apart from the icon of the in-list header row.
            stickySelectAllIcon = mainView.findViewById(R.id.sticky_select_all_row).findViewById(R.id.select_all_icon);
            contactPickerList = (ListView) mainView.findViewById(R.id.contact_list);

            // custom view for the list view header
            inviteProgramInfoBannerHeaderView = inflater.inflate(R.layout.contact_picker_v2_screen_header_invite_program_banner, contactPickerList, false);

            // The in-list select-all row is a list header, so it scrolls away with the contacts,
            // unlike the sticky copy.
            selectAllRowHeaderView = inflater.inflate(R.layout.contact_picker_v2_screen_header_select_all_row, contactPickerList, false);
            selectAllRow = (UserEventFrameLayout) selectAllRowHeaderView.findViewById(R.id.select_all_row);
            selectAllRow.setOnClickListener(inviteAllClickListener);
            selectAllIcon = selectAllRowHeaderView.findViewById(R.id.select_all_icon);

            TextView contactPickerFooterView = (TextView) inflater.inflate(R.layout.contact_picker_screen_footer, contactPickerList, false);

            // Adds the header rows before setAdapter so they are in place when the adapter is
            // attached.
            updateContactPickerListViewHeaderRows();

            contactPickerList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Any change in scroll state, including the start of a drag, hides the soft
                    // keyboard.
                    hideKeyboard();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // firstVisibleItem counts header rows as positions. Outside first use the
                    // banner is position 0 and the select-all row is 1, so the sticky row appears
                    // as soon as the banner scrolls off; in first use the select-all row itself is
                    // position 0.
                    if (firstVisibleItem > 0) {
                        scrolledPastSelectAllRow = true;
                        updateStickySelectAllRowVisibility();
                    } else {
                        scrolledPastSelectAllRow = false;
                        updateStickySelectAllRowVisibility();
                    }
                }
            });

            contactPickerList.setAdapter(skContactPickerAdapter);

            loadingSpinner = (RelativeLayout) mainView.findViewById(R.id.loading_spinner);


            // Both log records get fixed element and action codes once; afterwards only which
            // record is attached to the row changes.
            selectInviteAllRecord.element = 51;
            selectInviteAllRecord.action = 19;

            deselectInviteAllRecord.element = 52;
            deselectInviteAllRecord.action = 20;

            // The in-list row starts with the select record attached, before any selection state
            // is known.
            setInviteAllRecord();

            sendBar = (RelativeLayout) mainView.findViewById(R.id.send_bar);
            sendButton = (SKButton) sendBar.findViewById(R.id.send_button);
            sendButton.setOnClickListener(sendButtonClickListener);

            noContactsScreen = mainView.findViewById(R.id.no_contacts_screen);

            // The no-contacts screen holds its own copy of the banner with the same child ids, so
            // updateInviteProgramInfoBannerElements can fill both.
            noContactsScreenInviteProgramInfoView = noContactsScreen.findViewById(R.id.invite_program_info_banner);
            noContactsScreenReferralLink = (TextView) noContactsScreen.findViewById(R.id.no_contacts_screen_share_link);

            SKButton noContactsScreenInviteFBButton = (SKButton) noContactsScreen.findViewById(R.id.no_contacts_screen_facebook_button);
            noContactsScreenInviteFBButton.setOnClickListener(inviteFBButtonClickListener);

            SKButton noContactsAllowAccessButton =
                    (SKButton) noContactsScreen.findViewById(R.id.no_contacts_screen_allow_contacts_access_button);
            noContactsAllowAccessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for READ_CONTACTS with request code 0; onRequestPermissionsResult
                    // ignores the code and the results and just reruns updateContacts, which
                    // checks the permission itself.
                    ContactPickerV2Screen.this.requestPermissions(
                            new String[]{"android.permission.READ_CONTACTS"},
                            0);
                }
            });

            SKButton smsConfirmationOverlaySendButton = (SKButton) mainView.findViewById(R.id.sms_confirmation_send);
            smsConfirmationOverlaySendButton.setOnClickListener(smsConfirmationSendListener);
            smsConfirmationOverlay = (LinearLayout) mainView.findViewById(R.id.sms_confirmation_overlay);
            // The overlay consumes clicks so taps do not reach the list and send bar beneath it.
            smsConfirmationOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing.  prevent below elements from being clicked
                }
            });
            smsConfirmationMessage = (EditText) mainView.findViewById(R.id.sms_confirmation_message);
            smsConfirmationCounter = (SKTextView) mainView.findViewById(R.id.sms_confirmation_counter);
            // Keeps the counter current while the user edits the message.
            smsConfirmationMessage.addTextChangedListener(messageCountWatcher);

            // invites sent modal
            invitesSentModal = mainView.findViewById(R.id.invites_sent_modal);
            invitesSentModalSubtitle = (TextView) invitesSentModal.findViewById(R.id.modal_subtitle);
            invitesSentModalReferralLink = (TextView) invitesSentModal.findViewById(R.id.share_link);
            SKButton modalInviteFBButton = (SKButton) invitesSentModal.findViewById(R.id.facebook_button);
            modalInviteFBButton.setOnClickListener(inviteFBButtonClickListener);
            SKButton modalCloseFBButton = (SKButton) invitesSentModal.findViewById(R.id.modal_close);
            // Closing the modal hides it and then runs done, which decides where the flow goes
            // next.
            modalCloseFBButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invitesSentModal.setVisibility(View.GONE);
                    done();
                }
            });
        }

        // This will fetch config in the background
        inviteManager = new InviteManager(getBaseActivity(), smsSender, apiManager, locationSource, notificationCenter, fbConnectController, userAccount);
        inviteManager.fetchInvitesConfig();

        // Kept in a field so completedResponse can match the reply by identity and onDestroy can
        // cancel it.
        contactPickerInfoRequest = new SKAPI.ContactPickerInfoRequest();
        apiManager.fetch(contactPickerInfoRequest, this);

        // Needed so onCreateOptionsMenu is called and searchItem and pendingInvites get assigned.
        setHasOptionsMenu(true);

        return mainView;
    }

    /**
     * Inflates the search and pending-invites items and wires their listeners; both expand and
     * collapse reset the same set of search-dependent views.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_picker_menu, menu);

        // Configure the search info and add any event Listeners...
        searchItem= menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding focuses the search field and sets searching before the refresh calls
                // below, because each of them reads that flag; setSelection(0) returns the list to
                // its top.
                MenuItemCompat.getActionView(item).requestFocus();
                searching = true;

                updateSendButton();
                updateContactPickerListViewHeaderRows();
                updateStickySelectAllRowVisibility();
                updatePastInvitesButtonVisibility();
                contactPickerList.setSelection(0);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the query without submitting it and restores every view that
                // searching hid.
                searchView.setQuery("", false);
                searching = false;

                updateSendButton();
                updateContactPickerListViewHeaderRows();
                updateStickySelectAllRowVisibility();
                updatePastInvitesButtonVisibility();
                contactPickerList.setSelection(0);
                return true;
            }
        });
        // Keeps the search field expanded inside the action view instead of showing only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    showKeyboard();
                } else {
                    hideKeyboard();
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting hides the keyboard only when a query has been typed; returning true
                // tells SearchView the submit was handled.
                if(!StringUtils.isEmpty(searchString)) {
                    hideKeyboard();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change stores the query and restarts the loader, so onCreateLoader
                // builds a new cursor filtered by searchString.
                searchString = newText;
                getLoaderManager().restartLoader(CONTACT_PICKER_LOADER_ID, null, ContactPickerV2Screen.this);
                return false;
            }
        });
        // end search

        pendingInvites = menu.findItem(R.id.pending_invites);
        pendingInvites.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Registered just before leaving for the past-invites screen, so a send made there
                // comes back as PendingInviteSendFinished; onNotification removes it on receipt.
                notificationCenter.addObserver(ContactPickerV2Screen.this, "PendingInviteSendFinished");

                Map<String, String> params = new HashMap<String, String>();
                params.put("location_source", Integer.toString(locationSource));
                goToActivityWithScreen(PastInvitesActivity.class, PendingInvitesScreen.class, params);
                return true;
            }
        });
        // The menu is created after the info request may already have set
        // hasPendingOrCompletedInvites, so the item's visibility is applied here too.
        updatePastInvitesButtonVisibility();
    }

    /**
     * Collapsing the search here resets searching and the views that depend on it whenever the
     * screen is hidden.
     */
    @Override
    protected void onScreenWillHide() {
        super.onScreenWillHide();

        if (searchItem != null) {
            searchItem.collapseActionView();
        }
    }

    /**
     * Dismisses any open progress dialog, drops every observer registration, releases the adapter
     * and InviteManager, and cancels the info request so no callback reaches a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        notificationCenter.removeObserver(this);
        skContactPickerAdapter.destroy();
        inviteManager.destroy();

        apiManager.cancel(contactPickerInfoRequest, this);
    }

    /**
     * Called after every finished load; it refreshes the select-all icons, the send bar and the
     * choice between the list and the no-contacts screen.
     */
    @Override
    public void updateScreenViews() {
        hideLoadingSpinner();
        updateInviteAllButtonSelector();
        updateSendButton();

        // The no-contacts screen appears only when the adapter has zero contacts and no search is
        // active, so a query that matches nothing still shows the empty list.
        if (skContactPickerAdapter.getMaxContactsCount() == 0 && !searching) {
            searchItem.setVisible(false);
            noContactsScreen.setVisibility(View.VISIBLE);
        } else {
            noContactsScreen.setVisibility(View.GONE);

            // Restore menu and search item when coming from no contacts
            searchItem.setVisible(true);

            contactPickerList.setVisibility(View.VISIBLE);
        }

        // The stats record is logged once per screen instance, on the first finished load.
        if(!contactPickerStatsLogged) {
            contactPickerStatsLogged = true;
            logContactPickerStats();
        }
    }

    private void hideLoadingSpinner() {
        loadingSpinner.setVisibility(View.GONE);
    }

    /**
     * Both icons show filled only when every row is selected and the list is not empty; with zero
     * contacts the icons stay empty even if the adapter reports everything selected.
     */
    public void updateInviteAllButtonSelector() {
        if (skContactPickerAdapter.isAllSelected() && skContactPickerAdapter.getMaxContactsCount() != 0) {
            selectAllIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkmark_filled));
            stickySelectAllIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkmark_filled));
            setInviteAllRecord();
        } else {
            selectAllIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkmark_empty));
            stickySelectAllIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkmark_empty));
            setDeselectInviteAllRecord();
        }
    }

    /**
     * Removes both headers and adds them back in a fixed order, banner then select-all, so
     * repeated calls never duplicate them. While searching neither is added, and during first use
     * the banner is left out.
     */
    private void updateContactPickerListViewHeaderRows() {
        contactPickerList.removeHeaderView(inviteProgramInfoBannerHeaderView);
        contactPickerList.removeHeaderView(selectAllRowHeaderView);

        if (!searching) {
            if (!firstUseController.isInFirstUse()) {
                contactPickerList.addHeaderView(inviteProgramInfoBannerHeaderView);
            }
            contactPickerList.addHeaderView(selectAllRowHeaderView);
        }
    }

    /**
     * Called from the scroll listener and on each search toggle, since both of its inputs change
     * there.
     */
    public void updateStickySelectAllRowVisibility() {
        if (scrolledPastSelectAllRow && !searching) {
            stickySelectAllRow.setVisibility(View.VISIBLE);
        } else {
            stickySelectAllRow.setVisibility(View.GONE);
        }
    }

    /**
     * Called whenever one of its three inputs changes: search toggles, overlay show and hide, and
     * the info response.
     */
    private void updatePastInvitesButtonVisibility() {
        // only show if we're not searching, the confirmation overlay is hidden and we have at least one invite
        if (!searching && smsConfirmationOverlay.getVisibility() != View.VISIBLE && hasPendingOrCompletedInvites) {
            pendingInvites.setVisible(true);
        } else {
            pendingInvites.setVisible(false);
        }

    }

    /**
     * Counts SMS and email selections together; for example 2 SMS and 3 email give 5, which picks
     * the plural form for 5 and fills it in as the number. With 0 the bar is hidden.
     */
    private void updateSendButton() {
        int selectedSms = skContactPickerAdapter.getSmsInviteCount();
        int selectedEmail = skContactPickerAdapter.getEmailInviteCount();

        int totalSelected = selectedSms + selectedEmail;

        if (totalSelected > 0) {
            sendBar.setVisibility(View.VISIBLE);
            sendButton.setButtonText(getQuantityString(R.plurals.contact_picker_v2_screen_send_invite_text, totalSelected, totalSelected));
        } else {
            sendBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one banner view, either the list header or the no-contacts copy, since both use the
     * same child ids. The spinner is hidden in both cases; on failure only the default title stays
     * visible and the banner gets no click listener.
     */
    private void updateInviteProgramInfoBannerElements(View bannerView, boolean successfulResponse, SKAPI.ContactPickerInfoResponse contactPickerInfoResponse) {

        View inviteProgramInfoBanner = bannerView.findViewById(R.id.invite_program_info_banner);
        TextView inviteProgramInfoTitle = (TextView) bannerView.findViewById(R.id.invite_program_info_title);
        TextView inviteProgramInfoSubtitle = (TextView) bannerView.findViewById(R.id.invite_program_info_subtitle);
        TextView inviteProgramInfoDetails = (TextView) bannerView.findViewById(R.id.invite_program_info_details);
        ProgressBar inviteProgramInfoSpinner = (ProgressBar) bannerView.findViewById(R.id.invite_program_info_spinner);

        inviteProgramInfoSpinner.setVisibility(View.GONE);

        if (successfulResponse) {
            inviteProgramInfoTitle.setText(contactPickerInfoResponse.rewardInfoTitle);
            inviteProgramInfoSubtitle.setText(contactPickerInfoResponse.rewardInfoSubtitle);
            inviteProgramInfoDetails.setText(getString(R.string.contact_picker_v2_screen_invite_program_details));
            // A tap opens the program details screen with the reward details, the referral link
            // and the SMS copy text.
            inviteProgramInfoBanner.setOnClickListener(new InviteProgramInfoBannerListener(contactPickerInfoResponse.rewardInfoDetails,
                    contactPickerInfoResponse.referralLink, contactPickerInfoResponse.referralSmsCopyText));
        } else {
            inviteProgramInfoTitle.setText(getString(R.string.contact_picker_v2_screen_invite_program_banner_default_title));
            inviteProgramInfoSubtitle.setVisibility(View.GONE);
            inviteProgramInfoDetails.setVisibility(View.GONE);
        }
    }

    private boolean isFBMessengerInstalled() {
        return FBMessengerController.isFBMessengerInstalled();
    }

    /**
     * Uses the Messenger message dialog when Messenger is installed and the web request dialog
     * otherwise.
     */
    private void launchFacebookInvites() {
        if (!isFBMessengerInstalled()) {
            // no messenger, launch old version of invites dialog
            launchFacebookRequestDialog(false);
        } else {
            // Facebook Messenger is installed, use the new message dialog
            launchFaceBookMessageDialog();
        }
    }

    // Launches Facebook request dialog for sending requests
    private void launchFacebookRequestDialog(boolean fromButtonTap) {
        // Set before the dialog opens, so the maybeDone called from the dialog's result ends the
        // flow with done.
        fbInvitesPrompted = true;

        Bundle params = new Bundle();
        params.putString("message", "melmetro");

        // filter the FB dialog to show only non-app users
        params.putString("filters", "app_non_users");

        // The result arrives in FBInviteCompleteListener, which receives the same fromButtonTap
        // value so its logging matches.
        WebDialog requestsDialog = (
                new WebDialog.Builder(getActivity(), null, "apprequests", params))
                .setOnCompleteListener(new FBInviteCompleteListener(fromButtonTap))
                .build();
        requestsDialog.show();

        // launchFacebookInvites always passes false, so on that path the open event is logged
        // here.
        if (!fromButtonTap) {
            logEvent(460005);
        }
    }

    // For devices with Facebook Messenger installed
    private void launchFaceBookMessageDialog() {

        // The Messenger dialog reports back through onFacebookMessageDialogCloseSuccess and
        // onFacebookMessageDialogCloseFailure on this screen.
        FBMessengerController fbMessengerController = new FBMessengerController(getActivity());

        // Get the invitation params from the invite config and pass it to FBMessengerController
        SKAPI.FBMessengerInviteConfig fbMessengerInviteConfig = inviteManager.getFbMessengerInviteConfig();
        fbMessengerController.presentDialogWithParams(fbMessengerInviteConfig.inviteLink,
                fbMessengerInviteConfig.inviteTitle,
                fbMessengerInviteConfig.inviteDescription, fbMessengerInviteConfig.imageThumbnailUrl,
                this);

        logEvent(460008);
    }

    /**
     * On a successful Messenger send the modal is hidden and done is posted to run after this
     * callback returns.
     */
    @Override
    public void onFacebookMessageDialogCloseSuccess() {
        logEvent(460010);
        invitesSentModal.setVisibility(View.GONE);
        // The Handler is bound to the calling thread's Looper, so done runs as a later message on
        // that same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                done();
            }
        });
    }

    @Override
    public void onFacebookMessageDialogCloseFailure() {
        // A failed or cancelled Messenger send is only logged; the screen stays as it is.
        logEvent(460009);
    }

    /**
     * Reads the count from the last send-finished args; with no args yet or no such key the result
     * is 0.
     */
    private int getEmailInvitesSentCount() {
        int numEmailInvitesSent = 0;
        if (invitesSentData != null) {
            Integer i = (Integer) invitesSentData.get("NumEmailInvitesSent");
            if (i != null) {
                numEmailInvitesSent = i;
            }
        }
        return numEmailInvitesSent;
    }

    /**
     * Same lookup as the email count under the SMS key; done uses this value to decide whether to
     * pop the screen.
     */
    private int getSMSInvitesSentCount() {
        int numSMSInvitesSent = 0;
        if (invitesSentData != null) {
            Integer i = (Integer) invitesSentData.get("NumSMSInvitesSent");
            if (i != null) {
                numSMSInvitesSent = i;
            }
        }
        return numSMSInvitesSent;
    }

    /**
     * Sum of both counts; for example 2 emails and 3 SMS give 5, which is enough for
     * maybeShowInvitesSentModal to show the modal.
     */
    private int getInviteSentCount() {
        return getEmailInvitesSentCount() + getSMSInvitesSentCount();
    }

    private void presentInvitesSentModal() {
        invitesSentModal.setVisibility(View.VISIBLE);
    }

    /**
     * Confirms that Facebook requests were sent; it is shown right after the send starts, without
     * waiting for its result.
     */
    private void presentAlertFollowingFBRequestsSent() {
        alertFactory.showCustomAlert(getActivity(),
                0,
                R.string.contact_picker_screen_facebook_request_invite_confirmation_message);
    }

    /**
     * Replaces the overlay text with InviteManager's SMS body, discarding earlier edits; it runs
     * before each overlay show and again when a delayed config arrives.
     */
    private void resetConfirmationOverlay() {
        smsConfirmationMessage.setText(inviteManager.getSmsBody());
    }

    /**
     * Builds a record carrying only the event type and the location source.
     */
    private void logEvent(int eventType) {
        SKAPI.ClientLogRecord logRec = new SKAPI.ClientLogRecord();
        logRec.eventType = eventType;
        logRec.locationSource = locationSource;
        eventLogger.detectedEvent(logRec);
    }

    /**
     * Both select-all rows share this listener; the selection change itself is carried out by the
     * adapter.
     */
    private View.OnClickListener inviteAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            skContactPickerAdapter.inviteAll();
        }
    };

    private View.OnClickListener inviteFBButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchFacebookInvites();
        }
    };

    /**
     * Chooses among three outcomes: an alert when nothing is selected, the invite-all dialog when
     * every row is selected, or the confirmation path otherwise.
     */
    private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // handle case when a user hits the send button while searching
            // collapse the search bar
            if ( searching ) {
                searchItem.collapseActionView();
            }

            // A non-cancelable alert with only an OK button that does nothing else.
            if ( skContactPickerAdapter.getInviteCount() == 0 ) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder
                        .setCancelable(false)
                        .setMessage(R.string.contact_picker_screen_no_contacts_selected)
                        .setPositiveButton(getString(R.string.common_alert_ok), null);
                alertDialogBuilder.show();
            } else if ( skContactPickerAdapter.isAllSelected() ) {
                updateAndShowInviteAllDialog();
            } else {
                resetConfirmationOverlay();
                showConfirmationOverlay();
            }
        }
    };

    /**
     * Shares whatever string it is given as plain text through the system chooser;
     * completedResponse passes it referralSmsCopyText.
     */
    private class ShareReferralLinkListener implements View.OnClickListener {

        private final String referralLink;

        public ShareReferralLinkListener(String referralLink) {
            this.referralLink = referralLink;
        }

        @Override
        public void onClick(View v) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, referralLink);
            sendIntent.setType("text/plain");
            // A null chooser title leaves the chooser's title to the platform.
            startActivity(Intent.createChooser(sendIntent, null));
        }

    }

    /**
     * Carries the response's details, link and copy text to the program details screen, opened
     * within the current activity.
     */
    private class InviteProgramInfoBannerListener implements View.OnClickListener {

        private final String rewardInfoDetails;
        private final String referralLink;
        private final String referralCopyText;

        public InviteProgramInfoBannerListener(String rewardInfoDetails, String referralLink, String referralCopyText) {
            this.rewardInfoDetails = rewardInfoDetails;
            this.referralLink = referralLink;
            this.referralCopyText = referralCopyText;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<String, String>();

            params.put("program_info", rewardInfoDetails);
            params.put("referral_link", referralLink);
            params.put("referral_sms_copy_text", referralCopyText);
            goToScreenInCurrentActivity(InviteProgramDetailsScreen.class, params);
        }

    }

    /**
     * Sends the overlay's current text, edits included, as the SMS message.
     */
    private View.OnClickListener smsConfirmationSendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendInvites(String.valueOf(smsConfirmationMessage.getText()));

            // hide softKeyboard when email or SMS confirmation is sent
            hideKeyboard();
        }
    };

    /**
     * Marks an SMS or email send as started, shows a progress dialog and registers for both
     * outcomes before starting the send, so the result is not missed. The selection is taken from
     * the adapter at this moment.
     */
    private void sendInvites(String textToSend) {
        emailOrSmsInvited = true;

        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.contact_picker_screen_sending), true);
        notificationCenter.addObserver(this, "InviteSendFinished");
        notificationCenter.addObserver(this, "InviteSendFailed");

        InviteSendDetails inviteSendDetails = skContactPickerAdapter.getInviteSendDetails();
        inviteManager.sendInvites(textToSend, inviteSendDetails);
    }

    /**
     * Routes each event by name; every branch removes the registrations that belong to it, so a
     * repeated event of the same kind is ignored.
     */
    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
        if (eventName.equals("InviteSendFinished")) {
            invitationSent = true;
            invitesSentData = args;

            // Both send events are dropped together, whichever one arrives.
            notificationCenter.removeObserver(this, "InviteSendFinished");
            notificationCenter.removeObserver(this, "InviteSendFailed");

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Continues the flow only when this was an SMS or email send; maybeDone ignores
            // Facebook-only sends.
            maybeDone();
        } else if (eventName.equals("InviteSendFailed")) {
            notificationCenter.removeObserver(this, "InviteSendFinished");
            notificationCenter.removeObserver(this, "InviteSendFailed");

            // On failure the dialog is dismissed and nothing else changes: the overlay and the
            // selection stay as they were.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if (eventName.equals("InviteConfigReady")) {
            notificationCenter.removeObserver(this, "InviteConfigReady");
            notificationCenter.removeObserver(this, "InviteConfigFailed");

            // Now that the config is there, the overlay gets its SMS body.
            resetConfirmationOverlay();

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } else if (eventName.equals("InviteConfigFailed")) {
            notificationCenter.removeObserver(this, "InviteConfigReady");
            notificationCenter.removeObserver(this, "InviteConfigFailed");

            // go back to normal
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }


        } else if (eventName.equals("PendingInviteSendFinished")){
            invitationSent = true;
            invitesSentData = args;

            notificationCenter.removeObserver(this, "PendingInviteSendFinished");

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A send from the past-invites screen goes straight to the modal check, skipping the
            // emailOrSmsInvited and Facebook checks in maybeDone.
            maybeShowInvitesSentModal();
        }
    }

    /**
     * Does nothing until an SMS or email send has started; once Facebook invites were also
     * prompted it ends the flow directly, otherwise it may show the modal.
     */
    private void maybeDone() {
        if (emailOrSmsInvited) {
            if (fbInvitesPrompted) {
                done();
            } else {
                maybeShowInvitesSentModal();
            }
        }
    }

    /**
     * With at least one email or SMS counted in the last send's args the modal is shown; with none
     * the flow ends at once.
     */
    private void maybeShowInvitesSentModal() {
        if (getInviteSentCount() > 0) {
            // Present invites sent modal
            presentInvitesSentModal();
        } else {
            // Invites weren't sent, just exit the screen
            done();
        }
    }

    /**
     * The first matching case wins: first use and the bonus flow each log and move to their next
     * step, a send that included SMS pops the screen, and anything else only logs and stays. For
     * example, outside both flows, 2 SMS sent pops the screen while 3 emails only log. In every
     * case the selection is then cleared and the list returns to the top.
     */
    private void done() {
        if (firstUseController.isInFirstUse()) {
            logContactPickerEndRecord();
            firstUseController.gotoNextScreen();
        } else if (newUserScanBonusFlowController.isActive()) {
            logContactPickerEndRecord();
            newUserScanBonusFlowController.next();
        } else if (getSMSInvitesSentCount() > 0) {
            popScreen();
        } else {
            logContactPickerEndRecord();
        }

        skContactPickerAdapter.deselectAllRows();
        contactPickerList.setSelection(0);
    }


    /**
     * Only the positive button does anything; the negative button just lets the dialog close.
     */
    private DialogInterface.OnClickListener inviteAllConfirmationListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    inviteAllDialogContinuePressed();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    private TextWatcher messageCountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Shows remaining characters, clamped at zero: 100 characters give "40 / 140", while 140
        // or more give "0 / 140".
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            int numCharsRemaining = 0;
            if (s.length() < MAX_SMS_LENGTH) {
                numCharsRemaining = MAX_SMS_LENGTH - s.length();
            }

            smsConfirmationCounter.setText(String.format("%d / %d", numCharsRemaining, MAX_SMS_LENGTH));
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Attaches the select record so the row's next tap is logged with it.
     */
    private void setInviteAllRecord() {
        selectAllRow.setupEventLog(selectInviteAllRecord, eventLogger, null);
    }

    /**
     * Attaches the deselect record in the same way.
     */
    private void setDeselectInviteAllRecord() {
        selectAllRow.setupEventLog(deselectInviteAllRecord, eventLogger, null);
    }

    /**
     * The selection counts are read when this is called, so they reflect the rows still selected
     * at that time.
     */
    private void logContactPickerEndRecord() {
        SKAPI.ClientLogRecord logRec = new SKAPI.ClientLogRecord();
        logRec.eventType = 12005;
        logRec.numFriendsInAddressBook = skContactPickerAdapter.getMaxContactsCount();
        logRec.numAddressBookEmailSelected = skContactPickerAdapter.getEmailInviteCount();
        logRec.numAddressBookSmsSelected = skContactPickerAdapter.getSmsInviteCount();
        logRec.invitationSent = invitationSent;
        logRec.source = locationSource;
        eventLogger.detectedEvent(logRec);
    }

    /**
     * Logs what the first load showed: the contact total, email and phone entries, and app users.
     */
    private void logContactPickerStats() {
        SKAPI.ClientLogRecord logRec = new SKAPI.ClientLogRecord();
        logRec.eventType = 480001;
        logRec.totalContactsDisplayed = skContactPickerAdapter.getMaxContactsCount();
        logRec.totalEmailAddressesDisplayed = skContactPickerAdapter.getEmailContactsCount();
        logRec.totalPhoneNumbersDisplayed = skContactPickerAdapter.getSmsContactsCount();
        logRec.totalMelmetroUsersDisplayed = skContactPickerAdapter.getMelmetroUsersCount();
        logRec.source = locationSource;
        eventLogger.detectedEvent(logRec);
    }

    /**
     * While the modal is visible back does nothing. Otherwise the end record is logged, even when
     * back only closes the overlay, and any other back press goes to the base screen.
     */
    @Override
    public BackPressedState onBackPressed() {
        if (invitesSentModal.getVisibility() == View.VISIBLE) {
            return BackPressedState.DONT_GO_BACK;
        }

        logContactPickerEndRecord();
        if(smsConfirmationOverlay.getVisibility() == View.VISIBLE) {
            hideConfirmationOverlay();
            hideKeyboard();
            return BackPressedState.DONT_GO_BACK;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Undoes showConfirmationOverlay: restores the title and the search item, then rechecks the
     * past-invites item, which the overlay had hidden.
     */
    private void hideConfirmationOverlay()  {
        smsConfirmationOverlay.setVisibility(View.GONE);
        getBaseActivity().setToolbarTitle(getString(R.string.contact_picker_v2_screen_title));
        searchItem.setVisible(true);
        updatePastInvitesButtonVisibility();
    }

    // smsConfirmationOverlay

    private void showConfirmationOverlay() {
        // The overlay is needed only when at least one SMS is selected, because the email-only
        // path carries no editable message.
        boolean shouldShowSMSConfirmation = skContactPickerAdapter.getSmsInviteCount() > 0;

        if (shouldShowSMSConfirmation) {
            getBaseActivity().setToolbarTitle(getString(R.string.contact_picker_screen_confirmation_title));
            searchItem.setVisible(false);
            smsConfirmationOverlay.setVisibility(View.VISIBLE);

            updatePastInvitesButtonVisibility();

            // When the config has not arrived, a dialog waits for it with a cancel button that
            // closes the overlay, and the fetch is started again; the InviteConfig events then
            // dismiss the dialog.
            if ( !inviteManager.isConfigReady() ) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_alert_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideConfirmationOverlay();
                    }
                });
                progressDialog.show();

                notificationCenter.addObserver(this, "InviteConfigReady");
                notificationCenter.addObserver(this, "InviteConfigFailed");
                inviteManager.fetchInvitesConfig();
            }
        } else {
            // Email-only selections are sent at once with no message text.
            sendInvites(null);
        }
    }

    /**
     * Continuing from the invite-all dialog goes the same way as a partial selection: refresh the
     * text, then show the overlay or send.
     */
    private void inviteAllDialogContinuePressed() {
        inviteAllDialog.dismiss();
        resetConfirmationOverlay();
        showConfirmationOverlay();
    }

    /**
     * Builds the dialog text from the email and SMS counts. For example 3 emails and 0 SMS choose
     * the email-only string with a plural for 3; when both counts are 0 no dialog appears.
     */
    private void updateAndShowInviteAllDialog() {
        int emailInviteCount = skContactPickerAdapter.getEmailInviteCount();
        int smsInviteCount = skContactPickerAdapter.getSmsInviteCount();

        String emailFriend = getQuantityString(R.plurals.contact_picker_screen_friend, emailInviteCount, emailInviteCount);
        String smsFriend = getQuantityString(R.plurals.contact_picker_screen_friend, smsInviteCount, smsInviteCount);

        String dialogText = null;

        if ( emailInviteCount > 0 && smsInviteCount > 0) {
            dialogText = getString(R.string.contact_picker_screen_invite_all_email_and_sms, emailFriend, smsFriend);
        } else if ( emailInviteCount > 0 ) {
            dialogText = getString(R.string.contact_picker_screen_invite_all_email, emailFriend);
        } else if ( smsInviteCount > 0 ) {
            dialogText = getString(R.string.contact_picker_screen_invite_all_sms, smsFriend);
        }

        if (dialogText != null) {
            inviteAllDialog = alertFactory.showCustomAlert(null,
                    dialogText,
                    false,
                    getString(R.string.contact_picker_screen_invite_all_continue),
                    inviteAllConfirmationListener,
                    getString(R.string.contact_picker_screen_invite_all_cancel),
                    inviteAllConfirmationListener, null, null);
            inviteAllDialog.show();
        }
    }

    /**
     * Only the completed response is used; partial responses are ignored.
     */
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // do nothing
    }

    /**
     * Fills the banners, referral-link views and thresholds from the info response, or hides the
     * share sections on failure. The loader is then started in either case.
     */
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        if ( request == contactPickerInfoRequest ) {
            if ( response.success ) {

                // The response data is cast to ContactPickerInfoResponse, so it must be of that
                // type when success is true.
                SKAPI.ContactPickerInfoResponse contactPickerInfoResponse = (SKAPI.ContactPickerInfoResponse) response.responseData;
                updateInviteProgramInfoBannerElements(inviteProgramInfoBannerHeaderView, true, contactPickerInfoResponse);
                updateInviteProgramInfoBannerElements(noContactsScreenInviteProgramInfoView, true, contactPickerInfoResponse);
                invitesSentModalSubtitle.setText(contactPickerInfoResponse.invitesSentConfirmationText);
                invitesSentModalReferralLink.setText(contactPickerInfoResponse.referralLink);

                View invitesSentModalShareLinkSection = invitesSentModal.findViewById(R.id.share_link_section);
                // The share section shares the SMS copy text, while the visible label next to it
                // shows the referral link.
                invitesSentModalShareLinkSection.setOnClickListener(new ShareReferralLinkListener(contactPickerInfoResponse.referralSmsCopyText));
                noContactsScreenReferralLink.setText(contactPickerInfoResponse.referralLink);

                View noContactsScreenShareLinkSection = noContactsScreen.findViewById(R.id.no_contacts_screen_share_link_section);
                noContactsScreenShareLinkSection.setOnClickListener(new ShareReferralLinkListener(contactPickerInfoResponse.referralSmsCopyText));

                // The server's flag decides whether the past-invites item can be shown.
                hasPendingOrCompletedInvites = contactPickerInfoResponse.hasPendingOrCompletedInvites;
                updatePastInvitesButtonVisibility();

                // recommended friends
                recommendedNumTimesContacted = contactPickerInfoResponse.recommendedNumTimesContacted;
                recommendedLastTimeContactedDays = contactPickerInfoResponse.recommendedLastTimeContactedDays;
                recommendedNumTimesContactedForLastTimeContacted = contactPickerInfoResponse.recommendedNumTimesContactedForLastTimeContacted;
                // The adapter gets the same thresholds that onCreateLoader passes to the cursor
                // loader, since the loader has not been started yet.
                skContactPickerAdapter.setRecommendedFriendsFields(recommendedNumTimesContacted,
                        recommendedLastTimeContactedDays,
                        recommendedNumTimesContactedForLastTimeContacted);

            } else {
                updateInviteProgramInfoBannerElements(inviteProgramInfoBannerHeaderView, false, null);

                updateInviteProgramInfoBannerElements(noContactsScreenInviteProgramInfoView, false, null);

                // hide the share link sections of the invites sent modal and the no contacts screen
                View invitesSentModalShareLinkSection = invitesSentModal.findViewById(R.id.share_link_section);
                // On failure the share sections and their titles are hidden in both the modal and
                // the no-contacts screen, because there is no link to share.
                invitesSentModalShareLinkSection.setVisibility(View.GONE);
                View invitesSentModalShareLinkSectionTitle = invitesSentModal.findViewById(R.id.share_link_section_title);
                invitesSentModalShareLinkSectionTitle.setVisibility(View.GONE);
                View noContactsScreenShareLinkSection = noContactsScreen.findViewById(R.id.no_contacts_screen_share_link_section);
                noContactsScreenShareLinkSection.setVisibility(View.GONE);
                View noContactsScreenShareLinkSectionTitle = noContactsScreen.findViewById(R.id.no_contacts_screen_share_link_section_title);
                noContactsScreenShareLinkSectionTitle.setVisibility(View.GONE);
            }
        }
        // Runs for any completed request that reaches this method; initLoader creates the loader
        // on the first call and reuses an existing one with the same id after that.
        getLoaderManager().initLoader(CONTACT_PICKER_LOADER_ID, null, this);
    }

    /**
     * Handles the web request dialog's result: cancellation closes the flow, and a created request
     * is reported to the backend as Facebook invites.
     */
    private class FBInviteCompleteListener implements WebDialog.OnCompleteListener {
        private final boolean fromButtonTap;

        public FBInviteCompleteListener(boolean fromButtonTap) {
            this.fromButtonTap = fromButtonTap;
        }

        /**
         * Logging is skipped when the dialog came from a button tap; the launch path shown always
         * passes false.
         */
        private void logInvitesSent(boolean success) {
            if (!fromButtonTap) {
                if (success) {
                    logEvent(460007);
                } else {
                    logEvent(460006);
                }
            }
        }

        @Override
        public void onComplete(Bundle values, FacebookException error) {
            // On a cancelled dialog the flow continues through maybeDone; any other error is only
            // logged.
            if (error != null) {
                logInvitesSent(false);

                if (error instanceof FacebookOperationCanceledException) {
                    // Proceed to close and continue;
                    maybeDone();
                }
            } else {
                String requestId = values.getString("request");
                // A result without a request id means no invite was created, so nothing is sent to
                // the backend.
                if (requestId == null) {
                    // no request was created, don't actually send any invites for this
                    logInvitesSent(false);
                    maybeDone();
                } else {
                    // Assemble the FB ids into the format that backend wants
                    values.remove("request");
                    ArrayList<SKAPI.DeviceContact> fbContacts = new ArrayList<SKAPI.DeviceContact>();

                    Set<String> keySet = values.keySet();
                    for (String key : keySet) {
                        // Each key that starts with "to" holds one recipient's Facebook id, which
                        // becomes one DeviceContact.
                        if ( key.startsWith("to") ) {
                            SKAPI.DeviceContact contact = new SKAPI.DeviceContact();
                            contact.facebookUserId = values.getString(key);
                            fbContacts.add(contact);
                        }
                    }

                    InviteSendDetails details = new InviteSendDetails();
                    details.fbContactsToSend = fbContacts;
                    details.facebookInviteRequestId = requestId;

                    // Registered before sending so the result reaches onNotification, where
                    // maybeDone ignores it unless an SMS or email send was also started.
                    notificationCenter.addObserver(ContactPickerV2Screen.this, "InviteSendFinished");
                    notificationCenter.addObserver(ContactPickerV2Screen.this, "InviteSendFailed");
                    inviteManager.sendInvites(null, details);
                    logInvitesSent(true);

                    // The confirmation alert appears while the send is still in progress.
                    presentAlertFollowingFBRequestsSent();
                }
            }
        }
    }

    /**
     * Restarts the loader only when the contacts permission is granted; otherwise the no-contacts
     * screen stays.
     */
    private void updateContacts() {
        if (deviceInfo.isContactsPermissionGranted()) {
            getLoaderManager().restartLoader(CONTACT_PICKER_LOADER_ID, null, ContactPickerV2Screen.this);
        }
    }

    /**
     * Whatever the outcome of the request, updateContacts checks the permission again itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        updateContacts();
    }

    /**
     * Each new loader reads the current searchString and thresholds, which is why a search
     * restarts the loader instead of filtering in place.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // create new loader
        return DeviceContactsUtils.getNewCursorLoader(getActivity(), searchString,
                recommendedNumTimesContacted, recommendedLastTimeContactedDays,
                recommendedNumTimesContactedForLastTimeContacted);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter takes the new cursor before the views that read its counts are refreshed.
        skContactPickerAdapter.swapCursor(cursor);
        updateScreenViews();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Gives the adapter a null cursor so it no longer holds the loader's old data.
        skContactPickerAdapter.swapCursor(null);
    }
}
