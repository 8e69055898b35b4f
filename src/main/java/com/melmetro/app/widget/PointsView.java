package com.melmetro.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.INotificationObserver;

import java.util.HashMap;

/**
 * A view which shows a profile's points.  Once set up it should be
 * automatically updated by notifications with no other code required.
 */
public class PointsView extends RelativeLayout implements INotificationObserver {

    /**
     * Shows coins, level and a level progress bar, refreshed on every notification it receives.
     */
    TextView coins;
    ImageView levelProgressBar;
    TextView levelText;
    int levelProgressPixelWidth = DEFAULT_WIDTH;
    ProfilePoints profilePoints;

    // if levelProgressBar.getLayoutParms().width returns -1 (or anything
    // else not positive) then we'll just use this value
    private static final int DEFAULT_WIDTH = 102;
    
    private static final String LEVEL_STRING = "Level ";

    public PointsView(Context context, ProfilePoints profilePoints) {
        super(context);
        init(context);
        this.profilePoints = profilePoints;
        updateWithProfilePoints();
    }

    public void onNotification(String eventName, HashMap<String, Object> eventArgs) {
        updateWithProfilePoints();
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.points_view, this, true);
        levelProgressBar = (ImageView) findViewById(R.id.level_progress_bar);
        // A layout width of match_parent or wrap_content is negative, so only a fixed width
        // replaces DEFAULT_WIDTH.
        int width = levelProgressBar.getLayoutParams().width;
        if (width > 0) {
            this.levelProgressPixelWidth = width;
        }
        coins = (TextView) findViewById(R.id.coins_text);
        levelText = (TextView) findViewById(R.id.level_text);
    }

    private void updateWithProfilePoints() {
        if (profilePoints == null) {
            return;
        }
        
        // Update coins count.
        coins.setText(new Integer(profilePoints.getCoinsBalance()).toString());
    
        // Update level.
        levelText.setText(LEVEL_STRING + new Integer(profilePoints.getLevelNumber()).toString());
    
        // Update progress bar, leaving at least a little bar for the user to see.
        float percentage = profilePoints.getLevelProgress();
        // Any positive progress is clamped to 7.5% to 100%, for example 0.02 becomes 0.075, about
        // 8 pixels of 102. Zero or negative progress gives no bar.
        if (percentage > 0) {
            percentage = Math.max(0.075f, percentage);
            percentage = Math.min(1f, percentage);
        } else {
            percentage = 0;
        }
        // With the default 102 pixels, progress 0.5 gives a width of 51.
        int width = Math.round(levelProgressPixelWidth * percentage);
        
        ViewGroup.LayoutParams params = levelProgressBar.getLayoutParams();
        params.width = width;
        levelProgressBar.setLayoutParams(params);
    }

}
