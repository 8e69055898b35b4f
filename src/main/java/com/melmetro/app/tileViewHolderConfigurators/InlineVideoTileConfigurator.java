/*
 * Binds the full-width inline video tile in the feed and drives its on-screen states. A fresh tile
 * starts playback through the shared VideoController, while a skipped or server-completed tile
 * goes straight to the completed look. scheduleCountdownUpdate, scheduleFadeOut,
 * scheduleShowCompleted and onVideoError each post their view work to a main-looper Handler, and
 * cancelPendingCallbacks drops everything still queued. Taps on the tile toggle mute and log an
 * event, and the retry button hides itself and notifies a weakly held listener. Every bind resets
 * the alpha, visibility and progress left by an earlier fade or completion, then binds the
 * tracking events.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.logging.ViewLoggable;
import analytics.EventData;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The tile configurator for videos in the feed.  Handles binding and click responses.
 */
public class InlineVideoTileConfigurator extends TileViewHolderConfigurator
{
    /**
     * Notified when the user taps the retry button that onVideoError shows.
     */
    public interface VideoRetryListener {
        void onRetry();
    }

    // This timestamp is in milliseconds
    public static int fadeDelayMillis = 2000;
    /**
     * Length of each of the three fade animations started by fadeOutViews.
     */
    public static int fadeDurationMillis = 400;
    /**
     * Target alpha of the fade. bindViewHolder sets the same three views back to 1.0, so a
     * recycled holder never starts half-faded.
     */
    public static float fadeAlpha = (float).5;

    /**
     * Bound to the main looper, so runnables posted here touch views on the UI thread whatever
     * thread calls the schedule methods. All work this class posts goes through this one handler,
     * which is what cancelPendingCallbacks clears.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared player state read and changed here: current position, duration, mute flag, the
     * current tile and the set of skipped video ids checked during bind.
     */
    public VideoController videoController;

    /**
     * Held weakly so the configurator does not keep the listener alive. Once the listener is
     * collected, a retry tap only hides the button.
     */
    public WeakReference<VideoRetryListener> retryListener;

    public InlineVideoTileConfigurator(VideoController videoController)
    {
        this.videoController = videoController;
    }

    //================================================================================
    // Event handling
    //================================================================================

    public static void fadeOutViews(TileViewHolder holder)
    {
        // Starts three independent animations at once. Nothing here restores alpha, which is why
        // bind resets it on these views.
        holder.findView(R.id.video_view).animate().alpha(fadeAlpha).setDuration(fadeDurationMillis).start();
        holder.findView(R.id.countdown_view).animate().alpha(fadeAlpha).setDuration(fadeDurationMillis).start();
        holder.findView(R.id.progress_check_mark).animate().alpha(fadeAlpha).setDuration(fadeDurationMillis).start();
    }

    /**
     * Runs on the main thread through scheduleShowCompleted's post and simply forwards to
     * showCompletedState.
     */
    private void showCompletedStateAsync(TileViewHolder holder)
    {
        showCompletedState(holder);
    }

