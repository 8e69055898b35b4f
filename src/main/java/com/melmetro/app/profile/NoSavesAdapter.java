/*
 * Builds the row shown when a saves list is empty, setting its title, subtitle, optional icon and
 * one action button. It inflates the row once and reuses it through a ViewHolder stored as the
 * view's tag. When viewing your own saves, the tab type decides the button text and where a tap
 * leads: the offers, stores and books tabs lead to BrowseScreen, and the deals tab leads to
 * AggregateDealsScreen. When viewing a friend's saves, the button shows ping text, and the
 * caller's listeners and the icon are chosen by whether that profile is private. The click
 * handlers share a weak reference to the screen and ignore taps once it has been collected.
 */
package com.melmetro.app.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.browse.BrowseScreen;
import com.melmetro.app.deals.AggregateDealsScreen;
import com.melmetro.app.saves.SavesTabAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;

public class NoSavesAdapter
{
    private Context context;
    private ClientFlagsManager clientFlagsManager;
    /**
     * Held weakly so neither this adapter nor the listeners it creates keep the screen alive; the
     * same reference object is handed to every click handler.
     */
    private WeakReference<AppScreen> appScreenRef;

    /**
     * Passes a null flags manager, which is then handed unchanged to each SeeDealsClick.
     */
    public NoSavesAdapter(Context context,
                              AppScreen appScreen)
    {
        this(context, appScreen, null);
    }

    public NoSavesAdapter(Context context,
                              AppScreen appScreen,
                              ClientFlagsManager clientFlagsManager)
    {
        this.context = context;
        this.appScreenRef = new WeakReference<>(appScreen);
        this.clientFlagsManager = clientFlagsManager;
    }

    /**
     * A non-null convertView must be a row this method produced earlier, because its tag is cast
     * straight to ViewHolder.
     */
    public View adaptNoSavesView(View convertView,
                                 SavesTabAdapter.SavesTabType savesTabType,
                                 boolean isFriendMode,
                                 boolean friendsProfilePrivate,
                                 String title,
                                 String subtitle,
                                 View.OnClickListener pingThemPrivateClick,
                                 View.OnClickListener pingThemNoSavesClick)
    {
        ViewHolder viewHolder;
        if (convertView != null)
        {
            viewHolder = (ViewHolder) convertView.getTag();
        } else
        {
            // Inflated with no parent, so the row is not attached here and the list that receives
            // it does the attaching.
            convertView = LayoutInflater.from(context).inflate(R.layout.empty_saves_list, null);
            viewHolder = new ViewHolder();
            viewHolder.populate(convertView);
            convertView.setTag(viewHolder);
        }

        TextView nothingSavedText = viewHolder.getTextView(R.id.nothing_saved_text);
        TextView nothingSavedSubtext = viewHolder.getTextView(R.id.nothing_saved_subtext);
        SKButton noSavesButton = (SKButton) viewHolder.getView(R.id.see_more_or_ping_button);

        // Stays empty for any own-mode tab type other than the four checked below, and in that
        // case a recycled row also keeps its earlier click listener.
        String noSavesButtonText = "";

        if (!isFriendMode)
        {
            if (savesTabType == SavesTabAdapter.SavesTabType.OFFERS_TAB
                    || savesTabType == SavesTabAdapter.SavesTabType.STORES_TAB
                    || savesTabType == SavesTabAdapter.SavesTabType.BOOKS_TAB)
            {
                noSavesButtonText = context.getString(R.string.saves_tab_no_saved_products_button);
                noSavesButton.setOnClickListener(new SeeProductsClick(appScreenRef));
            } else if (savesTabType == SavesTabAdapter.SavesTabType.DEALS_TAB)
            {
                noSavesButtonText = context.getString(R.string.saves_tab_no_saved_deals_button);
                noSavesButton.setOnClickListener(new SeeDealsClick(appScreenRef, clientFlagsManager));
            }
        } else
        { // friend mode
            noSavesButtonText = context.getString(R.string.saves_tab_friend_ping);
            // The icon is only set in friend mode, so in own mode it keeps whatever the layout or
            // an earlier friend-mode bind of this recycled row left.
            View emptyIcon = viewHolder.getView(R.id.empty_icon);
            if (friendsProfilePrivate)
            {
                emptyIcon.setBackgroundResource(R.drawable.lock_grey);
                noSavesButton.setOnClickListener(pingThemPrivateClick);
            } else
            {
                emptyIcon.setBackgroundResource(R.drawable.heart_icon_blue_outline);
                noSavesButton.setOnClickListener(pingThemNoSavesClick);
            }
        }

        nothingSavedText.setText(title);
        nothingSavedSubtext.setText(subtitle);
        noSavesButton.setButtonText(noSavesButtonText);
        return convertView;
    }

    /**
     * On click, fetches the screen from the weak reference and, only if it still exists, navigates
     * to AggregateDealsScreen with the "deals" tag and no extra argument; otherwise the tap does
     * nothing.
     */
    private static class SeeDealsClick implements View.OnClickListener
    {
        private WeakReference<AppScreen> appScreenRef;
        private ClientFlagsManager clientFlagsManager;

        public SeeDealsClick(WeakReference<AppScreen> appScreenRef, ClientFlagsManager clientFlagsManager)
        {
            this.appScreenRef = appScreenRef;
            this.clientFlagsManager = clientFlagsManager;
        }

        @Override
        public void onClick(View v)
        {
            AppScreen appScreen = appScreenRef.get();
            if (appScreen != null)
            {
                {
                    appScreen.goToScreen(AggregateDealsScreen.class, null, "deals");
                }
            }
        }
    }

    /**
     * On click, navigates to BrowseScreen with the "browse" tag if the screen still exists, and
     * otherwise ignores the tap.
     */
    private static class SeeProductsClick implements View.OnClickListener
    {
        private WeakReference<AppScreen> appScreenRef;

        public SeeProductsClick(WeakReference<AppScreen> appScreenRef)
        {
            this.appScreenRef = appScreenRef;
        }

        @Override
        public void onClick(View v)
        {
            AppScreen appScreen = appScreenRef.get();
            if (appScreen != null)
            {
                appScreen.goToScreen(BrowseScreen.class, null, "browse");
            }
        }
    }
}
