/*
 * Builds PointsView instances for one shared ProfilePoints and subscribes each to that object's
 * change notification, so the view refreshes itself. destroyPointsView unsubscribes it, and the
 * two calls should be paired so the notification center stops notifying a discarded view.
 */
package com.melmetro.app.widget;

import android.content.Context;

import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.NotificationCenter;

public class PointsViewFactory {

    NotificationCenter notificationCenter;
    ProfilePoints profilePoints;

    public PointsViewFactory(NotificationCenter notifCenter,
            ProfilePoints profilePoints) {
        this.notificationCenter = notifCenter;
        this.profilePoints = profilePoints;
    }

    public PointsView createPointsView(Context context) {
        PointsView pointsView = new PointsView(context, profilePoints);
        notificationCenter.addObserver(pointsView,
                ProfilePoints.PROFILE_POINTS_CHANGED_NOTIFICATION);
        return pointsView;
    }

    public void destroyPointsView(PointsView pointsView) {
        notificationCenter.removeObserver(pointsView);
    }
}