    /**
     * This may be called by a scheduled UI update for the video countdown; there is no guarantee as to whether
     * countdown info is present in the VideoController.
     * @param holder The view holder to update.
     */
    private void updateCountdown(TileViewHolder holder, TileInfoV2 tileInfoV2)
    {
        ProgressBar progressBar = (ProgressBar)holder.findView(R.id.progress_bar);
        TextView countdownView = holder.findTextView(R.id.countdown_view);

        // Position and duration are narrowed to int to fit ProgressBar's int range. A duration of
        // 0 or less hides both views instead.
        int progressMillis = (int) videoController.getCurrentPosition();
        int totalMillis = (int) videoController.getDuration();
        if (totalMillis > 0)
        {
            progressBar.setVisibility(View.VISIBLE);
            countdownView.setVisibility(View.VISIBLE);
            progressBar.setMax(totalMillis);
            // The animated setProgress overload exists only from API 24 (N), so older devices jump
            // straight to the value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progressMillis, true);
            } else {
                progressBar.setProgress(progressMillis);
            }
            Resources res = countdownView.getResources();
            // The kick amount picks the plural form and is the first format argument; the second
            // is the whole seconds left, zero-padded. Example: duration 30000 and position 12500
            // give 17500 / 1000 = 17 by integer division, shown as "17"; 4200 ms left gives 4,
            // shown as "04".
            countdownView.setText(res.getQuantityString(R.plurals.video_progress_overlay_text, tileInfoV2.kickAmount, tileInfoV2.kickAmount, String.format(Locale.getDefault(), "%02d", Math.round((totalMillis - progressMillis) / 1000))));
        }
        else
        {
            progressBar.setVisibility(View.GONE);
            countdownView.setVisibility(View.GONE);
        }
    }

    private void onClickView(View view)
    {
        // Wired to click_view in createViewHolder. No holder or tile is passed on, so the tap acts
        // on whatever video the controller currently holds.
        toggleMute();
    }

    public static void showRetryButton(TileViewHolder holder)
    {
        // Only shows the button; onRetryClicked and every bind hide it again.
        holder.findView(R.id.retry_button).setVisibility(View.VISIBLE);
    }

    public final void onRetryClicked(View view)
    {
        // The tapped view is the retry button itself. It is hidden first, so it is gone even when
        // no listener is set or the listener has been collected.
        view.setVisibility(View.GONE);
        if (null != retryListener) {
            VideoRetryListener listener = retryListener.get();
            if (null != listener) {
                listener.onRetry();
            }
        }
    }

    public void setRetryListener(VideoRetryListener listener) {
        // Replaces any earlier listener. A null listener gives a reference whose get() returns
        // null, so retry taps then only hide the button.
        retryListener = new WeakReference<>(listener);
    }

    public void onVideoError(final TileViewHolder holder, TileInfoV2 tileInfo)
    {
        // The error event is logged on the caller's thread; only the view change is posted to the
        // main thread.
        EventData videoErrorEvent = new EventData(28, 3);
        videoErrorEvent.setVideoId(tileInfo.videoId);
        videoErrorEvent.setVerticalListDataPos(tileInfo.dataPos);
        eventLogger.logRecord(videoErrorEvent);
        handler.post(() -> showRetryButton(holder));
    }

    /**
     * Fades the video, countdown and progress check mark to fadeAlpha after fadeDelayMillis (2000
     * ms by default). The runnable is dropped if cancelPendingCallbacks runs first.
     */
    public void scheduleFadeOut(TileViewHolder holder)
    {
        // Fade out the countdown
        handler.postDelayed(() -> fadeOutViews(holder), fadeDelayMillis);
    }

    public void scheduleShowCompleted(TileViewHolder holder)
    {
        // Posted rather than run directly, so callers off the main thread can trigger the
        // completed look.
        handler.post(() -> showCompletedStateAsync(holder));
    }

    /**
     * Show the play complete state of this tile.
     * @param holder The view holder to update. May be null.
     */
    public final void showCompletedState(TileViewHolder holder)
    {
        if (holder == null) {
            return;
        }
        // The progress bar becomes INVISIBLE rather than GONE, so it keeps its space. The
        // countdown shows whatever text it last had, which is null right after a bind.
        holder.findView(R.id.progress_bar).setVisibility(View.INVISIBLE);
        holder.findTextView(R.id.countdown_view).setVisibility(View.VISIBLE);
        holder.findView(R.id.progress_check_mark).setVisibility(View.VISIBLE);
        holder.findView(R.id.video_check_mark).setVisibility(View.VISIBLE);
        TextView videoKickText = holder.findTextView(R.id.video_kick_text);
        // Uses the same gray that bind applies to completed tiles, so live completion and a
        // completed rebind look alike.
        videoKickText.setTextColor(holder.itemView.getResources().getColor(R.color.gray_2_of_7));
        View videoView = holder.findView(R.id.video_view);
        // Replaces the gray background colour set in bind with the completed drawable.
        videoView.setBackgroundResource(R.drawable.video_inline_programmatic_completed);
    }

    /**
     * Binds two loggable elements per tile: the root view gets the tracking event with the tile's
     * tracking URL, and the retry button gets a repeatable retry event. Both casts need the layout
     * root and retry_button to implement ViewLoggable, or a ClassCastException is thrown.
     */
    public final void logVideoTrackingEvents(TileViewHolder tileViewHolder, TileInfoV2 tileInfo) {
        EventData event = new EventData();
        event.setElement(377);
        event.setVideoId(tileInfo.videoId);
        event.setVerticalListDataPos(tileInfo.dataPos);

        // The request id is attached only when non-empty; otherwise the event carries none.
        if (!TypeUtils.isNullOrEmpty(tileInfo.programmaticVideoRequestId)) {
            event.setRequestId(tileInfo.programmaticVideoRequestId);
        }

        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logElementParams);
        logElementParams.headerView = tileViewHolder.itemView;
        // The holder's layout position at bind time becomes the action id.
        logElementParams.actionId = tileViewHolder.getLayoutPosition();
        logElementParams.trackingKey = tileInfo.trackingUrl;

        ViewLoggable viewLoggable = (ViewLoggable)tileViewHolder.itemView;
        viewLoggable.bindElement(event, eventLogger, logElementParams);

        // Bind the retry button event
        EventData retryEvent = new EventData(28, 4);
        retryEvent.setVideoId(tileInfo.videoId);
        retryEvent.setVerticalListDataPos(tileInfo.dataPos);

        if (!TypeUtils.isNullOrEmpty(tileInfo.programmaticVideoRequestId)) {
            retryEvent.setRequestId(tileInfo.programmaticVideoRequestId);
        }

        ViewLoggable.LogElementParams retryLogElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(retryLogElementParams);
        retryLogElementParams.headerView = tileViewHolder.itemView;
        retryLogElementParams.actionId = tileViewHolder.getLayoutPosition();
        // Set so that each retry tap can log again; the tile element's params do not set this
        // flag.
        retryLogElementParams.repeatable = true;

        ViewLoggable retryLoggable = (ViewLoggable) tileViewHolder.findView(R.id.retry_button);
        retryLoggable.bindElement(retryEvent, eventLogger, retryLogElementParams);
    }

    /**
     * Inverts the mute setting.
     */
    public final void toggleMute()
    {
        // The new state is computed before setMuted, so the logged value is the state after the
        // toggle.
        boolean newMute = !videoController.isMuted();
        TileInfoV2 tileInfo = videoController.getTileInfo();
        videoController.setMuted(newMute);

        // Log an event to capture mute events.
        EventData muteEvent = new EventData(377, 4);
        // The controller may hold no tile, and then the event is logged without a video id.
        muteEvent.setVideoId(null != tileInfo ? tileInfo.videoId : null);
        muteEvent.setIsVideoMuted(newMute);

        // Now record the event.
        eventLogger.onElementDetected(muteEvent);
    }

    //================================================================================
    // TileViewHolderConfigurator
    //================================================================================

    /**
     * Schedule a countdown update for this video.
     * @param holder The view holder to update.
     */
    public void scheduleCountdownUpdate(final TileViewHolder holder, final TileInfoV2 tileInfoV2)
    {
        // Posted so that position and duration are read, and the views updated, on the main
        // thread.
        handler.post(() -> updateCountdown(holder, tileInfoV2));
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.inline_programmatic_video_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo)
    {
        // Marks the item full-span in a staggered grid, so the video tile takes the whole row.
        setFullSpan(holder);
        tileInfo.isDisabled = false;
        // A video the server reports completed is marked skipped before the isVideoSkipped checks
        // below; a fresh one stays unmarked and plays.
        if (TypeUtils.isTrue(tileInfo.programmaticVideoCompleted)) {
            videoController.markVideoSkipped(tileInfo.videoId);
        }


        // Setup the video view
        View videoView = holder.findView(R.id.video_view);
        // Alpha and background are reset here because fadeOutViews and showCompletedState change
        // them on holders that get recycled into other tiles.
        videoView.setAlpha(1.0f);
        videoView.setBackgroundColor(holder.itemView.getResources().getColor(R.color.gray_5_of_7));

        TextView videoKickText = holder.findTextView(R.id.video_kick_text);
        View videoIcon = holder.findView(R.id.video_icon);
        View videoCheckMark = holder.findView(R.id.video_check_mark);

        // Setup kick amount for positive kicks
        if (TypeUtils.isPositive(tileInfo.kickAmount))
        {
            videoIcon.setVisibility(View.VISIBLE);
            Resources res = videoKickText.getContext().getResources();
            int textResId = R.plurals.common_kick_amount_value;
            int kickAmount = tileInfo.kickAmount;
            videoKickText.setText(res.getQuantityString(textResId, kickAmount, kickAmount));
            videoKickText.setVisibility(View.VISIBLE);

            // The same completed test as at the end of bind: completed tiles get the check mark
            // and gray text, all others the blue kick text.
            if (videoController.isVideoSkipped(tileInfo.videoId) || TypeUtils.isTrue(tileInfo.programmaticVideoCompleted)) {
                videoCheckMark.setVisibility(View.VISIBLE);
                videoKickText.setTextColor(holder.itemView.getResources().getColor(R.color.gray_2_of_7));
            } else {
                videoCheckMark.setVisibility(View.GONE);
                videoKickText.setTextColor(holder.itemView.getResources().getColor(R.color.melmetroBlue));
            }
        }
        else
        {
            // With no positive kick amount, the icon, check mark and text are all hidden, whatever
            // the completed state.
            videoIcon.setVisibility(View.GONE);
            videoCheckMark.setVisibility(View.GONE);
            videoKickText.setVisibility(View.GONE);
        }

        // Setup the countdown view
        TextView countdownView = holder.findTextView(R.id.countdown_view);
        ProgressBar progressBar = (ProgressBar)holder.findView(R.id.progress_bar);
        View progressCheckMark = holder.findView(R.id.progress_check_mark);
        // The bar is parked full and invisible until updateCountdown sets real values, and the
        // countdown text is cleared so stale seconds from a recycled tile never show.
        progressBar.setMax(100);
        progressBar.setProgress(100);
        progressBar.setVisibility(View.INVISIBLE);

        countdownView.setAlpha(1.0f);
        countdownView.setText(null);
        countdownView.setVisibility(View.GONE);
        progressCheckMark.setAlpha(1.0f);
        progressCheckMark.setVisibility(View.GONE);

        // Reset retry
        View retry = holder.findView(R.id.retry_button);
        retry.setVisibility(View.GONE);

        // Skipped or completed tiles never start playback; the others are handed to the controller
        // with this holder's player view.
        if (videoController.isVideoSkipped(tileInfo.videoId) || TypeUtils.isTrue(tileInfo.programmaticVideoCompleted)) {
            showCompletedState(holder);
        } else {
            videoController.playInView(tileInfo, (StyledPlayerView) holder.findView(R.id.videoPlayerView), null, true, false);
        }

        // Logging is bound on both branches, after the views are set.
        logVideoTrackingEvents(holder, tileInfo);
    }

    @Override
    public TileViewHolder createViewHolder( ViewGroup parent )
    {
        TileViewHolder holder = super.createViewHolder( parent );
        setFullSpan( holder );
        // Listeners are attached once per holder rather than on each bind; the method references
        // keep this configurator as their target.
        holder.findView( R.id.click_view ).setOnClickListener( this::onClickView );
        holder.findView( R.id.retry_button ).setOnClickListener( this::onRetryClicked );
        return holder;
    }

    public void cancelPendingCallbacks()
    {
        // A null token removes every pending runnable and message on this handler, including a
        // fade still waiting out its delay.
        handler.removeCallbacksAndMessages(null);
    }

}
