/*
 * Binds a kicks activity total tile: kicksActivityType picks the text colour, and either the
 * numeric kick amount with its label or the text amount alone is shown.
 */
package com.melmetro.app.feed;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.widget.SKTextView;

import app.feed.decoration.TileViewHolder;

public class KicksActivityTotalConfigurator extends TileViewHolderConfigurator {

	@Override
	public int getLayoutId() {
		return R.layout.kicks_activity_total_item;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		SKTextView kickView = (SKTextView) viewHolder.findTextView(R.id.kick_amount);
		SKTextView kickLabelView = (SKTextView) viewHolder.findTextView(R.id.kicks_label);
		SKTextView kickAmountTextView = (SKTextView) viewHolder.findView(R.id.kick_amount_text);

		int textColor = 0;
		// Types 0, 1 and 2 each map to a colour; any other type returns early, so a recycled
		// holder keeps whatever it showed before.
		switch(tileInfo.kicksActivityType) {
			case 0:
				textColor = kickView.getContext().getResources().getColor(R.color.gray_4_of_7);
				break;
			case 1:
				textColor = kickView.getContext().getResources().getColor(R.color.blue_0_152_214);

				break;
			case 2:
				textColor = kickView.getContext().getResources().getColor(R.color.gray_3_of_7);
				break;
			default:
				return;
		}

		// The numeric amount wins when both are set; when both are null, texts and visibility stay
		// as the previous binding left them.
		if (tileInfo.kickAmount != null) {
			kickView.setText(tileInfo.kickAmount.toString());
			kickView.setTextColor(textColor);
			kickLabelView.setTextColor(textColor);
			kickView.setVisibility(View.VISIBLE);
			kickLabelView.setVisibility(View.VISIBLE);
			kickAmountTextView.setVisibility(View.GONE);
		} else if (tileInfo.kickAmountText != null) {
			kickAmountTextView.setText(tileInfo.kickAmountText);
			kickAmountTextView.setTextColor(textColor);
			kickAmountTextView.setVisibility(View.VISIBLE);
			kickView.setVisibility(View.GONE);
			kickLabelView.setVisibility(View.GONE);
		}
	}
}
