/*
 * Help screen that sets its title, picks the third step's text from the walk-in button feature
 * flag, scales the banner to the screen width, and binds a permissions view that is refreshed each
 * time the screen shows.
 */
package walkin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKTextView;

import java.util.Map;

import app.device.PermissionsRequestController;

public class HowToWalkInScreen extends AppScreen {

    public PermissionsRequestController permissionsHelper;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> screenArgs) {

    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setAppScreenTitle(R.string.how_to_walk_in_screen_title);

        View view = inflater.inflate(R.layout.how_to_walk_in_screen, container, false);

        final SKTextView step3 = view.findViewById(R.id.how_to_walk_in_row_3);
        // With the flag on, step three uses the fab variant of the text; otherwise it uses the
        // plain one.
        if (FeatureFlagHelper.isWalkinButtonEnabled()) {
            step3.setText(getString(R.string.how_to_walk_in_screen_tutorial_3_fab));
        } else {
            step3.setText(getString(R.string.how_to_walk_in_screen_tutorial_3));
        }

        FrameConfigurator.scaleToScreenWidth(view.findViewById(R.id.banner), 320, 100);
        // Created here rather than in init, so it exists before onScreenDidShow refreshes it.
        permissionsHelper = new PermissionsRequestController(this, this.getEventLogger());
        permissionsHelper.bindPermissionView("WALKIN_PERMISSIONS", view.findViewById(R.id.walkin_permissions));

        return view;
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        // Refreshed on every show because permissions can change in system settings while the
        // screen is hidden.
        permissionsHelper.refreshPermissionViews();
    }
}
