/*
 * Fills the empty-state tile of a saves list. It sets the header and message from the extended
 * tile, then picks the button's text and click action. In friend mode it chooses between a
 * private-profile email prompt (lock icon) and a public-profile SMS prompt (blue heart icon). On
 * the user's own list the current tab decides: "likes", "books" and "stores" lead to browsing
 * products, and "deals" leads to the deals screen. Every click listener ends by handing an sk URL
 * to the URLDispatcher, built either with URLDispatcher.createSkURL or PageIdentifierV2.skUrl.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.TypeUtils;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class NoSavesViewHolderConfigurator extends TileViewHolderConfigurator{
    private Context context;
    private ClientFlagsManager clientFlagsManager;
    private URLDispatcher urlDispatcher;
    private UserAccount userAccount;
    private ProfileInfo profileInfo;


    public NoSavesViewHolderConfigurator(Context context,
                                         URLDispatcher urlDispatcher,
                                         ClientFlagsManager clientFlagsManager,
                                         UserAccount userAccount,
                                         ProfileInfo profileInfo) {
        this.context = context;
        this.clientFlagsManager = clientFlagsManager;
        this.urlDispatcher = urlDispatcher;
        this.userAccount = userAccount;
        this.profileInfo = profileInfo;
    }

    @Override
    public int getLayoutId() {
        return R.layout.empty_saves_list;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        // The adapter must pass a ClientExtendedTileInfoV2 here; any other TileInfoV2 subtype
        // makes this cast throw ClassCastException.
        ClientExtendedTileInfoV2 clientExtendedTileInfo =
                (ClientExtendedTileInfoV2) tileInfo;

        setFullSpan(holder);

        TextView titleText = holder.findTextView(R.id.nothing_saved_text);
        titleText.setText(clientExtendedTileInfo.header);

        TextView explanationText = holder.findTextView(R.id.nothing_saved_subtext);
        explanationText.setText(clientExtendedTileInfo.message);

        SKButton seeMoreOrPingBtn = holder.findButton(R.id.see_more_or_ping_button);

        // Friend mode is tested first, so currentTab only matters when the list is the user's own.
        if (TypeUtils.isTrue(clientExtendedTileInfo.isFriendMode)) {
            seeMoreOrPingBtn.setButtonText(context.getString(R.string.saves_tab_friend_ping));

            View emptyIcon = holder.findView(R.id.empty_icon);

            // A private friend profile gets the lock icon and an email prompt; a public one gets
            // the outlined heart and an SMS prompt.
            if (clientExtendedTileInfo.friendsProfilePrivate) {
                emptyIcon.setBackgroundResource(R.drawable.lock_grey);
                seeMoreOrPingBtn.setOnClickListener(new PingThemPrivateProfileClick(urlDispatcher, profileInfo, clientExtendedTileInfo.friendProfile, context));
            }
            else {
                emptyIcon.setBackgroundResource(R.drawable.heart_icon_blue_outline);
                seeMoreOrPingBtn.setOnClickListener(new PingThemNoSavesClick(urlDispatcher, clientExtendedTileInfo.friendProfile, context, userAccount));
            }
        }
        else if (clientExtendedTileInfo.currentTab.equals("likes") ||
                 clientExtendedTileInfo.currentTab.equals("books")  ||
                 clientExtendedTileInfo.currentTab.equals("stores")) {
            seeMoreOrPingBtn.setButtonText(context.getString(R.string.saves_tab_no_saved_products_button));
            seeMoreOrPingBtn.setOnClickListener(new SeeProductsClick(urlDispatcher));
        }
        else if (clientExtendedTileInfo.currentTab.equals("deals")) {
            seeMoreOrPingBtn.setButtonText(context.getString(R.string.saves_tab_no_saved_deals_button));
            seeMoreOrPingBtn.setOnClickListener(new SeeDealsClick(urlDispatcher, clientFlagsManager));
        }
    }

    /**
     * Composes an email body from the friend's name and the user's own name, then dispatches an
     * "email" sk URL carrying it under the key "text_body".
     */
    private static class PingThemPrivateProfileClick implements View.OnClickListener {


        private URLDispatcher urlDispatcher;
        private ProfileInfo profileInfo;
        private ProfilesInfoV3Response friendProfile;
        private Context context;

        public PingThemPrivateProfileClick(URLDispatcher urlDispatcher, ProfileInfo profileInfo,
                                           ProfilesInfoV3Response friendProfile,
                                           Context context) {
            this.urlDispatcher = urlDispatcher;
            this.profileInfo = profileInfo;
            this.friendProfile = friendProfile;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            String userName;
            // The user-name part is formatted with the user's first name only when both the
            // profile and its first name are present; otherwise the fixed no-name text is used.
            if(profileInfo.profile != null && profileInfo.profile.firstName != null) {
                userName = String.format(context.getString(R.string.profile_screen_body_appended_text_with_name), profileInfo.profile.firstName);
            } else {
                userName = context.getString(R.string.profile_screen_body_appended_text_without_name);
            }

            // Falls back to a no-name salutation when the friend's profile or first name is
            // missing.
            String salutation = (friendProfile != null && friendProfile.firstName != null) ?
                    friendProfile.firstName : context.getString(R.string.profile_screen_email_salutation_no_name);

            // The private-profile template receives the salutation first and the user-name part
            // second, in that order.
            String message = String.format(context.getString(R.string.profile_screen_email_body_private), salutation, userName);

            HashMap<String, String> params = new HashMap<>();
            params.put("text_body", message);

            String url = URLDispatcher.createSkURL("email", params);

            urlDispatcher.dispatchURL(url);
        }
    }

    /**
     * SMS prompt for a friend whose profile is public but has no saves. The message carries the
     * friend's salutation and the current user's id, and it goes under "body" rather than the
     * email's "text_body".
     */
    private static class PingThemNoSavesClick implements View.OnClickListener{
        private URLDispatcher urlDispatcher;
        private ProfilesInfoV3Response friendProfile;
        private Context context;
        private UserAccount userAccount;

        public PingThemNoSavesClick(URLDispatcher urlDispatcher, ProfilesInfoV3Response friendProfile,
                                    Context context, UserAccount userAccount) {
            this.urlDispatcher = urlDispatcher;
            this.friendProfile = friendProfile;
            this.context = context;
            this.userAccount = userAccount;
        }

        @Override
        public void onClick(View v) {
            String salutation = (friendProfile != null && friendProfile.firstName != null) ?
                    friendProfile.firstName : context.getString(R.string.profile_screen_email_salutation_no_name);

            // The user id comes from UserAccount at click time, not at bind time.
            String message = String.format(context.getString(R.string.profile_screen_email_body_public),
                    salutation, userAccount.getUserId());

            HashMap<String, String> params = new HashMap<>();
            params.put("body", message);

            String url = URLDispatcher.createSkURL("sms", params);

            urlDispatcher.dispatchURL(url);
        }
    }

    /**
     * Opens AggregateDealsScreen inside HomeActivity, passing origin_screen 113 as a string
     * parameter.
     */
    private static class SeeDealsClick implements View.OnClickListener{
        private URLDispatcher urlDispatcher;
        private ClientFlagsManager clientFlagsManager;

        public SeeDealsClick(URLDispatcher urlDispatcher,
                             ClientFlagsManager clientFlagsManager) {
            this.urlDispatcher = urlDispatcher;
            this.clientFlagsManager = clientFlagsManager;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<>();
            params.put("origin_screen", String.valueOf(113));
            PageIdentifierV2 deals = new PageIdentifierV2(HomeActivity.class,
                    AggregateDealsScreen.class, params);

            urlDispatcher.dispatchURL(deals.skUrl());
        }
    }

    /**
     * Same navigation as SeeDealsClick with the same origin_screen value, but the target is
     * BrowseScreen inside HomeActivity.
     */
    private static class SeeProductsClick implements View.OnClickListener{
        private URLDispatcher urlDispatcher;

        public SeeProductsClick(URLDispatcher urlDispatcher) {
            this.urlDispatcher = urlDispatcher;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<>();
            params.put("origin_screen", String.valueOf(113));
            PageIdentifierV2 browse = new PageIdentifierV2(HomeActivity.class,
                    BrowseScreen.class, params);

            urlDispatcher.dispatchURL(browse.skUrl());
        }
    }
}
