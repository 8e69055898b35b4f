/*
 * Draws a row of dots, right-aligned inside a RelativeLayout, marking which page is selected. show
 * rebuilds the row from scratch, tagging the container with LAYOUT_TAG and each dot with its
 * Integer index. selectPage later finds dots by those tags and swaps the active and inactive
 * drawables. The setters return the instance for chaining and take effect on the next show or
 * selectPage call.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melmetro.app.R;

public class PageIndicator {
    public static final String LAYOUT_TAG = "INDICATOR_LAYOUT_TAG";
    public static final int DEFAULT_MARGIN = 5;

    /**
     * Index of the dot currently drawn as active. createIndicatorLayout sets it, and selectPage
     * updates it only when it finds both dots.
     */
    public int selectedPage;

    public Context context;
    public RelativeLayout parentLayout;
    public float density;

    public int activeDrawable;
    public int inactiveDrawable;
    public int margin;

    public PageIndicator(Context context) {
        this.context = context;

        this.density = context.getResources().getDisplayMetrics().density;

        activeDrawable = R.drawable.page_indicator_active;
        inactiveDrawable = R.drawable.page_indicator_inactive;
        margin = DEFAULT_MARGIN;
    }

    public void show(RelativeLayout parent, int count, int selectedPosition) {

        // Removing any earlier row first keeps a single indicator per parent, so repeated calls
        // neither stack rows nor duplicate dot tags.
        removeIndicator(parent);

        this.parentLayout = parent;

        LinearLayout pageIndicator = createIndicatorLayout(count, selectedPosition, activeDrawable, inactiveDrawable);

        RelativeLayout.LayoutParams params;
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = dpToPx(margin);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        pageIndicator.setLayoutParams(params);
        parent.addView(pageIndicator);
    }

    public final LinearLayout createIndicatorLayout(int count, int selectedPosition, int activeIndicatorResId, int inactiveIndicatorResId) {
        selectedPage = selectedPosition;

        LinearLayout pageIndicator = new LinearLayout(context);
        pageIndicator.setTag(LAYOUT_TAG);
        pageIndicator.setGravity(Gravity.CENTER);

        // A count of 0 yields an empty row, and a selectedPosition outside 0..count-1 leaves every
        // dot inactive.
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(context);

            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Padding on both sides puts 2 × margin pixels between neighbouring dots.
            image.setPadding(dpToPx(margin), 0, dpToPx(margin), 0);

            image.setLayoutParams(params);
            // The tag is an autoboxed Integer, which findViewWithTag in selectPage matches by
            // equals against the boxed page number.
            image.setTag(i);

            if (i == selectedPosition) {
                image.setImageResource(activeIndicatorResId);
            } else {
                image.setImageResource(inactiveIndicatorResId);
            }
            pageIndicator.addView(image);
        }

        return pageIndicator;
    }

    public final void removeIndicator(RelativeLayout parent) {
        LinearLayout pager = (LinearLayout) parent.findViewWithTag(LAYOUT_TAG);

        if (pager != null) {
            parent.removeView(pager);
        }
    }

    /**
     * The result truncates toward zero: 5 dp at density 2.75 gives 13.75, so 13 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * density);
    }

    public void selectPage(int page) {
        // Nothing happens before show has set parentLayout, or when either dot is not found, such
        // as a page beyond count. In those cases selectedPage keeps its old value.
        if (this.selectedPage != page && parentLayout != null) {
            ImageView image = (ImageView) parentLayout.findViewWithTag(page);
            ImageView selected = (ImageView) parentLayout.findViewWithTag(selectedPage);

            if (image != null && selected != null) {
                image.setImageResource(activeDrawable);
                selected.setImageResource(inactiveDrawable);

                selectedPage = page;
            }
        }
    }

    public PageIndicator setActiveDrawable(int activeIndicatorResId) {
        this.activeDrawable = activeIndicatorResId;
        return this;
    }

    public PageIndicator setInactiveDrawable(int inactiveIndicatorResId) {
        this.inactiveDrawable = inactiveIndicatorResId;
        return this;
    }

    public PageIndicator setMargin(int indicatorMargin) {
        this.margin = indicatorMargin;
        return this;
    }
}
