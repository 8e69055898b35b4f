/*
 * Contract for a list that reports which item indices are active and lets active-view marking be
 * disabled or reset.
 */
package com.melmetro.app.view.SKRecyclerView;

public interface IUserEventRecyclerView {
    float PERCENT_VISIBLE_FOR_IMPRESSION = 0.7f;

    boolean isIndexActive(int index);

    int getHeight();
    int getWidth();
    int getChildCount();

    void setDisableActiveViewMarking(boolean yesNo);
    void resetActiveViewMarking();
}
