/*
 * Drives an overlay picker that adds entries to a selected shopping list, offering toggleable
 * popular-item tags and a search bar with an autocomplete list. showPicker rebuilds the tags and
 * resets the view. Typing hides the tags, shows the typed text as a first row and starts a
 * fixed-rate Timer. That Timer asks the shopping list data source for suggestions whenever the
 * keyword has changed, and the results come back through the notification center to replace the
 * list. Tapping a row, the confirm button or Enter adds entries to the selected list and hides the
 * picker. destroy unregisters observers and stops the timer.
 */
package com.melmetro.app.shoppinglists;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.animation.AnimationEndListener;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tabs.TabScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SLEntryPickerController implements TextWatcher, View.OnKeyListener, View.OnClickListener, AdapterView.OnItemClickListener, INotificationObserver {

    /**
     * Guards showPicker and hidePicker so repeated calls do nothing; onClick also ignores clicks
     * while this is false, including during the fade-out.
     */
    private boolean isShown = false;
    /**
     * Fade duration in milliseconds for the clear-text button.
     */
    private int CLEAR_TEXT_BUTTON_ANIMATION_DURATION = 200;
    
    /**
     * Held weakly, so every use re-reads it and skips screen work once the screen is gone.
     */
    private WeakReference<AppScreen> appScreenRef;
    private ClientFlagsManager clientFlagsManager;
    private NotificationCenter notificationCenter;
    private ShoppingListDataSource shoppingListDataSource;
    private TaxonomyDataSource taxonomyDataSource;
    
    private View containerView;
    private Context context;
    private ViewGroup itemContainerLayout;
    private TextView listTitle;
    private EditText textSearchBar;
    private View popularItemsLayout;
    private ListView textListView;
    private SKButton confirmButton;
    private View clearTextButton;
    /**
     * Tracks the logical state of the clear button, so each keystroke does not restart its fade.
     */
    private boolean isClearTextButtonShown = false;
    /**
     * Keys are the inflated tag views; each view's own tag holds a Boolean selection flag, which
     * getSelectedItemCount and addSelectedItem read.
     */
    private HashMap<View, SKAPI.ShoppingListEntrySuggestion> popularItemMap = new HashMap<View, SKAPI.ShoppingListEntrySuggestion>();
    private SLEntryPickerAdapter adapter;
    /**
     * Volatile because the Timer thread reads it as well as the UI thread.
     */
    private volatile SKAPI.ShoppingListInfo selectedListInfo;
    /**
     * Replaced wholesale by each eventReceiveSuggestion; setSuggestionList may put a synthetic
     * "clientTaxonomyIdOther" entry holding the typed text at index 0.
     */
    private ArrayList<SKAPI.ShoppingListEntrySuggestion> suggestions = new ArrayList<SKAPI.ShoppingListEntrySuggestion>();
    /**
     * Null whenever no suggestion polling is running; created on the first non-empty keyword.
     */
    private Timer timer;
    /**
     * Trimmed search text, written on the UI thread and read by the timer task.
     */
    private volatile String keyword;
    /**
     * Last keyword actually requested; reset to null so the same text triggers a new request after
     * clearing or reopening.
     */
    private volatile String previousKeyword;
    
    public SLEntryPickerController(AppScreen appScreen, ClientFlagsManager clientFlagsManager, NotificationCenter notificationCenter, ShoppingListDataSource shoppingListDataSource, TaxonomyDataSource taxonomyDataSource, View containerView) {
        
        this.appScreenRef = new WeakReference<AppScreen>(appScreen);
        this.clientFlagsManager = clientFlagsManager;
        this.notificationCenter = notificationCenter;
        this.shoppingListDataSource = shoppingListDataSource;
        this.taxonomyDataSource = taxonomyDataSource;
        
        this.containerView = containerView;
        this.context = containerView.getContext();
        this.itemContainerLayout = (ViewGroup) containerView.findViewById(R.id.item_container_layout);
        this.listTitle = (TextView) containerView.findViewById(R.id.list_title);
        this.textSearchBar = (EditText) containerView.findViewById(R.id.search_bar);
        this.popularItemsLayout = containerView.findViewById(R.id.popular_items_layout);
        this.textListView = (ListView) containerView.findViewById(R.id.autocomplete_list);
        this.confirmButton = (SKButton) containerView.findViewById(R.id.confirm_button);
        this.clearTextButton = containerView.findViewById(R.id.clear_text_button);
        
        this.adapter = new SLEntryPickerAdapter(this.taxonomyDataSource);
        this.textListView.setAdapter(this.adapter);
        this.textListView.setOnItemClickListener(this);
        
        this.textSearchBar.addTextChangedListener(this);
        // clearTextView calls clearFocus, so clearing the text also hides the keyboard through
        // this listener.
        this.textSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    AppScreen appScreen = appScreenRef.get();
                    if (appScreen != null) {
                        appScreen.hideKeyboard();
                    }
                }
            }
        });
        this.textSearchBar.setOnKeyListener(this);
        this.confirmButton.setOnClickListener(this);
        this.clearTextButton.setOnClickListener(this);
        
        this.containerView.findViewById(R.id.back_button).setOnClickListener(this);
        this.containerView.setOnClickListener(this);
        // Touching the popular area clears the search text; returning false lets the touch
        // continue to the tags.
        this.popularItemsLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                clearTextView();
                return false;
            }
        });
        
        // Starts hidden; the confirm button appears only once at least one tag is selected.
        this.containerView.setVisibility(View.GONE);
        this.confirmButton.setVisibility(View.GONE);
        
        // hide header & back button if connected screen is not tab screen
        if (!(appScreen instanceof TabScreen)) {
            listTitle.setVisibility(View.GONE);
            containerView.findViewById(R.id.back_button).setVisibility(View.GONE);
        }
        
        // These registrations are undone only by removeObserver in destroy.
        this.notificationCenter.addObserver(this, "eventReceiveSuggestion");
        this.notificationCenter.addObserver(this, "eventTaxonomyLoaded");
    }
    
    /**
     * Releases the notification registrations and stops any running timer so its task no longer
     * fires.
     */
    public void destroy() {
        this.notificationCenter.removeObserver(this);
        this.popularItemMap.clear();
        
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }
    
    /**
     * Null is accepted: the title is then left unchanged, the timer sends no requests and the
     * confirm button and Enter add no tags.
     */
    public void setSelectedListInfo(SKAPI.ShoppingListInfo listInfo) {
        this.selectedListInfo = listInfo;
        if (this.selectedListInfo != null) {
            this.listTitle.setText(this.selectedListInfo.name);
        }
    }
    
    public boolean isShown() {
        return this.isShown;
    }
    
    /**
     * Order matters: clearTextView fires afterTextChanged with empty text, which hides the list
     * and stops polling. The tags are then rebuilt from the data source, so selections from an
     * earlier opening are discarded before the confirm button is recounted.
     */
    public void showPicker(boolean isAnimated) {
        // check if picker is already shown
        if (this.isShown) {
            return;
        }
        this.isShown = true;
        
        AppScreen appScreen = appScreenRef.get();
        if (appScreen != null) {
            BaseActivity activity = appScreen.getBaseActivity();
            if (activity != null && activity instanceof HomeActivity) {
                ((HomeActivity) activity).setTabSwipeable(false);
            }
        }
        
        clearTextView();
        clearItems();
        initTags();
        updateConfirmButton();
        this.adapter.setEntryList(null);
        this.adapter.notifyDataSetChanged();
        
        appScreen = appScreenRef.get();
        if (appScreen != null && appScreen instanceof ShoppingListsScreen) {
            ((ShoppingListsScreen) appScreen).hideHeader(isAnimated);
        }
        
        // The search bar is disabled during the fade so no input arrives mid-animation; the
        // keyboard and focus come only once it ends.
        if (isAnimated) {
            this.containerView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
            anim.setAnimationListener(new AnimationEndListener(containerView) {
                @Override
                public void onAnimationStart(Animation animation) {
                    textSearchBar.setEnabled(false);
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    textSearchBar.setEnabled(true);
                    AppScreen appScreen = appScreenRef.get();
                    if (appScreen != null) {
                        appScreen.showKeyboard();
                        textSearchBar.requestFocus();
                    }
                }
            });
            this.containerView.startAnimation(anim);
        } else {
            this.containerView.setVisibility(View.VISIBLE);
            this.textSearchBar.setEnabled(true);
            if (appScreen != null) {
                appScreen.showKeyboard();
                this.textSearchBar.requestFocus();
            }
        }
    }
    
    /**
     * Stops polling, restores tab swiping and the header, and hides the keyboard; the container
     * stays visible until a fade-out finishes.
     */
    public void hidePicker(boolean isAnimated) {
        // check if picker is already hidden
        if (!this.isShown) {
            return;
        }
        this.isShown = false;

        AppScreen appScreen = appScreenRef.get();
        if (appScreen != null) {
            BaseActivity activity = appScreen.getBaseActivity();
            if (activity != null && activity instanceof HomeActivity) {
                ((HomeActivity) activity).setTabSwipeable(true);
            }
        }
        
        // Cancelling here means no request goes out while hidden; clearing previousKeyword lets
        // the same word be requested again on the next opening.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
        this.previousKeyword = null;
        
        appScreen = appScreenRef.get();
        if (appScreen != null) {
            appScreen.hideKeyboard();
            if (appScreen instanceof ShoppingListsScreen) {
                ((ShoppingListsScreen) appScreen).showHeader(isAnimated);
            }
        }
        
        if (isAnimated) {
            Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
            anim.setAnimationListener(new AnimationEndListener(containerView) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    containerView.setVisibility(View.GONE);
                }
            });
            this.containerView.startAnimation(anim);
        } else {
            this.containerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * An empty popular list hides the tag section entirely; otherwise one tag is added per item,
     * in list order.
     */
    private void initTags() {
        ArrayList<SKAPI.ShoppingListEntrySuggestion> itemList = this.shoppingListDataSource.getPopularItemList();
        if (itemList.isEmpty()) {
            this.popularItemsLayout.setVisibility(View.GONE);
        } else {
            this.popularItemsLayout.setVisibility(View.VISIBLE);
            for (SKAPI.ShoppingListEntrySuggestion item: itemList) {
                addItem(item);
            }
        }
    }
    
    /**
     * Map and layout are emptied together so the map's keys stay exactly the tag views on screen.
     */
    private void clearItems() {
        this.popularItemMap.clear();
        this.itemContainerLayout.removeAllViewsInLayout();
    }
    
    /**
     * Inflated without attaching, then added explicitly; the tag starts as Boolean false, which
     * onClick needs to be non-null before it will toggle.
     */
    private void addItem(SKAPI.ShoppingListEntrySuggestion item) {
        LayoutInflater inflater = LayoutInflater.from(context);
        TextView itemView = (TextView) inflater.inflate(R.layout.sl_entry_picker_popular_item, itemContainerLayout, false);
        
        itemView.setText(item.title);
        itemView.setTag(Boolean.valueOf(false));
        itemView.setOnClickListener(this);
        popularItemMap.put(itemView, item);

        this.itemContainerLayout.addView(itemView);
    }
    
    private void clearTextView() {
        this.textSearchBar.setText(null);
        this.textSearchBar.clearFocus();
    }
    
    /**
     * Counts children whose tag is TRUE; children with a null tag are skipped.
     */
    private Integer getSelectedItemCount() {
        int selectedItemCount = 0;
        for (int i = 0, itemCount = itemContainerLayout.getChildCount(); i < itemCount; ++i) {
            View itemView = itemContainerLayout.getChildAt(i);
            Boolean isSelected = (Boolean) itemView.getTag();
            if (isSelected != null && isSelected) {
                ++selectedItemCount;
            }
        }
        return selectedItemCount;
    }
    
    /**
     * For example, three selected tags set the plural button text formatted with 3 and show the
     * button; zero hides it.
     */
    private void updateConfirmButton() {
        int selectedItemCount = getSelectedItemCount();
        if (selectedItemCount > 0) {
            confirmButton.setButtonText(context.getResources().getQuantityString(R.plurals.shopping_lists_add_multiple_to_list_button_text, selectedItemCount, selectedItemCount));
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Clickability switches at the start of each fade; hiding makes the button unclickable at
     * once, while it is still fading out.
     */
    private void showClearTextButton() {
        if (!this.isClearTextButtonShown) {
            this.isClearTextButtonShown = true;
            this.clearTextButton.setClickable(true);
            this.clearTextButton.setAlpha(0.0f);
            this.clearTextButton.animate().alpha(1.0f).setDuration(CLEAR_TEXT_BUTTON_ANIMATION_DURATION).start();
        }
    }
    
    private void hideClearTextButton() {
        if (this.isClearTextButtonShown) {
            this.isClearTextButtonShown = false;
            this.clearTextButton.setClickable(false);
            this.clearTextButton.setAlpha(1.0f);
            this.clearTextButton.animate().alpha(0.0f).setDuration(CLEAR_TEXT_BUTTON_ANIMATION_DURATION).start();
        }
    }
    
    /**
     * A null entry, such as a null adapter item, is ignored. The taxonomy lookup's return value is
     * not used.
     */
    private void addEntryToCurrentList(SKAPI.ShoppingListEntrySuggestion entry) {
        if (entry == null) {
            return;
        }
        
        this.taxonomyDataSource.getTaxonomyNode(entry.taxonomyNodeId, true);
        this.shoppingListDataSource.addShoppingListSuggestion(this.selectedListInfo.shoppingListId, entry);
    }
    
    /**
     * Finds the first entry that is not the typed-text "Other" row; Integer.MIN_VALUE means none
     * was found. If that entry's title equals the keyword ignoring case, the leading Other row is
     * dropped. Otherwise an Other row titled with the keyword is inserted at index 0 or replaces
     * the existing one. Example: list [Other "mil", Milk] with keyword "milk" becomes [Milk]; with
     * keyword "mi" it becomes [Other "mi", Milk].
     */
    private void setSuggestionList(String keyword) {
        // check if typed string is already existing suggestion
        // if so, then set suggestion list directly
        // otherwise compose a list with typed string prepended
        int idx = Integer.MIN_VALUE;
        for (int i = 0; i < this.suggestions.size(); i ++) {
            // look for the suggestion which not equal to Other
            if (!"clientTaxonomyIdOther".equals(this.suggestions.get(i).taxonomyNodeId)) {
                idx = i;
                break;
            }
        }
        if (idx >= 0 && this.suggestions.get(idx).title != null && this.suggestions.get(idx).title.toLowerCase(Locale.getDefault()).equals(keyword.toLowerCase(Locale.getDefault()))) {
            // remove "other" if suggestion list is not empty and is the first item
            if (!this.suggestions.isEmpty() && "clientTaxonomyIdOther".equals(this.suggestions.get(0).taxonomyNodeId)) {
                this.suggestions.remove(0);
            }
            this.adapter.setEntryList(this.suggestions);
            this.adapter.notifyDataSetChanged();
        } else {
            SKAPI.ShoppingListEntrySuggestion suggestion = new SKAPI.ShoppingListEntrySuggestion();
            suggestion.taxonomyNodeId = "clientTaxonomyIdOther";
            suggestion.title = keyword;
            // if the first item in the suggestion list is not "other", then insert it, otherwise replace it with new keyword
            if (this.suggestions.isEmpty() || !"clientTaxonomyIdOther".equals(this.suggestions.get(0).taxonomyNodeId)) {
                this.suggestions.add(0, suggestion);
            } else {
                this.suggestions.set(0, suggestion);
            }
            this.adapter.setEntryList(this.suggestions);
            this.adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Collects the selected tags' suggestions in layout order and sends them in one call; when
     * none are selected, the empty list is still passed.
     */
    private void addSelectedItem() {
        if (this.selectedListInfo == null) {
            return;
        }
        
        int itemCount = itemContainerLayout.getChildCount();
        ArrayList<SKAPI.ShoppingListEntrySuggestion> list = new ArrayList<>();
        for (int i = 0; i < itemCount; ++i) {
            View itemView = itemContainerLayout.getChildAt(i);
            Boolean isSelected = (Boolean) itemView.getTag();
            if (isSelected != null && isSelected) {
                list.add(popularItemMap.get(itemView));
            }
        }
        
        this.shoppingListDataSource.addShoppingListSuggestions(this.selectedListInfo.shoppingListId, list);
    }
    
    // OnItemClickListener
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adds the tapped row's entry, then hides the picker; setting the same adapter again makes
        // the ListView rebuild its rows.
        addEntryToCurrentList((SKAPI.ShoppingListEntrySuggestion) this.adapter.getItem(position));
        hidePicker(true);
        this.textListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        this.textListView.setAdapter(this.adapter);
    }
    
    // OnClickListener
    
    @Override
    public void onClick(View v) {
        if (!isShown) {
            return;
        }
        
        // The boxed id is unboxed for each comparison with the resource ids.
        Integer id = v.getId();
        if (id == R.id.popular_items_layout || id == R.id.clear_text_button) {
            clearTextView();
        } else if (id == R.id.tag_item) {
            // Flips the stored flag and mirrors it in the view's selected state; each toggle also
            // clears the search text and recounts the confirm button.
            Boolean isSelected = (Boolean) v.getTag();
            if (isSelected != null) {
                v.setTag(Boolean.valueOf(!isSelected));
                v.setSelected(isSelected==true?false:true);
                clearTextView();
                updateConfirmButton();
            }
        } else if (id == R.id.confirm_button) {
            addSelectedItem();
            hidePicker(true);
        } else if (id == R.id.back_button) {
            hidePicker(true);
        }
    }
    
    // TextWatcher
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    /**
     * Non-empty text switches from tags to the suggestion list at once from local data, while the
     * server request waits for the timer.
     */
    @Override
    public void afterTextChanged(Editable s) {
        this.keyword = s.toString().trim();
        if (this.keyword.length() > 0) {
            showClearTextButton();

            this.popularItemsLayout.setVisibility(View.GONE);
            this.textListView.setVisibility(View.VISIBLE);
            
            setSuggestionList(this.keyword);
            
            // start requesting suggestion with timer
            if (this.timer == null) {
                this.timer = new Timer();
                this.timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // send request with timer if keyword has been updated
                        String currentKeyword = SLEntryPickerController.this.keyword;
                        SKAPI.ShoppingListInfo listInfo = selectedListInfo;
                        if (currentKeyword != null && !currentKeyword.isEmpty() && !currentKeyword.equals(previousKeyword) && listInfo != null) {
                            SLEntryPickerController.this.shoppingListDataSource.getSuggestionsForList(listInfo.shoppingListId, currentKeyword);
                            SLEntryPickerController.this.previousKeyword = currentKeyword;
                        }
                    }
                }, 0, this.clientFlagsManager.clientFlags.shoppingListSuggestionsRequestDelayMs);
            }
            
        } else {
            hideClearTextButton();
            
            // The tag area comes back only if tags exist.
            if (!this.popularItemMap.isEmpty()) {
                this.popularItemsLayout.setVisibility(View.VISIBLE);
            }
            this.textListView.setVisibility(View.GONE);
            
            this.suggestions.clear();
            this.adapter.notifyDataSetChanged();
            
            // Cancelling stops further ticks; with previousKeyword cleared, retyping the same word
            // sends a fresh request.
            if (this.timer != null) {
                Timer tempTimer = this.timer;
                this.timer = null;
                tempTimer.cancel();
                tempTimer.purge();
            }
            
            this.previousKeyword = null;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On key-down Enter, position 0 is added if text was typed and rows exist. That row is the
        // typed Other row or the exact match. onItemClick hides the picker, then any selected tags
        // are still added and the second hidePicker returns early. Returning true consumes the
        // key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // add the first suggestion if a keyword has been typed
                if (this.keyword != null && !this.keyword.isEmpty() && !this.adapter.isEmpty()) {
                    onItemClick(this.textListView, null, 0, 0);
                }
                
                // add the selected popular items
                addSelectedItem();
                
                hidePicker(true);
                return true;
            }
        }
        return false;
    }
    
    // INotificationObserver
    
    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
        // Results tagged with a keyword other than the current one are stale and dropped; results
        // without a keyword are accepted.
        if (eventName.equals("eventReceiveSuggestion")) {
            // received suggestion has to contain keyword string
            String keyword = (String) args.get("paramSuggestionKeyword");
            if (keyword != null && !keyword.equals(this.keyword)) {
                return;
            }
            
            // retrieve list of suggestions from notification params
            this.suggestions = (ArrayList<SKAPI.ShoppingListEntrySuggestion>) args.get("paramSuggestionList");
            if (this.suggestions == null) {
                this.suggestions = new ArrayList<SKAPI.ShoppingListEntrySuggestion>();
            }
            
            setSuggestionList(keyword);
            
        } else if (eventName.equals("eventTaxonomyLoaded")) {
            // The adapter was built with the taxonomy source, so its rows are invalidated and
            // redrawn once the taxonomy loads.
            this.adapter.notifyDataSetInvalidated();
        }
    }
}
