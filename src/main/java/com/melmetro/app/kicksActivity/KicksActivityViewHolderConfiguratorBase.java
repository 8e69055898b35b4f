/*
 * Binds a kicks-activity tile into a recycled list row. It shows the title, toggles the top
 * divider, maps the numeric activity type to a label and an icon, sets a placeholder image and
 * formats the occurrence date. urlsForViewHolder adds the tile's main image URL under the same
 * ka_image view that binding fills with the placeholder. updateKicksCountUi is a protected helper
 * for subclasses. Rows whose type is missing or unmapped are collapsed with GONE and nothing else
 * is bound.
 */
package com.melmetro.app.kicksActivity;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tileViewHolderConfigurators.ViewHolderConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public abstract class KicksActivityViewHolderConfiguratorBase extends ViewHolderConfigurator
{
	/**
	 * Shared by all instances; the pattern gives an abbreviated month name followed by the day
	 * number without zero padding, in the default locale.
	 */
	private static final SimpleDateFormat _DateFormatter = new SimpleDateFormat("MMM d");

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tile)
	{
        // Visibility is reset first because a recycled holder may have been set to GONE by an
        // earlier tile with a missing or unknown type.
        viewHolder.itemView.setVisibility(View.VISIBLE);
		TextView title = viewHolder.getTextView(R.id.ka_title);
		if (title != null)
		{
			title.setText(tile.title);
		}
		View topHr = viewHolder.getView(R.id.hr_top);
		if (topHr != null)
		{
			// Layout version -40 hides the divider with INVISIBLE rather than GONE, so it still
			// takes up space and the row height does not change.
			if (tile.layoutVersion == -40)
				topHr.setVisibility(View.INVISIBLE);
			else
				topHr.setVisibility(View.VISIBLE);
		}

		// Tiles without an activity type, or with one we do not recognize, are hidden.
        if (tile.kicksActivityType == null)
        {
            viewHolder.itemView.setVisibility(View.GONE);
            return;
        }

		int activityTypeText;
		int activityTypeIcon;
        // Types 1 through 9 each pick a string and a drawable. Every case either assigns both
        // locals or returns, which is what lets the compiler accept them as assigned below.
        switch (tile.kicksActivityType)
        {
            case 1:
                activityTypeText = R.string.kicks_activity_walkin;
                activityTypeIcon = R.drawable.walkin;
                break;
            case 2:
                activityTypeText = R.string.kicks_activity_purchase;
                activityTypeIcon = R.drawable.credit_card;
                break;
            case 3:
                activityTypeText = R.string.kicks_activity_scan;
                activityTypeIcon = R.drawable.scan;
                break;
            case 4:
                activityTypeText = R.string.kicks_activity_invite;
                activityTypeIcon = R.drawable.invite;
                break;
            case 5:
                activityTypeText = R.string.kicks_activity_credit;
                activityTypeIcon = R.drawable.melmetro;
                break;
            case 6:
                activityTypeText = R.string.kicks_activity_reward;
                activityTypeIcon = R.drawable.reward;
                break;
            case 7:
                activityTypeText = R.string.kicks_activity_receipt;
                activityTypeIcon = R.drawable.receipt;
                break;
            case 8:
                activityTypeText = R.string.kicks_activity_birthday;
                activityTypeIcon = R.drawable.birthday;
                break;
            case 9:
                activityTypeText = R.string.kicks_activity_video_completed;
                activityTypeIcon = R.drawable.video;
                break;
            default:
                viewHolder.itemView.setVisibility(View.GONE);
                return;
        }

		// Unlike the title and divider, these views are not null-checked, so any layout bound here
		// must contain them.
		viewHolder.getImageView(R.id.ka_activity_icon).setImageResource(activityTypeIcon);
		viewHolder.getTextView(R.id.ka_activity_text).setText(activityTypeText);
		// The placeholder is set on every bind so a recycled row never shows the previous tile's
		// image.
		viewHolder.getImageView(R.id.ka_image).setImageResource(R.drawable.kicks_activity_placeholder);
		// Without a timestamp the date view is cleared so a recycled holder does not keep the
		// previous tile's date.
		if (tile.occurrenceTimestampMs != null)
		{
			viewHolder.getTextView(R.id.ka_date).setText(formatDateForUI(tile.occurrenceTimestampMs));
		}
		else
		{
			viewHolder.getTextView(R.id.ka_date).setText("");
		}
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo)
	{
		// The superclass map may be null. A map is created only when there is a URL to add, so
		// null can still be returned.
		HashMap<ViewId, String> urlMap = super.urlsForViewHolder(viewHolder, tileInfo);

		// Add the image.
		if (tileInfo.mainImageUrl != null && tileInfo.mainImageUrl.length() > 0)
		{
            if (urlMap == null)
            {
                urlMap = new HashMap<ViewId, String>();
            }

			urlMap.put(new ViewId(R.id.ka_image), tileInfo.mainImageUrl);
		}

		return urlMap;
	}

    /**
     * Shows the formatted amount with a plural label chosen from it, so 1 selects the singular
     * form. With no amount, both views become INVISIBLE and keep their layout space.
     */
    protected void updateKicksCountUi(RecyclerViewHolder viewHolder, TileInfoV2 tile)
    {
        TextView kicksCount = viewHolder.getTextView(R.id.ka_kicks_count);
        TextView kicksLabel = viewHolder.getTextView(R.id.ka_kicks_label);
        if (tile.kickAmount != null)
        {
            kicksCount.setText(NumberFormatter.formatWholeNumber(tile.kickAmount));
            kicksLabel.setText(kicksLabel.getContext().getResources().getQuantityString(
                    R.plurals.common_caps_kick_amount_label, tile.kickAmount.intValue()));
            kicksCount.setVisibility(View.VISIBLE);
            kicksLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            kicksCount.setVisibility(View.INVISIBLE);
            kicksLabel.setVisibility(View.INVISIBLE);
        }
    }
	
	/**
	 * Calendar interprets the epoch milliseconds in the device's default time zone before
	 * formatting.
	 */
	protected String formatDateForUI(long epochUtc)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(epochUtc);
		return _DateFormatter.format(c.getTime());
	}
}
