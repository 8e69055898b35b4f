/*
 * Binds a receipt header tile: submitted date, optional availability date, kick amount or text,
 * receipt icon, and an optional footer. kicksActivityType changes the footer colour, icon and
 * amount colour.
 */
package com.melmetro.app.feed;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKTextView;

import java.util.Date;

import androidx.core.content.ContextCompat;
import app.feed.decoration.TileViewHolder;

public class ReceiptHeaderConfigurator extends TileViewHolderConfigurator {

	@Override
	public int getLayoutId() {
		return R.layout.ka_receipt_header;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		// occurrenceTimestampMs is read as epoch milliseconds.
		Date occurrenceDate = new Date(tileInfo.occurrenceTimestampMs);
		SKTextView amountView = (SKTextView) viewHolder.findView(R.id.kicks_amount);
		TextView amountLabelView = (TextView) viewHolder.findView(R.id.kicks_label);

		// The label and date are joined with no separator, so any spacing must come from the
		// string resource.
		String date = amountView.getContext().getString(R.string.common_text_submitted) +
				DateUtils.formatMonthDay(occurrenceDate);

		// When availabilityTimestampMs is null the available date view is hidden; otherwise
		// it is shown again.
		if (tileInfo.availabilityTimestampMs != null) {
			String availableDate = DateUtils.formatMonthDay(
					new Date(tileInfo.availabilityTimestampMs));
			SKTextView availableDateView = (SKTextView) viewHolder.findView(
					R.id.ka_date_available);
			availableDateView.setText(availableDate);
			availableDateView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.findView(R.id.ka_date_available).setVisibility(View.GONE);
		}
		((SKTextView) viewHolder.findView(R.id.ka_date)).setText(date);

		// A numeric amount is formatted as a whole number and shows the label; a text amount hides
		// the label; when both are null, the previous binding stays.
		if (tileInfo.kickAmount != null) {
			amountView.setText(NumberFormatter.formatWholeNumber(tileInfo.kickAmount));
			amountLabelView.setVisibility(View.VISIBLE);
		} else if (tileInfo.kickAmountText != null) {
			amountView.setText(tileInfo.kickAmountText);
			amountLabelView.setVisibility(View.GONE);
		}

		// Type 22 with the flag on gets its own icon; every other case resets to the blue receipt,
		// which the type 0 footer branch may later replace.
		if (tileInfo.kicksActivityType == 22 &&
				FeatureFlagHelper.isBlinkPelmedorEnabled()) {
			viewHolder.findImageView(R.id.receipt_image).setImageDrawable(
					ContextCompat.getDrawable(amountView.getContext(), R.drawable.pelmedor_icon));
		} else {
			viewHolder.findImageView(R.id.receipt_image).setImageDrawable(
					ContextCompat.getDrawable(
							amountView.getContext(),
							R.drawable.large_blue_receipt));
		}

		// An empty footer hides the whole reward status row.
		if (StringUtils.isEmpty(tileInfo.footerText)) {
			viewHolder.findView(R.id.reward_status).setVisibility(View.GONE);
		} else {
			// Footer styling: type 2 turns the details red, and type 0 switches to the dark gray
			// receipt and grays the amount and label; other types keep the current colours.
			if (tileInfo.kicksActivityType == 2) {
				TextView canceledTextView = viewHolder.findTextView(R.id.reward_details);
				canceledTextView.setTextColor(amountView.getContext().getResources().getColor(R.color.melmetroRed));
			} else if (tileInfo.kicksActivityType == 0) {
				viewHolder.findImageView(R.id.receipt_image).setImageDrawable(ContextCompat.getDrawable(
						amountView.getContext(), R.drawable.large_receipt_dark_gray));

				int pendingColor = amountView.getContext().getResources().getColor(R.color.gray_4_of_7);
				amountView.setTextColor(pendingColor);
				((TextView) viewHolder.findView(R.id.kicks_label)).setTextColor(pendingColor);
			}

			viewHolder.findView(R.id.reward_status).setVisibility(View.VISIBLE);
			TextView rewardDetails = viewHolder.findTextView(R.id.reward_details);
			rewardDetails.setText(tileInfo.footerText);
		}
	}
}
