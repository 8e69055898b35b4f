/*
 * Runs a bottom strip of up to three recent-book tiles and a dots control. It fills the tiles from
 * the user's books, with covers from the cache or fetched, and fades the strip in and out with
 * alpha animations. It also auto-fades the strip after a delay and flies a heart view along a
 * Bezier curve to the chosen tile. Clicks pass through static listeners holding weak references
 * into handleBookClick and handleDotsClick, which report to the callback. Shared state is the
 * bookButtonsEnabled gate, the selected and pending tile indexes, and the running fade animations.
 * The usual order is startFaveToBookAnimation, heart end with selectBook and a scheduled fade-out,
 * then the fade end calling containerHidden.
 */
package com.melmetro.app.offers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.animation.BezierCurveAnimation;
import com.melmetro.app.books.UserBooksDataSource;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BottomBookContainerController implements IImageCallback {
    
    /**
     * Tile view ids in list order; its length also caps how many recent books are requested.
     */
    private final static int[] ids = new int[] {R.id.book_1, R.id.book_2, R.id.book_3};
    
    private final static int FADE_DURATION = 500;
    /**
     * Milliseconds the strip stays up before the scheduled fade-out runs.
     */
    private final static int DELAY = 2000;
    /**
     * Layout sizes in dp; every use multiplies them by the display density.
     */
    private final static int BOOK_CONTAINER_WIDTH = 320;
    private final static int BOOK_CONTAINER_HEIGHT = 130;
    private final static int BOOK_WIDTH = 65;
    private final static int FIRST_BOOK_OFFSET_X = 13;
    private final static int FIRST_BOOK_OFFSET_Y = 20;
    private final static int HEART_MIDDLE_OFFSET = 10;
    
    private WeakReference<IBookContainerControllerCallback> bookContainerControllerCallbackRef;
    
    /**
     * The pending auto-fade task, kept so later calls can remove it from the handler.
     */
    private Runnable scheduledFadeOut;
    
    /**
     * Index of the tile the heart last flew to; -1 means none. It is set when the heart animation
     * starts.
     */
    private int currentSelectedBookIndex = -1;
    /**
     * Tile clicked but not yet animated to; -1 means no click is pending, which makes
     * startFaveToBookAnimation target tile 0 and fade the strip in.
     */
    private int nextBookIndex = -1;
    
    /**
     * Gate for book and dots clicks; cleared during fades and selections and set again by fade
     * ends and selectBook.
     */
    private boolean bookButtonsEnabled = true;
    
    private View bookContainer;
    private View animatingHeart;
    
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    
    private Handler handler;
    private UserBooksDataSource userBooksDataSource;
    private ImageManager imageManager;
    private ButtonDrawableFactory buttonFactory;
    
    public BottomBookContainerController(Handler handler,
            UserBooksDataSource userBooksDataSource, ImageManager imageManager,
            ButtonDrawableFactory buttonFactory, View bookContainer, View animatingHeart,
            IBookContainerControllerCallback bookContainerControllerCallback) {
        this.handler = handler;
        this.userBooksDataSource = userBooksDataSource;
        this.imageManager = imageManager;
        this.buttonFactory = buttonFactory;
        this.bookContainer = bookContainer;
        this.animatingHeart = animatingHeart;
        this.bookContainerControllerCallbackRef = 
                new WeakReference<IBookContainerControllerCallback>(bookContainerControllerCallback);
    }
    
    /**
     * Cancels fetches and the pending fade, then drops the views; methods that check bookContainer
     * for null then do nothing.
     */
    public void destroy() {
        this.imageManager.cancel(this);
        this.handler.removeCallbacks(scheduledFadeOut);
        this.bookContainer = null;
        this.animatingHeart = null;
        this.bookContainerControllerCallbackRef = null;
        this.fadeInAnimation = null;
        this.fadeOutAnimation = null;
    }
    
    /**
     * Cancels earlier fetches first so covers for an older book list cannot land on the wrong
     * tiles. Tiles past the list length are hidden with their listener removed; e.g. with two
     * books, book_3 is gone. A null list leaves tiles as they were, but the dots listener is still
     * set. Cache misses are fetched, and receivedResponse later maps the URL back to its tile.
     */
    public void configureBookTiles() {
        
        if (bookContainer != null) {
            
            imageManager.cancel(this);
            
            ArrayList<SKAPI.Book> books = userBooksDataSource.getMyMostRecentBooks(ids.length);
            if (books != null) {
                int i = 0;
                for (i = 0; i < ids.length; i++) {
                    View parent = bookContainer.findViewById(ids[i]);
                    if (i >= books.size()) {
                        parent.setVisibility(View.GONE);
                        parent.setOnClickListener(null);
                    } else {
                        SKAPI.Book book = books.get(i);
                        
                        parent.setVisibility(View.VISIBLE);
                        parent.setOnClickListener(new BookClickListener(this, i, book));
                        
                        TextView textView = (TextView) parent.findViewById(R.id.book_title);
                        textView.setText(book.title);
                        parent.findViewById(R.id.book_selected).setVisibility(View.GONE);
                        
                        // load from server if not in cache
                        Bitmap coverImage = imageManager.findBitmapInCache(book.mainImageUrl);
                        if (coverImage == null) {
                            imageManager.fetch(book.mainImageUrl, this);
                        } else {
                            Drawable bookCover = buttonFactory.createButtonDrawable(coverImage);
                            ((ImageView)parent.findViewById(R.id.book_cover)).setImageDrawable(bookCover);
                        }
                    }
                }
            }
            
            View dots = bookContainer.findViewById(R.id.dots);
            dots.setOnClickListener(new DotsClickListener(this));
        }
    }
    
    /**
     * Heart target inside the container in pixels, or null once the container is gone. All tiles
     * are measured with tile 0's layout size. Example at density 2 with a 130 px wide tile and
     * index 1: x = 13*2*2 + 65 - 20 + 65*2*1 = 227. For y, only the tile height matters: 20*2 +
     * height/2 - 20.
     */
    public int [] getBookHeartRelativePoint(int bookTileIndex) {
        int[] point = null;
        if (bookContainer != null) {
            View tile = bookContainer.findViewById(ids[0]);
            point = new int[2];
            float scale = tile.getResources().getDisplayMetrics().density;
            point[0] = (int)(FIRST_BOOK_OFFSET_X * scale * (bookTileIndex + 1) + tile.getLayoutParams().width / 2 -
                    HEART_MIDDLE_OFFSET * scale + BOOK_WIDTH * scale * bookTileIndex);
            point[1] = (int)(FIRST_BOOK_OFFSET_Y * scale + tile.getLayoutParams().height / 2 -
                    HEART_MIDDLE_OFFSET * scale);
        }
        return point;
    }

    /**
     * An index out of range returns before anything changes, including the gate; otherwise it
     * shows the selected mark, hides the spinner and enables clicks, even when the container is
     * gone.
     */
    public void selectBook(int bookIndex) {
        if (bookIndex < 0 || bookIndex >= ids.length)
            return;
        
        if (bookContainer != null) {
            View parent = bookContainer.findViewById(ids[bookIndex]);
            
            parent.findViewById(R.id.book_selected).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.progress).setVisibility(View.GONE);
        }
        bookButtonsEnabled = true;
    }
    
    private void hideSelectedViews() {
        if (bookContainer != null) {
            for (int i = 0; i < ids.length; i++) {
                View parent = bookContainer.findViewById(ids[i]);
                parent.findViewById(R.id.book_selected).setVisibility(View.GONE);
                parent.findViewById(R.id.progress).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Acts only while the strip is visible. It stops the heart, cancels the auto-fade, clears
     * marks and hides the strip at once without a fade, then runs the same hidden handling as a
     * fade end.
     */
    public void hideContainer() {
        if (animatingHeart != null && bookContainer != null && 
                bookContainer.getVisibility() == View.VISIBLE) {
            animatingHeart.clearAnimation();
            animatingHeart.setVisibility(View.GONE);
            
            resetContainer();
            bookContainer.setVisibility(View.GONE);
            containerHidden();
        }
    }

    public void resetContainer() {
        handler.removeCallbacks(scheduledFadeOut);
        hideSelectedViews();
    }

    /**
     * Re-reads the recent books and finds the tile whose cover URL equals requestId, using the
     * first match. A URL no longer among those books is dropped. Any non-null data is cast to
     * Bitmap.
     */
    public void receivedResponse(String requestId, DataResponse dataResponse) {
        if (dataResponse.responseData != null && bookContainer != null) {
            
            ArrayList<SKAPI.Book> books = userBooksDataSource.getMyMostRecentBooks(ids.length);
            
            if (books != null) {
                int position = -1;
                
                for (int i = 0; i < books.size(); i++) {
                    SKAPI.Book book = books.get(i);
                    if (requestId.equals(book.mainImageUrl)) {
                        position = i;
                        break;
                    }
                }
                
                if (position >= 0) {
                    View tile = bookContainer.findViewById(ids[position]);
                    Drawable bookCover = buttonFactory.createButtonDrawable((Bitmap) dataResponse.responseData);
                    ((ImageView) tile.findViewById(R.id.book_cover)).setImageDrawable(bookCover);
                }
            }
        }
    }
    
    /**
     * Does nothing while a fade-in is already running. A running fade-out is cancelled and its
     * field nulled; since handleFadeEnd compares by identity, that animation's end no longer runs
     * the hide branch.
     */
    public void fadeInBookContainer() {
        if (fadeInAnimation == null) {
            // freeze all clicks while the container animates
            bookButtonsEnabled = false;
            if (bookContainer != null) {
                if (fadeOutAnimation != null) {
                    fadeOutAnimation.cancel();
                    fadeOutAnimation = null;
                }
                bookContainer.setVisibility(View.VISIBLE);
                fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
                fadeInAnimation.setDuration(BottomBookContainerController.FADE_DURATION);
                fadeInAnimation.setAnimationListener(new FadeAnimationListener(BottomBookContainerController.this));
                bookContainer.startAnimation(fadeInAnimation); 
            }
        }
    }
    /**
     * The strip is set visible so the fade can be seen; it becomes GONE only in handleFadeEnd. The
     * scheduled task reference is cleared because this call is what that task runs.
     */
    public void fadeOutBookContainer() {
        if (fadeOutAnimation == null) {
            // freeze all clicks while the container animates
            bookButtonsEnabled = false;
            if (bookContainer != null) {
                if (fadeInAnimation != null) {
                    fadeInAnimation.cancel();
                    fadeInAnimation = null;
                }
                bookContainer.setVisibility(View.VISIBLE);
                fadeOutAnimation = new AlphaAnimation(1.0F, 0.0F);
                fadeOutAnimation.setDuration(FADE_DURATION);
                fadeOutAnimation.setAnimationListener(new FadeAnimationListener(BottomBookContainerController.this));
                bookContainer.startAnimation(fadeOutAnimation);
            }
            scheduledFadeOut = null;
        }
    }
    
    //Schedule the bookContainer to fade out
    public void scheduleFadeOutBookContainer() {
        if (bookContainer != null && bookContainer.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(scheduledFadeOut);
            scheduledFadeOut = new FadeOutRunnable(BottomBookContainerController.this);
            handler.postDelayed(scheduledFadeOut, DELAY);
        }
    }

    /**
     * Matches the finished animation to the current fields by identity. A fade-in end just enables
     * clicks; a fade-out end hides the strip, clears marks and selection, then enables clicks.
     */
    private void handleFadeEnd(Animation animation) {
        if (animation == fadeInAnimation) {
            bookButtonsEnabled = true;
            fadeInAnimation = null;
        } else if (animation == fadeOutAnimation) {
            if (bookContainer != null) {
                bookContainer.setVisibility(View.GONE);
            }
            
            hideSelectedViews();
            containerHidden();
            
            bookButtonsEnabled = true;
            fadeOutAnimation = null;
        }
    }
    
    /**
     * Holds the controller weakly so a posted fade-out does not keep it alive.
     */
    private static class FadeOutRunnable implements Runnable {

        private WeakReference<BottomBookContainerController> controllerRef;
        
        public FadeOutRunnable(BottomBookContainerController controller) {
            this.controllerRef = new WeakReference<BottomBookContainerController>(controller);
        }
        
        public void run() {
            if (controllerRef.get() != null) {
                controllerRef.get().fadeOutBookContainer();
            }
        }
    }
    
    private static class FadeAnimationListener implements Animation.AnimationListener {

        private WeakReference<BottomBookContainerController> controllerRef;
        
        public FadeAnimationListener(BottomBookContainerController controller) {
            this.controllerRef = new WeakReference<BottomBookContainerController>(controller);
        }
        
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            if (controllerRef.get() != null) {
                controllerRef.get().handleFadeEnd(animation);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }
    };
    
    /**
     * Runs only while clicks are enabled and the strip is visible or already released. For a new
     * tile, it records the pending index, cancels the auto-fade and marks, tells the callback, and
     * shows the tile's spinner. Clicks stay disabled until selectBook runs after the heart
     * animation.
     */
    private void handleBookClick(int position, SKAPI.Book book, View v) {
        if ((bookContainer == null || bookContainer.getVisibility() == View.VISIBLE) && bookButtonsEnabled) {
            // Disable book buttons until the selection completes
            bookButtonsEnabled = false;
            
            if (currentSelectedBookIndex != position) {
                // Do we want a different book?
                nextBookIndex = position;
                resetContainer();
                
                if (bookContainerControllerCallbackRef.get() != null) {
                    bookContainerControllerCallbackRef.get().bookClicked(position, book);
                }
                
                if (v != null) {
                    v.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    private static class BookClickListener implements View.OnClickListener {

        private WeakReference<BottomBookContainerController> controllerRef;
        private int position;
        private SKAPI.Book book;
        
        public BookClickListener(BottomBookContainerController controller, int position, SKAPI.Book book) {
            this.controllerRef = new WeakReference<BottomBookContainerController>(controller);
            this.position = position;
            this.book = book;
        }
        
        public void onClick(View v) {
            if (controllerRef.get() != null) {
                controllerRef.get().handleBookClick(position, book, v);
            }
        }
        
    }

    private static class DotsClickListener implements View.OnClickListener {

        private WeakReference<BottomBookContainerController> controllerRef;
        
        public DotsClickListener(BottomBookContainerController controller) {
            this.controllerRef = new WeakReference<BottomBookContainerController>(controller);
        }
        
        public void onClick(View v) {
            if (controllerRef.get() != null) {
                controllerRef.get().handleDotsClick();
            }
        }
        
    }

    /**
     * Clears the selection before containerHidden, so hiding through the dots never rebuilds the
     * tiles; the strip is hidden at once without a fade.
     */
    private void handleDotsClick() {
        if ((bookContainer == null || bookContainer.getVisibility() == View.VISIBLE) && bookButtonsEnabled) {
            bookButtonsEnabled = false;
            currentSelectedBookIndex = -1;
            handler.removeCallbacks(scheduledFadeOut);
            if (bookContainer != null) {
                bookContainer.setVisibility(View.GONE);
            }
            containerHidden();
            
            if (bookContainerControllerCallbackRef.get() != null) {
                bookContainerControllerCallbackRef.get().dotsClicked();
            }
        }
    }
    
    public static interface IBookContainerControllerCallback {
        void bookClicked(int position, SKAPI.Book book);

        void dotsClicked();
        
        void handleHeartAnimationEnd();
    }
    
    /**
     * Rebuilds the tiles only when the last selected tile was past the first; index 0 or none
     * skips the rebuild. The selection is always reset afterwards.
     */
    public void containerHidden() {
        if (currentSelectedBookIndex > 0) {
            configureBookTiles();
        }
        currentSelectedBookIndex = -1;
    }
    
    /**
     * With no pending click, the heart flies to tile 0 while the tiles are rebuilt and the strip
     * fades in. Otherwise it flies to the clicked tile and the pending index is cleared.
     */
    public void startFaveToBookAnimation() {
        if (nextBookIndex == -1) {
            startAnimatingHeartToBook(0);
            configureBookTiles();
            fadeInBookContainer();
        } else {
            startAnimatingHeartToBook(nextBookIndex);
            nextBookIndex = -1;
        }
    }
    
    /**
     * Target and start points are turned into screen pixels, taking the container as centred
     * horizontally at the bottom of the screen. E.g. at density 2 on a 720x1280 screen, (720 -
     * 640)/2 = 40 is added to x and 1280 - 260 = 1020 to y.
     */
    private void startAnimatingHeartToBook(int bookPosition) {
        
        final int pixelsToShiftUp = 40;
        float scale = animatingHeart.getResources().getDisplayMetrics().density;
        
        animatingHeart.setVisibility(View.VISIBLE);
        
        // The animation ends where the book is
        int[] end = getBookHeartRelativePoint(bookPosition);
        end[0] = (int)(end[0] + ((animatingHeart.getResources().getDisplayMetrics().widthPixels - 
                BOOK_CONTAINER_WIDTH * scale) / 2.0f));
        end[1] = (int)(end[1] + (animatingHeart.getResources().getDisplayMetrics().heightPixels - 
                BOOK_CONTAINER_HEIGHT * scale));
        
        // The animation starts at the heart, or at the previously selected book
        int[] heartLocation;
        int[] start = null;
        float cpX;
        float cpY;
        // With nothing selected, the heart starts where it is, and the control point is a quarter
        // of the distance, computed in integer division with x negated. Otherwise it starts at the
        // previously selected tile, with the control point half the horizontal gap and 40 dp
        // upward.
        if (currentSelectedBookIndex < 0) {
            heartLocation = new int[2];
            animatingHeart.getLocationOnScreen(heartLocation);
            start = heartLocation;
            cpX = -(start[0] - end[0]) / 4;
            cpY = (start[1] - end[1]) / 4;
        } else {
            heartLocation = new int[2];
            animatingHeart.getLocationOnScreen(heartLocation);
            start = getBookHeartRelativePoint(currentSelectedBookIndex);
            start[0] = (int)(start[0] + ((animatingHeart.getResources().getDisplayMetrics().widthPixels - 
                    BOOK_CONTAINER_WIDTH * scale) / 2.0f));
            start[1] = (int)(start[1] + (animatingHeart.getResources().getDisplayMetrics().heightPixels - 
                    BOOK_CONTAINER_HEIGHT * scale));
            cpX = (end[0] - start[0]) / 2;
            cpY = -pixelsToShiftUp * scale;
        }
        // Updated before the animation runs so handleHeartAnimationEnd selects the new tile.
        currentSelectedBookIndex = bookPosition;
        // Every point passed is relative to the heart's current screen location.
        BezierCurveAnimation animatingBookFave = new BezierCurveAnimation(
                0, start[0] - heartLocation[0],
                0, end[0] - heartLocation[0],
                0, start[1] - heartLocation[1],
                0, end[1] - heartLocation[1],
                cpX, cpY);
        
        animatingBookFave.setDuration(FADE_DURATION);
        animatingBookFave.setInterpolator(new AccelerateInterpolator());
        animatingBookFave.setAnimationListener(new AnimatingHeartAnimationListener(BottomBookContainerController.this));
        animatingHeart.startAnimation(animatingBookFave);
    }
    
    /**
     * Tells the callback, hides the heart, schedules the auto fade-out, then marks the tile and
     * enables clicks again through selectBook.
     */
    private void handleHeartAnimationEnd() {
        if (bookContainerControllerCallbackRef.get() != null) {
            bookContainerControllerCallbackRef.get().handleHeartAnimationEnd();
        }
        animatingHeart.setVisibility(View.INVISIBLE);
        scheduleFadeOutBookContainer();
        selectBook(currentSelectedBookIndex);
    }
    
    private static class AnimatingHeartAnimationListener implements Animation.AnimationListener{
        private WeakReference<BottomBookContainerController> ref;
        
        public AnimatingHeartAnimationListener(BottomBookContainerController controller) {
            this.ref = new WeakReference<BottomBookContainerController>(controller);
        }

        public void onAnimationEnd(Animation animation) {
            if (ref.get() != null) {
                ref.get().handleHeartAnimationEnd();
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };
    

}
