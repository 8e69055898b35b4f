package com.melmetro.app.view.SKRecyclerView;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * This RecyclerView has a simplified fling mechanism designed specifically for use by BrandedLookbook tiles.  It only allows fling one item
 * at a time.  We set the distance of the fling by manually setting our target position.  Because we don't allow free scroll, we also always center on the item matching our target position.
 */
public class BrandedLookbookRecyclerView extends SKRecyclerView{
    private boolean allowIdleCenter;
    private int position = 0;
    private final int FLING_VELOCITY_X_THRESHOLD = 300;

    public BrandedLookbookRecyclerView(Context context) {
        super(context);
        setupFling();
    }

    public BrandedLookbookRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFling();
    }

    public BrandedLookbookRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFling();
    }

    /**
     * Centers on the first visible item when a drag ends without a fling.
     */
    private void setupFling(){
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                final int SCROLL_STATE_IDLE = 0;
                final int SCROLL_STATE_DRAGGING = 1;
                final int SCROLL_STATE_SETTLING = 2;
                switch(newState){
                    case SCROLL_STATE_DRAGGING:
                        allowIdleCenter = true;
                        break;
                    case SCROLL_STATE_SETTLING:
                        allowIdleCenter = false;
                        break;
                    case SCROLL_STATE_IDLE:
                        int adapterPosition = findFirstVisibleItemPosition();
                        if (allowIdleCenter && adapterPosition > -1){
                            position = adapterPosition;
                            smoothScrollToPosition(adapterPosition);
                        }
                        allowIdleCenter = false;
                        break;
                }
            }
        });
    }

    @Override
    public boolean fling(int velocityX, int velocityY){
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        // if we don't fling fast enough, just center on the currently listed item
        if (Math.abs(velocityX) >= FLING_VELOCITY_X_THRESHOLD){
            if (velocityX > 0){
                if (lm.findViewByPosition(position + 1) != null){
                    position++;
                }
            } else {
                if (lm.findViewByPosition(position - 1) != null){
                    position--;
                }
            }
        }

        smoothScrollToPosition(position);
        return true;
    }




}
