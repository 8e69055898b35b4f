/*
 * Inflated tile showing a given label, coloured by an enough flag: white text on the selected
 * drawable when the flag is set, gray text on the unselected drawable otherwise. Each marker
 * method stores its flag and restyles the tile at once.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;

public class RewardDenominationView extends RelativeLayout {
    public final TextView denominationText;
    public boolean enough;
    public boolean highlighted;

    public RewardDenominationView(Context context, String displayText) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.reward_denomination_view, this, true);
        this.denominationText = (TextView) findViewById(R.id.denomination_text);
        this.denominationText.setText(displayText);
        // Runs before any marker call, so a new tile shows the not-enough look.
        updateStyle();
    }

    public void markEnough() {
        this.enough = true;
        updateStyle();
    }

    public void markNotEnough() {
        this.enough = false;
        updateStyle();
    }

    public void highlight() {
        this.highlighted = true;
        updateStyle();
    }

    public final void updateStyle() {
        // Only the enough flag picks the look here; the early return keeps the not-enough styling
        // from overwriting it.
        if (this.enough) {
            this.denominationText.setBackgroundResource(R.drawable.denom_selected_enough);
            this.denominationText.setTextColor(getResources().getColor(R.color.white));
            return;
        }
        this.denominationText.setBackgroundResource(R.drawable.denom_notselected_enough);
        this.denominationText.setTextColor(getResources().getColor(R.color.gray_5_of_7));
    }
}
