/*
 * Runs a first-run lesson overlay that steps the user through an intro, one or two tutorial video
 * tiles, a completed-videos screen, a reminder and a final lesson-completed message, saving each
 * stage number (1 to 5) through the shared FtueStateManager. createView finds the views, sets up a
 * two-column grid whose adapter accepts the local tile type, and copies the two bundled videos
 * from assets into the files directory, wrapping each in a tile. onOverlayShown creates a fresh
 * FtueSentenceAnimator and opens either the video step or the intro step. Each step then animates
 * its sentence through showSpannedText and moves on from a finish listener or a tap-to-continue
 * click. On hide, the animator is reset, the stage is marked completed, and the copied videos may
 * be deleted.
 */
package com.melmetro.app.ftue;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import app.overlay6.AbstractOverlay;
import app.overlay6.OverlaysManager;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.SKTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class FtueStoreLessonOverlay extends AbstractOverlay {

	/**
	 * Used both as the asset name to open and as the file name written under the files directory.
	 */
	public static final String SCAN_VIDEO_FILE_NAME = "howtoscan.mp4";
	public static final String WALKIN_VIDEO_FILE_NAME = "howtowalkin.mp4";
	/**
	 * Set as the tile's main image URL in loadScanVideo.
	 */
	public static final String SCAN_IMAGE_URL = "http://cdn.example/60-AxSH642X2C.jpeg#2x&1_5x";
	public static final String WALKIN_IMAGE_URL = "http://cdn.example/60-yGwxhHjPZw.png#2x&1_5x";
	/**
	 * playScanVideo compares the tile's id with this constant before queueing it on the video
	 * controller.
	 */
	public static final String SCAN_VIDEO_ID = "39650790025";
	public static final String WALKIN_VIDEO_ID = "42477661259";
	/**
	 * Unit argument for setTextSize; 2 is TypedValue.COMPLEX_UNIT_SP, so 18f and 24f are scaled
	 * pixels.
	 */
	public static final int TEXT_SIZE_UNIT = 2;
	public static final int STAGE_NONE = 0;
	/**
	 * Out of 255, so the blue background drawn by styleBlueBackground is 153/255 = 60% opaque.
	 */
	public static final int BACKGROUND_ALPHA = 153;
	/**
	 * resetLayout sets the small threshold for every step that calls it; showVideoStep then raises
	 * it to the large one.
	 */
	public static final int CLOSE_THRESHOLD_SMALL = 50;
	public static final int CLOSE_THRESHOLD_LARGE = 300;
	
	public ScreenGlobals screenGlobals;
	public Context context;
	public FtueStateManager lessonProgress;
	/**
	 * Recreated in onOverlayShown and set to null by releaseOverlay; showSpannedText,
	 * animateJeanImage and the click handlers dereference it.
	 */
	public FtueSentenceAnimator overlayController;
	public VideoController videoController;
	public FeedRecyclerViewAdapter adapter;
	
	// Views
	public DragConstraintLayout dragLayout;
	public ViewGroup rootView;
	public View pauseLessonButton;
	public View blueBackgroundView;
	public RoundImageView jeanImageView;
	public RoundImageView jeanImageViewAnimated;
	public SKTextView titleText;
	/**
	 * Each step sets it to the same string that the visible title animates.
	 */
	public SKTextView hiddenTitleText;
	public SKTextView tapToContinueButton;
	public SKRecyclerView tutorialRecyclerView;
	
	// Params for lesson
	public int scanKickAmount;
	public int walkinKickAmount;
	public int userScanCount;
	public int userWalkinCount;
	/**
	 * Formatted into the lesson-completed text.
	 */
	public String chainName;
	
	// Video Files
	public File scanVideoFile;
	public File walkinVideoFile;
	public TileInfoV2 scanVideoTile;
	public TileInfoV2 walkinVideoTile;
	/**
	 * Steps add tiles here and pass the adapter a copy of the list.
	 */
	public List<TileInfoV2> tiles = new ArrayList<>();
	/**
	 * Each step replaces this list before showSpannedText appends its sentence, so the animator
	 * gets that step's text.
	 */
	public List<SpannableString> textSpans = new ArrayList<>();

	@Override
	public void initialize(ScreenGlobals globals, OverlaySpec spec) {
		super.initialize(globals, spec);
		this.screenGlobals = globals;
		videoController = globals.videoController;
		lessonProgress = globals.ftueStateManager;
		scanKickAmount = spec.scanKickAmount;
		walkinKickAmount = spec.walkinKickAmount;
		userScanCount = spec.userScanCount;
		userWalkinCount = spec.userWalkinCount;
		chainName = spec.chainName;
	}

	@Override
	public boolean isCancelable() {
		// The user can cancel the overlay only while the state manager reports the tab stage.
		return lessonProgress.isInTabStage();
	}

	@Override
	public void onOverlayHidden(Context context, OverlaySpec spec) {
		// Drops the controller before the stage is marked complete, so no animation or listener
		// runs once the overlay is hidden.
		releaseOverlay();
		advanceLesson();
		// The copied video files are removed only when shouldShowFtueOverlay returns true for the
		// spec's counts.
		if (lessonProgress.shouldShowFtueOverlay(userScanCount, userWalkinCount)) {
			//Delete temporary video files
			deleteVideoFiles();
		}
		super.onOverlayHidden(context, spec);
	}

	@Override
	public void onOverlayShown(Context context, OverlaySpec spec) {
		super.onOverlayShown(context, spec);
		// A new controller is made each time the overlay is shown. It must exist before
		// showIntroStep or showVideoStep, because showSpannedText and animateJeanImage call it
		// directly.
		overlayController = new FtueSentenceAnimator(context);
		if (lessonProgress.isStartedByTap()) {
			showVideoStep();
		} else {
			showIntroStep();
		}
		// Posted 100 ms after showing so animateJeanImage reads the two image positions after the
		// overlay has been displayed.
		new Handler().postDelayed(this::animateJeanImage, 100);
	}

  @Override
	public View createView(Context context) {
		rootView = (ConstraintLayout) super.createView(context);
		this.context = context;
		//Finds the view to later instantiate gesture listener
		dragLayout = rootView.findViewById(R.id.parent_layout);
		//Find views
		titleText = rootView.findViewById(R.id.jean_dialog_tv);
		hiddenTitleText = rootView.findViewById(R.id.jean_dialog_tv_hidden);
		tapToContinueButton = rootView.findViewById(R.id.tap_to_continue_btn);
		tutorialRecyclerView = rootView.findViewById(R.id.tutorial_recycler_view);
		pauseLessonButton = rootView.findViewById(R.id.pause_lesson_btn);
		blueBackgroundView = rootView.findViewById(R.id.blue_background_view);
		jeanImageView = rootView.findViewById(R.id.jean_image_view);
		jeanImageViewAnimated = rootView.findViewById(R.id.jean_image_view_animated);
		
		//Clears the click listener of the main layout
		ConstraintLayout mainLayout = rootView.findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(null);
		
		// Two columns, so the scan and walk-in tiles can sit side by side.
		tutorialRecyclerView.setLayoutManager(new GridLayoutManager(getActivity().getBaseContext(), 2));
		//Tiles are added in showVideoStep() and showCompletedStep()
		adapter = new FeedRecyclerViewAdapter(screenGlobals, getActivity().getTopScreen(), null, tutorialRecyclerView, defaultTileTypes(), null);
		tutorialRecyclerView.setAdapter(adapter);
		
		// An IOException is only printed and the view is still returned.
		try {
			//Copy video files from assets and their corresponding data to show
			loadScanVideo(context);
			loadWalkinVideo(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public int getThemeResId() {
		return R.style.OverlayFTUE;
	}

  @Override
	public int getLayoutResId() {
		return R.layout.ftue_store_details_lesson_overlay;
	}

	@Override
	public View buildView() {
		return rootView;
	}

	/**
	 * A contextId of 0 means no lesson panel type is attached; for example (391, 7, 1) sets panel
	 * type 1.
	 */
	public final void logLessonEvent(int componentId, int uiObjectId, int contextId) {
		EventData eventData = new EventData(componentId, uiObjectId);
		if (contextId != 0) {
			eventData.setLessonPanelType(contextId);
		}
		eventLogger.logEvent(eventData);
	}

	public final void advanceLesson() {
		lessonProgress.markStageCompleted();
	}

	/**
	 * Safe to call more than once: after the first call the controller is null and the branch is
	 * skipped.
	 */
	public final void releaseOverlay() {
		if (!NullUtils.isNull(overlayController)) {
			overlayController.reset();
			overlayController = null;
		}
	}

	public final void deleteVideoFiles() {
		//Deletes the cached video file
		if (scanVideoFile.exists()) {
			scanVideoFile.delete();
		}
		if (walkinVideoFile.exists()) {
			walkinVideoFile.delete();
		}
	}
	
	public final void loadScanVideo(Context context) throws IOException {
		//Get video metadata (title)
		String title = context.getString(R.string.ftue_store_lesson_scan_video_title);
		scanVideoFile = copyAssetToFiles(context, SCAN_VIDEO_FILE_NAME);
		scanVideoTile = createVideoTile(SCAN_VIDEO_ID, 1, 3, toFileUrl(scanVideoFile), SCAN_IMAGE_URL,title);
	}

	public final void loadWalkinVideo(Context context) throws IOException {
		//Get video metadata (title)
		String title = context.getString(R.string.ftue_store_lesson_walkin_video_title);
		walkinVideoFile = copyAssetToFiles(context, WALKIN_VIDEO_FILE_NAME);
		walkinVideoTile = createVideoTile(WALKIN_VIDEO_ID, 1, 3, toFileUrl(walkinVideoFile), WALKIN_IMAGE_URL, title);
	}

	/**
	 * First step for a lesson not started by tap: not cancelable, stage 1, and when the animation
	 * ends the continue button appears.
	 */
	public final void showIntroStep() {
		setDialogCancelable(false);
		logLessonEvent(389, 3, 0);
		setStage(1);
		String text = context.getString(R.string.ftue_store_lesson_intro_text);
		textSpans = new ArrayList<>();
		showSpannedText(new SpannableString(text), this::showIntroContinueButton, this::dismiss, true);
	}

	private void showIntroContinueButton() {
		showTapToContinueButton();
		tapToContinueButton.setOnClickListener(this::onWatchWalkinClick);
	}

	/**
	 * Marks the tab as seen, hides the button and hands over to the video step, which replaces the
	 * hidden title when one of its cases matches.
	 */
	private void onWatchWalkinClick(View v) {
		logLessonEvent(391, 7, 1);
		clearLessonFlags();
		tapToContinueButton.setVisibility(View.GONE);
		hiddenTitleText.setText(context.getString(R.string.ftue_store_lesson_watch_walkin_and_scan_videos_text));
		showVideoStep();
	}

	/**
	 * Picks the tiles and sentence from the kick amounts and counts: both videos, scan only,
	 * walk-in only, or none. With none, the sentence stays empty and the completed step runs
	 * instead.
	 */
	public final void showVideoStep() {
		setDialogCancelable(true);
		setStage(2);
		resetLayout();
		dragLayout.setDraggingCloseThreshold(CLOSE_THRESHOLD_LARGE);
		styleBlueBackground();
		SpannableString spannableString = new SpannableString("");
		//Video(s) to watch
		if (shouldShowBothVideos()) {
			tiles.add(scanVideoTile);
			tiles.add(walkinVideoTile);
			hiddenTitleText.setText(context.getString(R.string.ftue_store_lesson_watch_walkin_and_scan_videos_text));
			spannableString = FtueSentenceAnimator.highlightSentence(context.getString(R.string.ftue_store_lesson_watch_walkin_and_scan_videos_text), context, false);
		}
		else if (hasScanVideoToWatch(scanKickAmount, userScanCount)) {
			tiles.add(scanVideoTile);
			hiddenTitleText.setText(context.getString(R.string.ftue_store_lesson_watch_scan_video_text));
			spannableString = FtueSentenceAnimator.highlightSentence(context.getString(R.string.ftue_store_lesson_watch_scan_video_text), context, false);
		} else if (hasWalkinVideoToWatch(walkinKickAmount, userWalkinCount)) {
			tiles.add(walkinVideoTile);
			hiddenTitleText.setText(context.getString(R.string.ftue_store_lesson_watch_walkin_video_text));
			spannableString = FtueSentenceAnimator.highlightSentence(context.getString(R.string.ftue_store_lesson_watch_walkin_video_text), context, false);
		}
		textSpans = new ArrayList<>();
		tapToContinueButton.setVisibility(View.GONE);
		// INVISIBLE rather than GONE, so the grid stays hidden until slideInView shows it.
		tutorialRecyclerView.setVisibility(View.INVISIBLE);
		adapter.appendTiles(new ArrayList<>(tiles));
		adapter.notifyDataSetChanged();
		attachListeners();

		//Go to the completed step if there are no videos to watch
		if (spannableString.length() == 0) {
			showCompletedStep();
		}
		else if (lessonProgress.isTileSeen()) {
			//Show the text without animation and slide in the video tiles
			titleText.setText(spannableString);
			showSpannedText(spannableString, null, this::dismiss, false);
			FtueSentenceAnimator.slideInView(tutorialRecyclerView);
			lessonProgress.saveSkipAnimations(false);
		}
		else {
			//Animate the text, then slide in the video tiles
			showSpannedText(spannableString, this::resetRecyclerScroll, this::dismiss, true);
		}
	}

	/**
	 * Stage 3. It raises the text to 24sp after resetLayout's 18sp and chooses tiles from the
	 * "with walk-in" and "with scan" eligibility checks, queueing each chosen video.
	 */
	public final void showCompletedStep() {
		setDialogCancelable(true);
		setStage(3);
		resetLayout();
		styleBlueBackground();
		hiddenTitleText.setText(context.getString(R.string.ftue_store_lesson_videos_completed_text));
		hiddenTitleText.setTextSize(TEXT_SIZE_UNIT, 24f);
		titleText.setTextSize(TEXT_SIZE_UNIT, 24f);
		String text = context.getString(R.string.ftue_store_lesson_videos_completed_text);
		textSpans = new ArrayList<>();
		SpannableString spannedText = new SpannableString(text);
		attachListeners();
		if (isScanVideoCompleted(scanKickAmount, userScanCount) && isWalkinVideoCompleted(walkinKickAmount, userWalkinCount)) {
			playScanVideo();
			playWalkinVideo();
			tiles.add(scanVideoTile);
			tiles.add(walkinVideoTile);
		}
		else if (isScanVideoCompleted(scanKickAmount, userScanCount)) {
			playScanVideo();
			tiles.add(scanVideoTile);
		} else if (isWalkinVideoCompleted(walkinKickAmount, userWalkinCount)) {
			playWalkinVideo();
			tiles.add(walkinVideoTile);
		}
		tapToContinueButton.setVisibility(View.INVISIBLE);
		adapter.appendTiles(new ArrayList<>(tiles));
		adapter.notifyDataSetChanged();
		tutorialRecyclerView.setVisibility(View.VISIBLE);
		// Both branches lead to the reminder step. The seen path wires onCompletedWatchClick at
		// once, while the animated path wires onResumeClick after the text finishes, and both log
		// (391, 7, 2).
		if (lessonProgress.isTileSeen()) {
			//Show the text without animation
			titleText.setText(spannedText);
			tapToContinueButton.setVisibility(View.VISIBLE);
			tapToContinueButton.setOnClickListener(this::onCompletedWatchClick);
			showSpannedText(spannedText, null, this::dismiss, false);
			lessonProgress.saveSkipAnimations(false);
		}
		else {
			//Animate the text, then show the continue button
			showSpannedText(spannedText, this::showFinishButton, this::dismiss, true);
		}
		
	}

	private void onCompletedWatchClick(View v) {
		logLessonEvent(391, 7, 2);
		removeListeners();
		showReminderStep();
	}

	private void showFinishButton() {
		showTapToContinueButton();
		tapToContinueButton.setOnClickListener(this::onResumeClick);
	}

	/**
	 * Reached from the resume button of the final step; it records the spec's counts through
	 * completeLessonIfEligible and then dismisses the overlay.
	 */
	private void onIntroContinueClick(View v) {
		logLessonEvent(391, 7, 4);
		recordUserCounts(userScanCount, userWalkinCount);
		dismiss();
	}

	/**
	 * Stage 4, not cancelable. The grid is hidden and the blue view becomes a fixed-height
	 * gradient band instead of the translucent full background.
	 */
	public final void showReminderStep() {
		setDialogCancelable(false);
		setStage(4);
		resetLayout();
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) blueBackgroundView.getLayoutParams();
		// Converts 148dp to pixels for the current screen; at a density of 2.0 that gives 296 px.
		params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, context.getResources().getDisplayMetrics());
		dragLayout.setBackground(null);
		blueBackgroundView.setLayoutParams(params);
		blueBackgroundView.setBackground(context.getDrawable(R.drawable.ftue_tooltip_blue_gradient_background));
		hiddenTitleText.setText(context.getString(R.string.ftue_store_lesson_reminder_text));
		String text = context.getString(R.string.ftue_store_lesson_reminder_text);
		textSpans = new ArrayList<>();
		SpannableString spannedText = new SpannableString(text);
		tutorialRecyclerView.setVisibility(View.GONE);
		showSpannedText(spannedText, this::showTapToContinueButton, this::dismiss, true);
		// The click handler is attached right away, but the button becomes visible only when the
		// animation finishes.
		tapToContinueButton.setOnClickListener(this::onCompletedContinueClick);
	}

	private void onCompletedContinueClick(View v) {
		tapToContinueButton.setVisibility(View.INVISIBLE);
		logLessonEvent(391, 7, 3);
		showLessonCompletedStep();
	}

	/**
	 * Stage 5. The dismiss listener is null, and the resume button appears only after the
	 * animation ends.
	 */
	public final void showLessonCompletedStep() {
		setDialogCancelable(false);
		setStage(5);
		resetLayout();
		hiddenTitleText.setText(String.format(context.getString(R.string.ftue_store_lesson_completed_text), chainName));
		String text = String.format(context.getString(R.string.ftue_store_lesson_completed_text), chainName);
		textSpans = new ArrayList<>();
		showSpannedText(new SpannableString(text), this::showResumeButton, null, true);
	}

	private void showResumeButton() {
		tapToContinueButton.setVisibility(View.VISIBLE);
		tapToContinueButton.setOnClickListener(this::onIntroContinueClick);
	}

	private void onResumeClick(View view) {
		removeListeners();
		logLessonEvent(391, 7, 2);
		showReminderStep();
	}

	private void showTapToContinueButton() {
		tapToContinueButton.setVisibility(View.VISIBLE);
	}

	private void animateJeanImage() {
		// The offsets are the target image's position minus the static image's; for example, with
		// x values of 300 and 40, translateX is 260. The static image is then hidden while the
		// sweep runs.
		overlayController.setTranslateX(jeanImageViewAnimated.getX() - jeanImageView.getX());
		overlayController.setTranslateY(jeanImageViewAnimated.getY() - jeanImageView.getY());
		jeanImageView.setVisibility(View.INVISIBLE);
		overlayController.sweepImage(false);
	}

	public final void playScanVideo() {
		// Queued only when the tile still carries the bundled id and the state manager reports
		// scans.
		if (scanVideoTile.videoId.equals(SCAN_VIDEO_ID) && lessonProgress.hasScans()) {
			videoController.addPendingVideoId(scanVideoTile.videoId);
		}
	}

	public final void playWalkinVideo() {
		if (walkinVideoTile.videoId.equals(WALKIN_VIDEO_ID) && lessonProgress.hasWalkins()) {
			videoController.addPendingVideoId(walkinVideoTile.videoId);
		}
	}

	public final void setStage(int stage) {
		lessonProgress.saveStage(stage);
	}

	public final void clearLessonFlags() {
		lessonProgress.markTabSeen();
	}

	/**
	 * Both kick amounts must be positive and both counts zero, and then at least one tip must be
	 * eligible; with scanKickAmount 0 this returns false and showVideoStep falls through to the
	 * single-video checks.
	 */
	public final boolean shouldShowBothVideos() {
		if (scanKickAmount > 0 && walkinKickAmount > 0 && userScanCount == 0 && userWalkinCount == 0) {
			return (lessonProgress.isEligibleForScanTip(scanKickAmount, userScanCount) || lessonProgress.isEligibleForWalkinTip(walkinKickAmount, userWalkinCount));
		}
		return false;
	}

	public final boolean hasScanVideoToWatch(int scanKickAmount, int userScanCount) {
		return lessonProgress.isEligibleForScanTip(scanKickAmount, userScanCount);
	}

	public final boolean isScanVideoCompleted(int scanKickAmount, int userScanCount) {
		return lessonProgress.isEligibleForScanTipWithWalkin(scanKickAmount, userScanCount);
	}

	public final boolean hasWalkinVideoToWatch(int walkinKickAmount, int userWalkinCount) {
		return lessonProgress.isEligibleForWalkinTip(walkinKickAmount, userWalkinCount);
	}

	public final boolean isWalkinVideoCompleted(int walkinKickAmount, int userWalkinCount) {
		return lessonProgress.isEligibleForWalkinTipWithScan(walkinKickAmount, userWalkinCount);
	}

	public final String toFileUrl(File file) {
		return "file://" + file.getAbsolutePath();
	}

	/**
	 * Type -999 is the only type in defaultTileTypes, which is the set the adapter is built with
	 * in createView.
	 */
	public final TileInfoV2 createVideoTile(String videoId, int videoUrlType, int kickAmount, String videoUrl, String mainImageUrl, String title) {
		TileInfoV2 tile = new TileInfoV2();
		tile.type = -999;
		tile.videoId = videoId;
		tile.kickAmount = kickAmount;
		tile.videoUrl = videoUrl;
		tile.title = title;
		tile.videoUrlType = videoUrlType;
		tile.mainImageUrl = mainImageUrl;
		return tile;
	}

	/**
	 * Reconfigures the shared animator for each step and appends the sentence to textSpans. The
	 * animation is scheduled with 600 only when startAnimation is true; non-animated callers set
	 * titleText themselves.
	 */
	public final void showSpannedText(SpannableString textSpan, FtueSentenceAnimator.TextAnimationFinishListener finishListener, FtueSentenceAnimator.OverlayDismissListener dismissListener, boolean startAnimation) {
		overlayController.setTextView(titleText);
		overlayController.setAnimatedImage(jeanImageView);
		overlayController.setTargetImage(jeanImageViewAnimated);
		textSpans.add(textSpan);
		overlayController.setAnimatedSentences(textSpans);
		overlayController.setFinishListener(finishListener);
		overlayController.setDismissListener(dismissListener);
		overlayController.setOverlayLayout(dragLayout);
		if (startAnimation) {
			overlayController.scheduleText(600);
		}
	}

	public final void recordUserCounts(int userScanCount, int userWalkinCount) {
		lessonProgress.completeLessonIfEligible(userScanCount, userWalkinCount);
	}

	public final HashSet<Integer> defaultTileTypes() {
		return new HashSet<>(Collections.singletonList(-999));
	}
	
	public final boolean isLessonActive() {
		return lessonProgress.isLessonInProgress();
	}

	/**
	 * Dragging past the threshold and tapping the blue background do the same thing: log (393, 87,
	 * 0), reveal the full text and mark the stage completed. A plain tap on the overlay only
	 * reveals the text.
	 */
	private void onDragClose() {
		logLessonEvent(393, 87, 0);
		overlayController.showAllText();
		advanceLesson();
	}

	private void onOverlayClick(View v) {
		overlayController.showAllText();
	}

	private void onBlueBackgroundClick(View v) {
		logLessonEvent(393, 87, 0);
		overlayController.showAllText();
		advanceLesson();
	}

	/**
	 * Counterpart of attachListeners; the pause button is hidden while the drag and tap handlers
	 * are detached and shown again when they are attached.
	 */
	public final void removeListeners() {
		dragLayout.setCloseListener(null);
		dragLayout.setOnClickListener(null);
		blueBackgroundView.setOnClickListener(null);
		pauseLessonButton.setVisibility(View.INVISIBLE); //Should not be clickable
	}

	public final void attachListeners() {
		dragLayout.setCloseListener(this::onDragClose);
		dragLayout.setOnClickListener(this::onOverlayClick);
		blueBackgroundView.setOnClickListener(this::onBlueBackgroundClick);
		pauseLessonButton.setVisibility(View.VISIBLE); //Should be clickable
	}

	/**
	 * Shared reset that every step except the intro runs first: small close threshold, empty
	 * title, 18sp text and an invisible continue button.
	 */
	public final void resetLayout() {
		dragLayout.setDraggingCloseThreshold(CLOSE_THRESHOLD_SMALL);
		titleText.setText("");
		hiddenTitleText.setTextSize(TEXT_SIZE_UNIT, 18f);
		titleText.setTextSize(TEXT_SIZE_UNIT, 18f);
		tapToContinueButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Moves the blue colour from the blue view onto the drag layout and applies the 60% alpha to
	 * that layout's background.
	 */
	public final void styleBlueBackground() {
		blueBackgroundView.setBackground(null);
		dragLayout.setBackgroundColor(context.getResources().getColor(R.color.programmatic_video_blue, null));
		dragLayout.getBackground().setAlpha(BACKGROUND_ALPHA);
	}

	public final void setDialogCancelable(boolean cancelable) {
		// With no current dialog the call does nothing.
		Dialog dialog = OverlaysManager.getInstance().getDialog();
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	private void resetRecyclerScroll() {
		FtueSentenceAnimator.slideInView(tutorialRecyclerView);
	}

	//Copies an asset into the app's files directory
	public static File copyAssetToFiles(Context context, String assetName) throws IOException {
		// Any existing file with the same name in the files directory is overwritten.
		File outFile = new File(context.getFilesDir(), assetName);
		try (InputStream in = context.getAssets().open(assetName);
		     FileOutputStream out = new FileOutputStream(outFile)) {
			byte[] buffer = new byte[1024];
			int bytesRead;
			// Copies in 1024-byte chunks until read returns no more bytes; both streams are closed
			// by try-with-resources.
			while ((bytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			// Rethrows any open, read or write failure as a new IOException that keeps the
			// original as its cause.
			throw new IOException("Could not open video file", e);
		}
		return outFile;
	}
}
