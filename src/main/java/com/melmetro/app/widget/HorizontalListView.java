package com.melmetro.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.melmetro.app.logging.IUserEventListView;
import com.melmetro.app.view.ISKListViewModule;

import java.util.ArrayList;

/**
 * An adapter view that lays its items out in one row of equal-width elements and scrolls them
 * sideways. When it centers, it settles with one element in the middle: that element is the
 * current, "active" one, and the active listener and modules hear when it changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> implements IUserEventListView {

    public static final int SCROLL_STATE_IDLE = 1;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 2;
    public static final int SCROLL_STATE_FLING = 3;

    /**
     * Told when an element becomes the current one and when it stops being it.
     */
    public interface IActiveHorizontalViewListener {
        void viewBecameActive(int position, View v);

        void viewResignedActive(int position, View v);
    }

    private ListAdapter adapter;
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            clampOffset();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            recycleAllViews();
            requestLayout();
        }
    };
    private final SparseArray<ArrayList<View>> scrap = new SparseArray<>();
    private final ArrayList<ISKListViewModule> modules = new ArrayList<>();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private OnHorizontalScrollListener scrollListener;
    private IActiveHorizontalViewListener activeListener;
    private int elementWidth;
    private boolean shouldCenter;
    private int offset;
    private int firstPosition;
    private int currentPosition = -1;
    private int scrollState = SCROLL_STATE_IDLE;
    private float downX;
    private boolean dragging;
    private boolean activeMarkingDisabled;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                offset += (int) dx;
                clampOffset();
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int target = positionNear(offset - (int) (vx / 4));
                setScrollState(SCROLL_STATE_FLING);
                scroller.startScroll(offset, 0, target * width() - offset, 0);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setOnScrollListener(OnHorizontalScrollListener listener) {
        scrollListener = listener;
    }

    public void setActiveHorizontalViewListener(IActiveHorizontalViewListener listener) {
        activeListener = listener;
    }

    public void setElementWidths(int width) {
        elementWidth = width;
        requestLayout();
    }

    public void setShouldCenter(boolean center) {
        shouldCenter = center;
        requestLayout();
    }

    public void setStartPosition(int position) {
        offset = Math.max(0, position) * width();
        currentPosition = -1;
        requestLayout();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void addModule(ISKListViewModule module) {
        module.onAttach(this);
        modules.add(module);
    }

    /**
     * Takes every item view off the row and forgets the recycled ones, so no view stays bound.
     */
    public void recycleAllViews() {
        for (int i = 0; i < getChildCount(); i++) {
            for (ISKListViewModule module : modules) {
                module.onMovedToScrapHeap(this, getChildAt(i));
            }
        }
        removeAllViewsInLayout();
        scrap.clear();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        recycleAllViews();
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        clampOffset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAtDataIndex(currentPosition);
    }

    @Override
    public void setSelection(int position) {
        setStartPosition(position);
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    private int width() {
        return elementWidth > 0 ? elementWidth : Math.max(1, getWidth());
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private int leading() {
        return shouldCenter ? (getWidth() - width()) / 2 : 0;
    }

    private int positionNear(int pixelOffset) {
        int position = Math.round(pixelOffset / (float) width());
        return Math.max(0, Math.min(count() - 1, position));
    }

    private void clampOffset() {
        offset = Math.max(0, Math.min(offset, Math.max(0, count() - 1) * width()));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int type = adapter == null ? 0 : adapter.getItemViewType(firstPosition + i);
            if (type < 0) {
                continue;
            }
            ArrayList<View> views = scrap.get(type);
            if (views == null) {
                views = new ArrayList<>();
                scrap.put(type, views);
            }
            views.add(child);
        }
        removeAllViewsInLayout();
        int total = count();
        if (total == 0) {
            return;
        }
        int w = width();
        int height = bottom - top;
        firstPosition = Math.max(0, (offset - leading()) / w);
        for (int position = firstPosition; position < total; position++) {
            int x = leading() + position * w - offset;
            if (x >= getWidth()) {
                break;
            }
            int type = adapter.getItemViewType(position);
            ArrayList<View> views = type < 0 ? null : scrap.get(type);
            View convertView = views == null || views.isEmpty() ? null : views.remove(views.size() - 1);
            View child = adapter.getView(position, convertView, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(w, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + w, height);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(this, firstPosition, getChildCount(), total);
        }
        for (ISKListViewModule module : modules) {
            module.onScroll(this, firstPosition, getChildCount(), total);
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            markActive(positionNear(offset));
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            clampOffset();
            requestLayout();
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_FLING) {
            setScrollState(SCROLL_STATE_IDLE);
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            // A drag without a fling settles on the nearest element.
            setScrollState(SCROLL_STATE_FLING);
            scroller.startScroll(offset, 0, positionNear(offset) * width() - offset, 0);
            postInvalidateOnAnimation();
        }
        return handled || super.onTouchEvent(event);
    }

    private void setScrollState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(this, state);
        }
        for (ISKListViewModule module : modules) {
            module.onScrollStateChanged(this, state);
        }
    }

    private void markActive(int position) {
        if (activeMarkingDisabled || position == currentPosition) {
            return;
        }
        int previous = currentPosition;
        currentPosition = position;
        View previousView = getChildAtDataIndex(previous);
        if (previous >= 0) {
            if (activeListener != null) {
                activeListener.viewResignedActive(previous, previousView);
            }
            for (ISKListViewModule module : modules) {
                module.onItemInactive(this, previousView, previous);
            }
        }
        View view = getChildAtDataIndex(position);
        if (activeListener != null) {
            activeListener.viewBecameActive(position, view);
        }
        for (ISKListViewModule module : modules) {
            module.onItemActive(this, view, position);
        }
    }

    @Override
    public int getDirection() {
        return HORIZONTAL;
    }

    @Override
    public Integer getDisplayPositionWithinParent() {
        return null;
    }

    @Override
    public View getChildAtDataIndex(int dataIndex) {
        return getChildAt(dataIndex - firstPosition);
    }

    @Override
    public boolean isIndexActive(int dataIndex) {
        return dataIndex == currentPosition;
    }

    @Override
    public void setDisableActiveViewMarking(boolean disableActiveViewMarking) {
        activeMarkingDisabled = disableActiveViewMarking;
    }

    @Override
    public void resetActiveViewMarking() {
        currentPosition = -1;
        requestLayout();
    }
}
