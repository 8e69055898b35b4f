package com.melmetro.app.view.recyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link SKRecyclerView} implementation tailored specifically for the purposes of Branded Lookbook.
 */
public class BrandedLookbookRecyclerView extends SKRecyclerView {

  public int currentPosition;
  public boolean dragging;
  /**
   * Minimum horizontal fling speed, in pixels per second, that moves to a neighbouring page.
   */
  public final int flingThreshold = 300;

  @Override
  public boolean fling(int velocityX, int velocityY) {
    // Assumes a LinearLayoutManager. Any other manager type fails this cast.
    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();

    //cases handled here: velocityX is to the negative or positive x direction and above a threshold
    if (Math.abs(velocityX) >= flingThreshold) {
      if (velocityX > 0) {
        // Moves only to a neighbour that is already laid out. Otherwise currentPosition is kept.
        if (linearLayoutManager.findViewByPosition(currentPosition + 1) != null) {
          currentPosition++;
        }
      } else {
        if (linearLayoutManager.findViewByPosition(currentPosition - 1) != null) {
          currentPosition--;
        }
      }
    }
    // Always settles on currentPosition and returns true, so the default fling never runs. A slow
    // fling snaps back to the current page.
    smoothScrollToPosition(currentPosition);
    return true;
  }

  /**
   * Each constructor calls this once. Calling it again adds a second listener.
   */
  public final void installScrollListener() {
    addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
          case RecyclerView.SCROLL_STATE_IDLE:
            // A drag that ends without a fling stops on another item; the next fling moves from it.
            if (dragging && findFirstVisibleItemPosition() > -1) {
              currentPosition = findFirstVisibleItemPosition();
            }
            dragging = false;
            break;

          case RecyclerView.SCROLL_STATE_DRAGGING:
            dragging = true;
            break;

          case RecyclerView.SCROLL_STATE_SETTLING:
            dragging = false;
            break;
        }
      }
    });
  }
  //constructors below

  public BrandedLookbookRecyclerView(Context context) {
    super(context);
    currentPosition = 0;
    installScrollListener();
  }

  public BrandedLookbookRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    currentPosition = 0;
    installScrollListener();
  }

  public BrandedLookbookRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    currentPosition = 0;
    installScrollListener();
  }
}
