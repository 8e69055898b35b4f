/*
 * Manages a search bar that swaps between a pinned placeholder layout and an editable search
 * layout, and reports user actions to an ISearchBarListener. Tapping the placeholder shows the
 * editable layout and reports activation. A TextWatcher forwards each edit of the text field as
 * onSearchTextChanged. The clear button empties the field, or cancels the search when the field is
 * already empty. Cancel hides the keyboard, restores the placeholder, empties the field and
 * reports cancellation. Click and animation listeners hold the controller only weakly, so they do
 * nothing once it has been collected.
 */
package com.melmetro.app.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;

public class SearchBarController {

    /**
     * The editable field; every change to its text reaches the listener through searchTextWatcher.
     */
    private EditText storeSearchTextField;
    private FrameLayout storeSearchLayout;
    /**
     * Placeholder shown while search is inactive; activateSearchBarView and cancelSearchBarView
     * make one of it and storeSearchLayout visible and the other invisible.
     */
    private FrameLayout storeSearchDummyLayout;
    /**
     * Text view inside the placeholder; setSearchBarText writes here rather than to the EditText,
     * so it never triggers onSearchTextChanged.
     */
    private TextView storeSearchPinnedFakeTextField;
    private SKButton clearButton;
    private SKButton cancelButton;
    private ISearchBarListener searchBarListener;

    private Context context;

    public static final int SEARCH_BAR_HEIGHT = 50;

    public interface ISearchBarListener {
        public void onSearchTextChanged(String text);
        public void onSearchBarActivated();
        public void onSearchBarCanceled();
    }

    /**
     * Every id looked up here must exist under rootSearchBarLayout with the cast type, because
     * findViewById gives null for a missing id and the listener setup would then throw. The
     * listener is stored without a null check and is called on every text change.
     */
    public SearchBarController(Context context, FrameLayout rootSearchBarLayout, ISearchBarListener listener) {
        this.context = context;
        this.searchBarListener = listener;

        storeSearchLayout = (FrameLayout) rootSearchBarLayout.findViewById(R.id.store_search_layout);
        storeSearchDummyLayout = (FrameLayout) rootSearchBarLayout.findViewById(R.id.store_search_dummy_layout);
        // Each click listener gets only a weak reference, so the views do not keep the controller
        // alive.
        storeSearchDummyLayout.setOnClickListener(new DummyLayoutClickListener(this));
        storeSearchTextField = (EditText) rootSearchBarLayout.findViewById(R.id.store_search_text_field);
        storeSearchTextField.addTextChangedListener(searchTextWatcher);
        storeSearchPinnedFakeTextField = (TextView) rootSearchBarLayout.findViewById(R.id.store_search_dummy_field);
        cancelButton = (SKButton) rootSearchBarLayout.findViewById(R.id.cancel_search);
        cancelButton.setOnClickListener(new SearchCancelListener(this));
        clearButton = (SKButton) rootSearchBarLayout.findViewById(R.id.clear_search);
        clearButton.setOnClickListener(new SearchClearListener(this));
    }

    /**
     * Hiding the keyboard is the only cleanup; the click listeners and the text watcher stay
     * attached to their views.
     */
    public void onDestroy() {
        hideKeyboard();
    }

    public void setSearchBarText(String s) {
        storeSearchPinnedFakeTextField.setText(s);
    }

    /**
     * Focus is requested first so that showSoftInput targets a field that holds input focus.
     */
    public void showSearchKeyboard() {
        storeSearchTextField.requestFocus();
        showKeyboard();
    }

    public void activateSearchBarView() {
        storeSearchLayout.setVisibility(View.VISIBLE);
        storeSearchDummyLayout.setVisibility(View.INVISIBLE);
    }

    public void cancelSearchBarView() {
        storeSearchLayout.setVisibility(View.INVISIBLE);
        storeSearchDummyLayout.setVisibility(View.VISIBLE);
        // setText("") passes through searchTextWatcher, so the listener receives
        // onSearchTextChanged with an empty string.
        storeSearchTextField.setText("");
    }

    public void changeSearchText(String s) {
        searchBarListener.onSearchTextChanged(s);
    }

