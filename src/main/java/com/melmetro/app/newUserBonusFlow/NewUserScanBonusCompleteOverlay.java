/*
 * An SKOverlay subclass that supplies its layout resource, keeps the view the base createView
 * returns so getView can hand it back, and adds the spec's nusb layout version to the overlay's
 * key fields.
 */
package com.melmetro.app.newUserBonusFlow;

import android.content.Context;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.overlays.SKOverlay;

import java.util.HashMap;
import java.util.Map;

public class NewUserScanBonusCompleteOverlay extends SKOverlay {

    private View mainView;

    @Override
    public View createView(Context context) {
        // getView returns null until createView has run.
        mainView = super.createView(context);
        return mainView;
    }

    @Override
    protected int getResId() {
        return R.layout.new_user_scan_bonus_complete_overlay;
    }

    @Override
    public View getView() {
        return mainView;
    }

    @Override
    protected Map<String, String> getOverlayKeyFields() {
        Map<String, String> additionalLogFields = new HashMap<String, String>();
        // spec is inherited from SKOverlay; the version is turned into text because the map holds
        // only strings.
        additionalLogFields.put("nusb_layout_version", String.valueOf(spec.nusbLayoutVersion));
        return additionalLogFields;
    }
}
