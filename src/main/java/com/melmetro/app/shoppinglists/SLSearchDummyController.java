/*
 * Slides a search bar out of view when the user scrolls down a SKRecyclerView and back into view
 * when scrolling up or reaching the top. The constructor registers the controller as a module of
 * the recycler view, and its onScrolled callback compares the first visible position with the one
 * from the previous call. showSearchBar and hideSearchBar share the isSearchBarVisible flag, so
 * each starts an animation only on a real change of state, and destroy cancels whichever animation
 * was started last.
 */
package com.melmetro.app.shoppinglists;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

public class SLSearchDummyController implements ISKRecyclerViewModule {

    public static final int HEADER_HEIGHT_DP = 51;
    private static final int ANIMATION_DURATION = 300;

    // the search bar view that is shown and hidden while scrolling
    private View searchBarDummy;

    // animation currently used for showing or hiding the search bar
    private TranslateAnimation searchBarAnimator;

    /**
     * Position seen on the last onScrolled call; it starts at 0, so the first scroll hides the bar
     * only if it lands past the first item.
     */
    private int previousFirstVisibleItem;

    private boolean isSearchBarVisible = true;

    public SLSearchDummyController(SKRecyclerView recyclerView, View searchBarDummy) {
        this.searchBarDummy = searchBarDummy;
        recyclerView.addModule(this);
    }

    public void destroy() {
        // stop any running search bar animation
        if (searchBarAnimator != null) {
            searchBarAnimator.cancel();
        }

    }

    /**
     * Slide the search box down from its immediate hiding position
     */
    private void showSearchBar() {
        if (!isSearchBarVisible) {
            // The flag is set before the animation starts, so scroll events during the 300 ms
            // slide do not restart it.
            isSearchBarVisible = true;
            // Starts the bar one bar-height above its layout position (e.g. -120 px for a 120 px
            // bar) and ends it at that position.
            searchBarAnimator = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.ABSOLUTE, -searchBarDummy.getHeight(), Animation.ABSOLUTE, 0.0f);
            searchBarAnimator.setDuration(ANIMATION_DURATION);
            searchBarAnimator.setFillAfter(true);
            searchBarDummy.setVisibility(View.VISIBLE);
            searchBarDummy.startAnimation(searchBarAnimator);

        }
    }

    /**
     * Slide the search box up to hide it
     */
    private void hideSearchBar() {
        if (isSearchBarVisible) {
            isSearchBarVisible = false;
            searchBarAnimator = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -searchBarDummy.getHeight());

            searchBarAnimator.setDuration(ANIMATION_DURATION);
            searchBarAnimator.setFillAfter(true);
            searchBarAnimator.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE frees the bar's layout space once the slide ends; clearing the
                    // animation drops the fill-after offset, so a later show starts from the
                    // layout position.
                    searchBarDummy.setVisibility(View.GONE);
                    searchBarDummy.clearAnimation();
                }
            });
            searchBarDummy.startAnimation(searchBarAnimator);
        }
    }

    @Override
    public void onAttach(SKRecyclerView recyclerView) {

    }

    @Override
    public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {
        int currentFirstVisibleItem = recyclerView.findFirstVisibleItemPosition();

        // Moving toward the top, or reaching item 0, shows the bar: previous 4 and current 3 shows
        // it, previous 3 and current 6 hides it, and equal positions leave it unchanged.
        if (currentFirstVisibleItem < previousFirstVisibleItem || currentFirstVisibleItem == 0) {

            // user is scrolling up
            showSearchBar();

        } else if (currentFirstVisibleItem > previousFirstVisibleItem) {
            if (currentFirstVisibleItem > 0) {
                // down
                hideSearchBar();
            }
        }
        // Stored on every call, even when nothing changed, so the next comparison uses the latest
        // position.
        previousFirstVisibleItem = currentFirstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {

    }

    @Override
    public void onItemActive(SKRecyclerView recyclerView, View view, int position) {

    }

    @Override
    public void onItemInactive(SKRecyclerView recyclerView, View view, int position) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

    }
}