    public void showShadow() {
        // The transparent background lets the drop shadow view show through; hideShadow undoes
        // both steps and uses GONE so the shadow takes no space.
        storeSearchDummyLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        storeSearchDummyLayout.findViewById(R.id.store_search_field_drop_shadow).setVisibility(View.VISIBLE);
    }

    public void hideShadow() {
        storeSearchDummyLayout.findViewById(R.id.store_search_field_drop_shadow).setVisibility(View.GONE);
        storeSearchDummyLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_239_239_239));
    }

    /**
     * The listener sees the empty-text change from cancelSearchBarView before onSearchBarCanceled,
     * because the views are reset first.
     */
    private void cancelClicked() {
        hideKeyboard();
        cancelSearchBarView();
        searchBarListener.onSearchBarCanceled();
    }

    /**
     * Only afterTextChanged reports, and it sends the whole current text: typing "ab" and then
     * pressing backspace reports "a", "ab", "a".
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            changeSearchText(s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Two taps on a field holding "cafe": the first tap empties it and the watcher reports "", the
     * second tap finds length 0 and runs the full cancel.
     */
    private void clearClicked() {
        if (storeSearchTextField.getText().length() == 0) {
            // cancel
            cancelClicked();
        } else {
            // clear
            storeSearchTextField.getText().clear();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token identifies the window, so the keyboard is hidden whichever view
        // in that window has focus.
        imm.hideSoftInputFromWindow(storeSearchTextField.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard for the search field; a call while it is already showing keeps it
        // shown.
        imm.showSoftInput(storeSearchTextField, InputMethodManager.SHOW_FORCED);
    }

    /* Classes and Listeners */

    private static class DummyLayoutClickListener implements View.OnClickListener {
        /**
         * These static nested listeners reach the controller through a WeakReference; after it is
         * collected, get() returns null and the event is ignored.
         */
        private WeakReference<SearchBarController> searchBarControllerRef;

        public DummyLayoutClickListener (SearchBarController searchBarController) {
            searchBarControllerRef = new WeakReference<SearchBarController>(searchBarController);
        }

        @Override
        public void onClick(View v) {
            SearchBarController searchBarController = searchBarControllerRef.get();
            if (searchBarController != null) {
                // The editable layout is shown before the listener hears onSearchBarActivated;
                // showing the keyboard is left to showSearchKeyboard.
                searchBarController.activateSearchBarView();
                searchBarController.searchBarListener.onSearchBarActivated();
            }
        }
    }

    private static class SearchCancelListener implements View.OnClickListener {
        private WeakReference<SearchBarController> searchBarControllerRef;

        public SearchCancelListener (SearchBarController searchBarController) {
            searchBarControllerRef = new WeakReference<SearchBarController>(searchBarController);
        }

        @Override
        public void onClick(View v) {
            SearchBarController searchBarController = searchBarControllerRef.get();
            if (searchBarController != null) {
                searchBarController.cancelClicked();
            }
        }
    }

    private static class SearchClearListener implements View.OnClickListener {
        private WeakReference<SearchBarController> searchBarControllerRef;

        public SearchClearListener (SearchBarController searchBarController) {
            searchBarControllerRef = new WeakReference<SearchBarController>(searchBarController);
        }

        @Override
        public void onClick(View v) {
            SearchBarController searchBarController = searchBarControllerRef.get();
            if (searchBarController != null) {
                searchBarController.clearClicked();
            }
        }
    }

    /**
     * Set as an Animation's listener; when the animation ends it focuses the field and shows the
     * keyboard, as long as the controller is still reachable. Start and repeat events do nothing.
     */
    public static class PickerDelayedKeyboardDisplay implements Animation.AnimationListener {
        private WeakReference<SearchBarController> searchBarControllerRef;

        public PickerDelayedKeyboardDisplay (SearchBarController searchBarController) {
            searchBarControllerRef = new WeakReference<SearchBarController>(searchBarController);
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            SearchBarController searchBarController = searchBarControllerRef.get();
            if (searchBarController != null) {
                searchBarController.showSearchKeyboard();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
