/*
 * Adapter for a two-column grid of gift card rewards laid out as list rows, where row n binds
 * detail index 2n on the left and 2n+1 on the right. A tap records the cell as selectedCell and
 * selectedIndex, logs the click, tells the owning screen through onGiftCardSelected, and posts
 * animateSelection. That method shrinks the previously chosen cell and grows the new one with a
 * bouncing ChangeBounds transition. transitionRunning blocks further taps until that transition
 * ends or is cancelled. Glide loads are tracked in glideTargets so refresh can clear those still
 * pending.
 */
package com.melmetro.app.launch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.adapter.DefaultsAdapter;
import com.melmetro.app.fetchers.api.skapi.FirstUseGiftCardPickerDetail;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.widget.SKTextView;

import analytics.EventData;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.request.target.Target;

public class GiftCardPickerAdapter extends DefaultsAdapter {

    /**
     * Unselected card images are drawn at 85% of the full cell size in both dimensions.
     */
    public static final double SCALE = 0.85000002f;
    public static final float ASPECT_RATIO = 0.62666667f;
    public static final int HORIZONTAL_MARGIN_DP = 64;
    public static final int SPACING_DP = 22;

    public final int cellWidth;
    public final int cellHeight;
    public final int scaledWidth;
    public final int scaledHeight;
    public final int checkmarkSpacing;

    public View selectedCell;
    public View expandedCell;
    /**
     * -1 matches no detail index, so before the first tap every cell is bound at the scaled size
     * with its checkmark hidden.
     */
    public int selectedIndex = -1;
    public boolean impressionLogged;
    /**
     * True from an accepted tap until the ChangeBounds transition ends or is cancelled; taps in
     * between are ignored.
     */
    public boolean transitionRunning;

    public RequestListener<Drawable> glideListener;
    /**
     * Loads still in flight: bindCell adds each target, and glideListener removes it when the load
     * finishes or fails.
     */
    public List<Target<Drawable>> glideTargets = new ArrayList<>();
    public Context context;
    public ScreenLogger eventLogger;
    public FirstUseGiftCardPickerScreen taldaRoScreen;
    public List<FirstUseGiftCardPickerDetail> details;

    /**
     * A fresh listener is created on every bind, carrying the detail index plus the row and the
     * column (0 left, 1 right) reported in the click log.
     */
    public class RewardClickListener implements View.OnClickListener {

        public int currentIndex;
        public int verticalListPos;
        public int horizontalListPos;

        public RewardClickListener(int currentIndex, int verticalListPos, int horizontalListPos) {
            this.currentIndex = currentIndex;
            this.verticalListPos = verticalListPos;
            this.horizontalListPos = horizontalListPos;
        }

        @Override
        public void onClick(View v) {
            // Re-tapping the selected card, or tapping any card mid-animation, is ignored so
            // selection state and the running transition stay in step.
            if (currentIndex == selectedIndex || transitionRunning) {
                return;
            }

            transitionRunning = true;
            // The old selection moves into expandedCell before selectedCell is replaced;
            // animateSelection relies on this to shrink it.
            expandedCell = selectedCell;
            selectedCell = v;
            selectedIndex = currentIndex;

            EventData clickEvent = new EventData(
                    Integer.valueOf(63),
                    Integer.valueOf(26)
            );
            clickEvent.setSelectedRewardId(details.get(currentIndex).rewardId);
            clickEvent.setSelectedRewardName(details.get(currentIndex).displayName);
            clickEvent.setVerticalListDataPos(verticalListPos);
            clickEvent.setHorizontalListDataPos(horizontalListPos);
            eventLogger.logRecord(clickEvent);
            // Selection fields are already updated here, since notifyRewardSelected reads
            // selectedIndex and the posted animation reads both cell fields.
            notifyRewardSelected();
        }
    }

