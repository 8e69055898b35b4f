/*
 * Shows one indicator image per page in a row, with the current page drawn in the active image.
 * init inflates the layout and reads the active, inactive and background drawables from XML
 * attributes. setIndicatorCounts then rebuilds the whole row from those drawables each time it is
 * called.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melmetro.app.R;

public class FirstUsePageIndicator extends RelativeLayout {

    public static final int PAGE_INDICATOR_VERTICAL_MARGIN = 5;

    private LinearLayout indicatorLayout;
    /**
     * Resource ids read once in init, with the stock circle drawables as defaults when the
     * attributes are not set.
     */
    int activeDrawable;
    int inactiveDrawable;

    public FirstUsePageIndicator(Context context) {
        this(context, null);
    }

    public FirstUsePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstUsePageIndicator(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates with this view as the attached parent, so findViewById below can locate the
        // inner LinearLayout.
        LayoutInflater
                .from(context)
                .inflate(R.layout.first_use_page_indicator, this, true);

        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FirstUsePageIndicator);

        // attribute indices: 0 active drawable, 1 inactive drawable, 2 background
        activeDrawable = a.getResourceId(0,
                R.drawable.first_use_nav_circle_active);
        inactiveDrawable = a.getResourceId(1,
                R.drawable.first_use_nav_circle_inactive);

        int backgroundDrawable = a.getResourceId(2, 0);
        // A background is applied only when the attribute is set, because 0 is the default meaning
        // none.
        if (0 != backgroundDrawable) {
            indicatorLayout.setBackgroundResource(backgroundDrawable);
        }
        
        a.recycle();
        
    }

    public void setIndicatorCounts(int currentPageIndex, int numPages) {

        // Clears the old bulbs, so repeated calls do not stack them up. A numPages of zero or less
        // leaves the row empty.
        indicatorLayout.removeAllViews();

        for (int x = 0; x < numPages; x++) {

            ImageView indicatorBulb = new ImageView(getContext());

            LayoutParams indicatorBulbParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            indicatorBulb.setPadding(scalePixels(PAGE_INDICATOR_VERTICAL_MARGIN), 0, scalePixels(PAGE_INDICATOR_VERTICAL_MARGIN),
                    0);

            indicatorBulb.setLayoutParams(indicatorBulbParams);
            // The tag stores the page index of each bulb.
            indicatorBulb.setTag(x);

            // A currentPageIndex outside 0 to numPages-1 leaves every bulb inactive.
            if (x == currentPageIndex) {
                indicatorBulb.setImageResource(activeDrawable);
            }
            else {
                indicatorBulb.setImageResource(inactiveDrawable);
            }

            indicatorLayout.addView(indicatorBulb);
        }
    }

    /**
     * Converts dp to px by the display density and truncates. For example, 5 dp at density 1.5
     * gives 7 px, and the padding is applied on the left and right only.
     */
    private int scalePixels(int pixels) {
        Resources r = getContext().getResources();
        return (int) (pixels * r.getDisplayMetrics().density);
    }
}
