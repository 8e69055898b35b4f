/*
 * Binds one kicks-activity feed tile onto a reused TileViewHolder. bindViewHolder uses the tile's
 * activity type to pick a label, a small activity icon and a main image, hides the whole row when
 * the type is missing or unknown, and fills the date. bindImage can load a remote picture into the
 * same main image view with Glide, and onViewRecycled clears that view. bindKickAmount separately
 * shows a numeric count with a plural label, a free-text amount, or blank space. Views are shown
 * and hidden explicitly in both directions because a holder keeps the previous tile's state.
 */
package app.tiles;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKTextView;


import app.feed.decoration.TileViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class KicksTileBinder extends TileViewHolderConfigurator {

    /**
     * Corner radius in density-independent units for the rounded main image. It is converted to
     * pixels against the image view before Glide uses it.
     */
    public static final int IMAGE_SIZE_DP = 5;

    @Override
    public void onViewRecycled(TileViewHolder tileViewHolder) {
        // Clears the main image when the holder is recycled, so a reused row does not briefly show
        // the previous tile's picture.
        clearImage(tileViewHolder, R.id.ka_image);
    }

    @Override
    public void bindImage(TileViewHolder tileViewHolder, @androidx.annotation.Nullable TileInfoV2 tile) {
        // A null tile or empty URL skips loading entirely, and the view keeps whatever it last
        // held. That is why onViewRecycled clears it.
        if(tile != null && !StringUtils.isEmpty(tile.mainImageUrl)) {
            ImageView imageView = tileViewHolder.findImageView(R.id.ka_image);
            int imageSizePixels = FrameConfigurator.viewDipsToPixels(IMAGE_SIZE_DP, imageView);
            // Glide applies the transformations in the order given. Centre-crop fills the view
            // first, then the corners are rounded on the cropped bitmap. In the reverse order the
            // crop would cut off the rounded corners.
            GlideApp.withView(tileViewHolder.itemView)
                    .load(tile.mainImageUrl)
                    .transform(
                            new CenterCrop(),
                            new RoundedCorners(imageSizePixels))
                    .into(imageView);

        }
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        // Reset to visible first, because an earlier bind of this holder may have hidden the whole
        // row through the null-type or unknown-type paths below.
        holder.itemView.setVisibility(View.VISIBLE);

        // The title view is optional in the layout. When present, it is hidden for a null title so
        // a previous title cannot linger.
        TextView title = holder.findTextView(R.id.ka_title);
        if(title != null) {
            if (tile.title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(tile.title);
            } else {
                title.setVisibility(View.GONE);
            }
        }

        // The divider is optional too. Any layoutVersion other than -40 shows it, which also
        // undoes an earlier INVISIBLE on a reused holder.
        View topDivider = holder.findView(R.id.hr_top);
        if(topDivider != null) {
            if (tile.layoutVersion == -40) {
                // Invisible rather than gone, so the divider still takes up space.
                topDivider.setVisibility(View.INVISIBLE);
            } else {
                topDivider.setVisibility(View.VISIBLE);
            }
        }

        // A null type hides the whole row in the final else. The null check comes first because
        // switching on a null boxed value would throw NullPointerException.
        if(tile.kicksActivityType != null) {
            // These defaults apply when a case leaves a value unset. Types 9, 16 and 17 keep this
            // text, type 21 keeps this small icon, and types 24 and 25 keep this main image.
            // activityDrawableId ends up in ka_activity_icon, while activityIcon ends up in
            // ka_image.
            int activityTextId = R.string.kicks_activity_video_completed;
            int activityDrawableId = R.drawable.melmetro;
            int activityIcon = R.drawable.melmetro_blue_logo;

            ImageView imageView;

            switch(tile.kicksActivityType) {
                case 1:
                    activityTextId = R.string.kicks_activity_walkin;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.walkin;
                    break;
                case 2:
                    activityTextId = R.string.kicks_activity_purchase;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.credit_card;
                    break;
                case 3:
                    activityTextId = R.string.kicks_activity_scan;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.scan;
                    break;
                case 4:
                    activityTextId = R.string.kicks_activity_invite;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.invite;
                    break;
                case 5:
                    activityTextId = R.string.kicks_activity_credit;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.melmetro;
                    break;
                case 6:
                    activityTextId = R.string.kicks_activity_reward;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.gift_card_icon;
                    break;
                case 7:
                    activityTextId = R.string.kicks_activity_receipt;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.receipt;
                    break;
                case 8:
                    activityTextId = R.string.kicks_activity_birthday;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.birthday;
                    break;
                case 9:
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.video;
                    break;
                case 10:
                    activityTextId = R.string.kicks_activity_scan_mission;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.scan;
                    break;
                case 11:
                    activityTextId = R.string.kicks_activity_linking_bonus_completed;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.credit_card;
                    break;
                case 12:
                    activityTextId = R.string.kicks_activity_challenge;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.icon_challenge;
                    break;
                case 13:
                    activityTextId = R.string.kicks_activity_online_purchase;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.icon_ka_online_purchase;
                    break;
                case 14:
                    activityTextId = R.string.kicks_activity_online_visit;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.icon_ka_online_store_click;
                    break;
                case 15:
                    activityTextId = R.string.kicks_activity_online_view;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.icon_ka_online_offer_click;
                    break;
                case 16:
                    activityIcon = R.drawable.kicks_activity_quick_kicks;
                    activityDrawableId = R.drawable.video;
                    break;
                case 17:
                    activityIcon = R.drawable.kicks_activity_inline_programmatic_video;
                    activityDrawableId = R.drawable.video;
                    break;
                case 18:
                    activityTextId = R.string.kicks_activity_scan_bonus;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.bonus_image_inactive;
                    break;
                case 19:
                    activityTextId = R.string.common_survey;
                    activityIcon = R.drawable.kicks_activity_survey_img_main;
                    activityDrawableId = R.drawable.kicks_activity_survey_img_mini;
                    break;
                case 20:
                    activityTextId = R.string.kicks_activity_countdown_bonus;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    // countdownBonusType 1 picks the walk-in icon, and null or any other value
                    // falls through to scan. Example: type 20 with countdownBonusType 2 shows the
                    // countdown text, the placeholder main image and the scan icon. The null check
                    // prevents an unboxing NullPointerException.
                    if(tile.countdownBonusType != null && tile.countdownBonusType == 1) {
                        activityDrawableId = R.drawable.walkin;
                    } else {
                        activityDrawableId = R.drawable.scan;
                    }
                    break;
                case 21:
                    activityTextId = R.string.kicks_activity_kicks_for_registration;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    break;
                case 22:
                    activityTextId = R.string.eReceipts;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.pelmedor_gray_icon;
                    break;
                case 23:
                    activityTextId = R.string.kicks_activity_scan_mania;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.scan;
                    break;
                case 24:
                    activityTextId = R.string.instant_surprise_bonus;
                    activityDrawableId = R.drawable.instant_bonus_icon;
                    break;
                case 25:
                    activityTextId = R.string.daily_kick_bonus;
                    activityDrawableId = R.drawable.daily_kick_icon;
                    break;
                case 26:
                    activityTextId = R.string.kicks_activity_quiz;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.ic_icon_quiz_kick;
                    break;
                case 27:
                    activityTextId = R.string.kicks_activity_photo;
                    activityIcon = R.drawable.kicks_activity_placeholder;
                    activityDrawableId = R.drawable.camera_icon;
                    break;
                // Any type outside 1 to 27 hides the row and returns early, so the icon, text,
                // arrow, image and date below are left untouched for that holder.
                default:
                    holder.itemView.setVisibility(View.GONE);
                    return;
            }

            // ka_activity_icon, ka_activity_text, ka_image and ka_date are used without null
            // checks, so every layout bound here must contain them. setText receives a string
            // resource id.
            holder.findImageView(R.id.ka_activity_icon).setImageResource(activityDrawableId);
            holder.findTextView(R.id.ka_activity_text).setText(activityTextId);


            // The arrow shows only for type 22. Both branches set it, so a reused row loses an
            // earlier arrow. The view itself is optional.
            imageView = holder.findImageView(R.id.click_arrow);
            if(tile.kicksActivityType == 22) {
                if(imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                if(imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }

            // Challenge tiles replace the image with a challenge-specific one.
            if(tile.challengeType != null) {
                // challengeType 1, 2 and 3 replace the main image with the walk-in, scan or
                // receipt challenge image. Other values keep the image chosen by the activity
                // switch. Example: type 12 with challengeType 2 shows the challenge label, the
                // challenge small icon and the scan challenge image.
                switch (tile.challengeType) {
                    case 1:
                        activityIcon = R.drawable.icon_challenge_walkin;
                        break;
                    case 2:
                        activityIcon = R.drawable.icon_challenge_scan;
                        break;
                    case 3:
                        activityIcon = R.drawable.icon_challenge_receipt;
                        break;
                }
            }
            // This puts a local resource into ka_image. bindImage loads a URL into the same view,
            // so whichever of the two runs later decides what is shown.
            holder.findImageView(R.id.ka_image).setImageResource(activityIcon);

            // With no timestamp the date text is cleared, so a recycled holder does not keep an
            // older date.
            if(tile.occurrenceTimestampMs != null) {
                holder.findTextView(R.id.ka_date).setText(formatDate(tile.occurrenceTimestampMs));
            } else {
                holder.findTextView(R.id.ka_date).setText("");
            }
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
    }
    /**
     * One shared formatter for abbreviated month and day, using the default locale and time zone
     * when the class loads. For example, 0 ms formats as "Jan 1" in an English locale in UTC, and
     * as "Dec 31" in zones behind UTC.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d");

    /**
     * The Calendar only turns the epoch milliseconds into a Date. The formatter's own time zone
     * decides which day is displayed.
     */
    public String formatDate(long epochUtc) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(epochUtc);
        String rval = DATE_FORMAT.format(calendar.getTime());
        return rval;
    }


    /**
     * Sets one of three exclusive states. When both a numeric amount and a text amount are
     * present, the numeric amount wins.
     */
    public void bindKickAmount(TileViewHolder holder, TileInfoV2 tile) {
        // The count and label views have no null checks, so the layout must provide them. Only the
        // text variant may be absent.
        final TextView kicksCount = holder.findTextView(R.id.ka_kicks_count);
        final TextView kicksLabel = holder.findTextView(R.id.ka_kicks_label);
        // The cast throws ClassCastException if the view exists but is not an SKTextView. A
        // missing view yields null, which the checks below handle.
        final SKTextView kickAmount = (SKTextView) holder.findView(R.id.ka_kicks_text);
        if(tile.kickAmount != null) {
            // Example: with kickAmount 250, the count shows the formatted number and the label
            // uses the plural form for 250. With 1, the label uses the singular form in locales
            // that have one.
            kicksCount.setText(NumberFormatter.formatWholeNumber(tile.kickAmount));
            kicksLabel
                    .setText(kicksLabel
                            .getContext()
                            .getResources()
                            .getQuantityString(R.plurals.common_all_lowercase_kick_amount_label,
                                    tile.kickAmount));
            kicksCount.setVisibility(View.VISIBLE);
            kicksLabel.setVisibility(View.VISIBLE);
            if(kickAmount != null) {
                kickAmount.setVisibility(View.GONE);
            }
        } else if(tile.kickAmountText != null) {
            kicksCount.setVisibility(View.GONE);
            kicksLabel.setVisibility(View.GONE);
            if(kickAmount != null) {
                kickAmount.setText(tile.kickAmountText);
                kickAmount.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE keeps the space for the count and label, so the row's
            // layout does not shift when no amount is known. The text variant is removed entirely.
            kicksCount.setVisibility(View.INVISIBLE);
            kicksLabel.setVisibility(View.INVISIBLE);
            if(kickAmount != null) {
                kickAmount.setVisibility(View.GONE);
            }
        }
    }
}