    public GiftCardPickerAdapter(Context context,
                                 ScreenLogger eventLogger,
                                 FirstUseGiftCardPickerScreen taldaRoScreen,
                                 List<FirstUseGiftCardPickerDetail> firstUseGiftCardPickerDetails) {
        this.context = context;
        this.eventLogger = eventLogger;
        this.taldaRoScreen = taldaRoScreen;
        this.details = firstUseGiftCardPickerDetails;
        // Each cell takes half of the system display width left after 64 dp of margin. Example:
        // 1080 px at density 2.75 gives (1080 - 176) / 2 = 452 px wide and (int)(452 * 0.62666667)
        // = 283 px high. The scaled size is then 384 x 240, and checkmarkSpacing is (int)(22 *
        // 2.75) = 60.
        float density = Resources.getSystem().getDisplayMetrics().density;
        cellWidth = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels - density * HORIZONTAL_MARGIN_DP) / 2f);
        cellHeight = (int) (cellWidth * ASPECT_RATIO);
        scaledWidth = (int) (cellWidth * SCALE);
        scaledHeight = (int) (cellHeight * SCALE);

        checkmarkSpacing = (int) (SPACING_DP * density);
        // Both callbacks only drop the finished target from glideTargets and return false, leaving
        // Glide's normal handling of the result in place.
        glideListener = new RequestListener<Drawable>()
        {

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                glideTargets.remove(target);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                glideTargets.remove(target);
                return false;
            }
        };
    }

    @Override
    public void refresh() {
        try {
            for (Target<Drawable> target : glideTargets) {
                GlideApp.withContext(context).clear(target);
            }
        } catch (IllegalArgumentException e) {
            // Targets that cannot be cleared are skipped
        }
        taldaRoScreen = null;
    }

    /**
     * Example: 5 details give ceil(2.5) = 3 rows, the last with only a left cell; 0 details give 0
     * rows.
     */
    @Override
    public int getCount() {
        //Divide details.size by 2 and round up
        return (int) Math.ceil(details.size() / 2.0);
    }

    /**
     * Rows are not backed by item objects, because getView reads details directly, so these return
     * fixed values.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // A non-null convertView is a recycled row, so every piece of view state below is set
        // again on each bind rather than inherited from the previous row.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.first_use_gift_card_picker_row, parent, false);
        }

        // Bind left cell always with index = position * 2
        View rewardCell = convertView.findViewById(R.id.gift_card_picker_left_reward);
        int currentIndex = position * 2;
        bindCell(rewardCell, currentIndex, position, 0);

        // Bind right cell only when there are enough data, with index = position * 2 + 1
        rewardCell = convertView.findViewById(R.id.gift_card_picker_right_reward);
        currentIndex += 1;
        // The right cell is hidden when there is no data for it, so a recycled row shows no old card.
        if (details.size() > currentIndex) {
            rewardCell.setVisibility(View.VISIBLE);
            bindCell(rewardCell, currentIndex, position, 1);
        } else {
            // Example: with 5 details, row 2 binds index 4 on the left and hides the right cell,
            // since index 5 is not below the size.
            rewardCell.setVisibility(View.INVISIBLE);
        }

        // The list-level impression fires the first time the last row is bound, and the flag stops
        // later rebinds of that row from logging it again.
        if (!impressionLogged && position == getCount() - 1) {
            EventData impressionEvent = new EventData();
            impressionEvent.setAction(89);
            eventLogger.logRecord(impressionEvent);
            impressionLogged = true;
        }

        return convertView;
    }

    /**
     * Defers notifyDataSetChanged to a later turn of the calling thread's looper.
     */
    public final void refreshLater(int position) {
        Handler handler = new Handler();
        handler.post(this::notifyDataSetChanged);
    }

    /**
     * Binds one card. It starts the Glide image load, sizes the image at full or scaled size
     * depending on whether this index is selected, sets the label and a fresh click listener, then
     * logs an impression with the reward id and name. It runs on every getView, so that impression
     * repeats whenever the row is rebound.
     */
    public final void bindCell(View rewardCell, int currentIndex, int verticalListPos, int horizontalListPos) {
        FirstUseGiftCardPickerDetail detail = details.get(currentIndex);

        ConstraintLayout imageContainer = (ConstraintLayout) rewardCell
                .findViewById(R.id.gift_card_image_container);
        ImageView reward = (ImageView) imageContainer.findViewById(R.id.gift_card_image);
        String imageUrl = detail.imageUrl;
        glideTargets.add(GlideApp.withContext(context)
                .load(imageUrl)
                .dontAnimate()
                .listener(glideListener)
                .into(reward));

        ConstraintLayout cardLayout =
                (ConstraintLayout) rewardCell.findViewById(R.id.first_use_gift_card_picker_cell_layout);
        ConstraintSet conSet = new ConstraintSet();
        // Cloning first keeps the container's existing constraints, so applyTo changes only the
        // sizes and the checkmark visibility set here.
        conSet.clone(imageContainer);
        if (currentIndex == selectedIndex) {
            setSelectedSize(conSet, R.id.gift_card_image);
            conSet.setVisibility(R.id.checkmark_image, View.VISIBLE);
        } else {
            setScaledSize(conSet, R.id.gift_card_image);
            conSet.setVisibility(R.id.checkmark_image, View.INVISIBLE);
        }
        // Spacers get the full cell size minus checkmarkSpacing for every cell, selected or not;
        // in the constructor example that is 392 x 223 px.
        conSet.constrainWidth(R.id.horizontal_space_for_checkmark, cellWidth - checkmarkSpacing);
        conSet.constrainHeight(R.id.vertical_space_for_checkmark, cellHeight - checkmarkSpacing);
        conSet.applyTo(imageContainer);

        conSet = new ConstraintSet();
        conSet.clone(cardLayout);
        // The outer container is always full size, so scaling the image inside it never changes
        // the row's height or the column's width.
        setSelectedSize(conSet, R.id.gift_card_image_container);
        conSet.applyTo(cardLayout);

        SKTextView storeLabel = (SKTextView) rewardCell.findViewById(R.id.store_label);
        storeLabel.setText(detail.displayName);

        rewardCell.setOnClickListener(new RewardClickListener(currentIndex, verticalListPos, horizontalListPos));

        EventData impressionEvent = new EventData(
                Integer.valueOf(63),
                Integer.valueOf(88)
        );
        impressionEvent.setRewardId(detail.rewardId);
        impressionEvent.setRewardName(detail.displayName);
        eventLogger.logRecord(impressionEvent);
    }

    public final void setSelectedSize(ConstraintSet conSet, int viewId) {
        conSet.constrainWidth(viewId, cellWidth);
        conSet.constrainHeight(viewId, cellHeight);
    }

    public final void setScaledSize(ConstraintSet conSet, int viewId) {
        conSet.constrainWidth(viewId, scaledWidth);
        conSet.constrainHeight(viewId, scaledHeight);
    }

    /**
     * Runs from a posted callback after a tap. It first applies the scaled size and hidden
     * checkmark to expandedCell under a Fade, then applies the full size and visible checkmark to
     * selectedCell under a 400 ms ChangeBounds using the bounce interpolator.
     */
    public final void animateSelection() {
        // animate previously selected cell
        if (expandedCell != null) {

            ConstraintLayout imageContainer = (ConstraintLayout) expandedCell
                    .findViewById(R.id.gift_card_image_container);
            ConstraintSet conSet = new ConstraintSet();
            conSet.clone(imageContainer);
            setScaledSize(conSet, R.id.gift_card_image);
            conSet.setVisibility(R.id.checkmark_image, View.INVISIBLE);
            conSet.applyTo(imageContainer);

            ConstraintLayout cardLayout = (ConstraintLayout) expandedCell
                    .findViewById(R.id.first_use_gift_card_picker_cell_layout);
            Transition transition = new Fade();
            TransitionManager.go(new Scene(cardLayout), transition);
        }

        // animate currently selected cell
        ConstraintLayout imageContainer = (ConstraintLayout) selectedCell
                .findViewById(R.id.gift_card_image_container);
        ConstraintSet conSet = new ConstraintSet();
        conSet.clone(imageContainer);
        setSelectedSize(conSet, R.id.gift_card_image);
        conSet.setVisibility(R.id.checkmark_image, View.VISIBLE);
        conSet.applyTo(imageContainer);

        ConstraintLayout cardLayout = (ConstraintLayout) selectedCell
                .findViewById(R.id.first_use_gift_card_picker_cell_layout);
        Transition transition = new ChangeBounds();
        transition.setDuration(400);
        transition.setInterpolator(new BounceInterpolator(1, 10));
        transition.excludeChildren(selectedCell.findViewById(R.id.checkmark_image), true);
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // A finished or cancelled transition clears the flag so later taps are handled.
                transitionRunning = false;
            }

            @Override
            public void onTransitionCancel(Transition transition) {
                transitionRunning = false;
            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });

        TransitionManager.go(new Scene(cardLayout), transition);

    }

    /**
     * The screen is told synchronously, while the animation is posted to run after the current
     * click handling returns.
     */
    public final void notifyRewardSelected() {
        taldaRoScreen.onGiftCardSelected(selectedIndex);
        Handler handler = new Handler();
        handler.post(() -> animateSelection());
    }

    /**
     * Damped cosine, f(t) = 1 - e^(-t/amplitude) * cos(frequency * t), which swings around 1 with
     * shrinking amplitude.
     */
    public class BounceInterpolator implements Interpolator {
        public double amplitude;
        public double frequency;
        public BounceInterpolator(double amp, double freq) {
            amplitude = amp;
            frequency = freq;
        }

        @Override
        public float getInterpolation(float time) {
            // With amplitude 1 and frequency 10: f(0) = 1 - 1 * 1 = 0, and f(0.5) = 1 - 0.607 *
            // 0.284 ≈ 0.83.
            return (float) (-1 * Math.pow(Math.E, -time / amplitude) *
                    Math.cos(frequency * time) + 1);
        }
    }
}
