/*
 * Declares what a recycler host exposes: ignored-position checks, active-view control, child count
 * and size.
 */
package app.feed.decoration;

public interface RecyclerHost {
    float DEFAULT_SCALE = 0.7f;

    boolean isPositionIgnored(int position);

    void clearActiveViews();

    void setDisableActiveViewMarking(boolean disableActiveViewMarking);

    int getChildCount();

    int getWidth();

    int getHeight();
}
