/*
 * Runs a swipeable first-use walkthrough whose pages follow
 * FirstUseV2EducationAdapter.SCREEN_ORDER. Each page swaps the bottom controls, logs a page view
 * and crossfades a background image decoded off the main thread. Page changes flow from the
 * ViewPager listener into setPageView and loadImageInBackground, with currentIndex as the shared
 * position read by the next button, back press and the image task. Finishing by sign-up or skip
 * records skipRegistration, shows a spinner, subscribes to FirstUseController notifications and
 * asks the controller to prepare. onNotification then routes to the controller's next screen or to
 * login flow selection, or offers a retry on failure.
 */
package com.melmetro.app.launch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.onboarding.WalkinSimulationScreen;
import com.melmetro.app.registration.SelectLoginFlowScreen;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.rewards.TaldaRoScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.FirstUsePageIndicator;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;

public class FirstUseV2EducationScreen extends AppScreen implements INotificationObserver {

	/**
	 * Milliseconds shared by the fade-in of the bottom controls and the background crossfade.
	 */
	private static final int ANIMATION_TIME = 300;

	public enum FirstUseEducationScreenType {
		DEALS, KICKS, REWARDS, REGISTRATION
	}

	private ViewPager viewPager;
	private FirstUseV2EducationAdapter firstUseAdapter;
	private int defaultIndex;
	/**
	 * Page the pager last reported as selected; on a page change it is updated only after the
	 * image task has started, so the task still reads the page being left.
	 */
	private int currentIndex;

	private LinearLayout registrationButtons;
	private FirstUseController firstUseController;
	private NotificationCenter notificationCenter;

	private SKButton signupButton;
	private SKButton skipButton;
	private LinearLayout nextButton;
	private SKButton walkinSimulationButton;
	private FirstUsePageIndicator pageIndicator;
	private UserAccountDataSource userAccountDataSource;
	private ProgressDialog progressDialog;
	private ImageView backgroundImage;
	/**
	 * Most recent crossfade task, kept so that a newer page change or onPause can cancel it.
	 */
	private AsyncTask loadImageTask;
	
	/**
	 * Set when a finishing button is tapped and read only once the controller reports ready: true
	 * goes to the controller's next screen, false opens login flow selection.
	 */
	private boolean skipRegistration = false;

	
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		this.params = params;
		this.firstUseController = screenGlobals.firstUseController;
		this.userAccountDataSource = screenGlobals.userAccountDataSource;
		this.notificationCenter = screenGlobals.notificationCenter;
		this.defaultIndex = 0;
	}


	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.first_use_education_screen, container, false);
		backgroundImage = (ImageView) view.findViewById(R.id.background_image);
		FragmentManager fragmentManager = getChildFragmentManager();
		firstUseAdapter = new FirstUseV2EducationAdapter(fragmentManager, userAccountDataSource);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPager.setAdapter(firstUseAdapter);
		// Keeps up to three pages on each side alive, so swiping back and forth does not rebuild
		// the page fragments.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(defaultIndex);
		currentIndex = defaultIndex;

		registrationButtons = (LinearLayout) view.findViewById(R.id.registration_button_container);
		skipButton = (SKButton) registrationButtons.findViewById(R.id.skip_button);
		// Each button gets its own record with fixed action and element codes, handed to SKButton
		// together with eventLogger.
		SKAPI.ClientLogRecord skipRecord = new SKAPI.ClientLogRecord();
		skipRecord.action = 7;
		skipRecord.element = 32;
		skipButton.setupEventLog(skipRecord, eventLogger, null);
		skipButton.setOnClickListener(skipButtonListener);
		signupButton = (SKButton) registrationButtons.findViewById(R.id.signup_button);
		SKAPI.ClientLogRecord signinorupRecord = new SKAPI.ClientLogRecord();
		signinorupRecord.action = 7;
		signinorupRecord.element = 87;
		signupButton.setupEventLog(signinorupRecord, eventLogger, null);
		signupButton.setOnClickListener(signupButtonListener);
		
		walkinSimulationButton = (SKButton) view.findViewById(R.id.walkin_simulation_button);
		SKAPI.ClientLogRecord walkinSimulationRecord = new SKAPI.ClientLogRecord();
		walkinSimulationRecord.action = 7;
		walkinSimulationRecord.element = 95;
		walkinSimulationButton.setupEventLog(walkinSimulationRecord, eventLogger, null);
		walkinSimulationButton.setOnClickListener(walkinSimulationButtonListener);

		pageIndicator = (FirstUsePageIndicator) view.findViewById(R.id.first_use_indicator);
		pageIndicator.setIndicatorCounts(currentIndex, FirstUseV2EducationAdapter.SCREEN_ORDER.length);
		nextButton = (LinearLayout) view.findViewById(R.id.next_button);
		nextButton.setOnClickListener(nextButtonListener);

		// Applies the starting page's controls and logs its view here, because the page listener
		// is only attached further down and so gets no call for the initial page.
		setPageView(currentIndex);

		// load background asset 
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and has no alpha, halving the memory of
		// these full-screen backgrounds.
		bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// The first background is decoded synchronously so the screen is never shown without one;
		// later backgrounds go through BackgroundLoadImageTask.
		BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), FirstUseV2EducationAdapter.BACKGROUND_ASSET_IDS[currentIndex], bitmapFactoryOptions));
		backgroundImage.setImageDrawable(backgroundDrawable);


		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Order matters: loadImageInBackground reads currentIndex as the crossfade's start
			// image, so it runs before currentIndex moves to pos. Going from page 1 to 2 starts a
			// task with (1, 2), then sets currentIndex to 2, which lets that task's result be
			// shown.
			@Override
			public void onPageSelected(int pos) {
				pageIndicator.setIndicatorCounts(pos, firstUseAdapter.getCount());
				loadImageInBackground(pos);

				setPageView(pos);
				currentIndex = pos;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});


		return view;
	}

	/*
	 * The bottom button layout and registration buttons layout contextually change
	 * with each page.  Determine the page, hide/show the correct layout, and log
	 * a page view
	 */
	private void setPageView(int pos) {
		// Only element is set on this page-view record, and its code depends on the page type.
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		switch (FirstUseV2EducationAdapter.SCREEN_ORDER[pos]) {
		case DEALS:
			nextButton.setVisibility(View.VISIBLE);
			registrationButtons.setVisibility(View.GONE);
			// Hidden views have any running or filled-after fade cleared so it does not carry into
			// a later page.
			registrationButtons.clearAnimation();
			walkinSimulationButton.setVisibility(View.GONE);
			walkinSimulationButton.clearAnimation();
			logRecord.element = 88;
			break;
		case KICKS:
			nextButton.setVisibility(View.VISIBLE);
			registrationButtons.setVisibility(View.GONE);
			registrationButtons.clearAnimation();
			walkinSimulationButton.startAnimation(getFadeInAnimation());
			walkinSimulationButton.setVisibility(View.VISIBLE);
			logRecord.element = 89;
			break;
		case REWARDS:
			nextButton.setVisibility(View.VISIBLE);
			registrationButtons.setVisibility(View.GONE);
			registrationButtons.clearAnimation();
			walkinSimulationButton.setVisibility(View.GONE);
			walkinSimulationButton.clearAnimation();
			logRecord.element = 90;
			break;
		// Covers REGISTRATION, the last enum value, and any type not listed above.
		default:
			nextButton.setVisibility(View.GONE);
			registrationButtons.startAnimation(getFadeInAnimation());
			registrationButtons.setVisibility(View.VISIBLE);
			walkinSimulationButton.setVisibility(View.GONE);
			walkinSimulationButton.clearAnimation();
			// For a signed-in user the skip button is hidden and the sign-up button takes the
			// next-button text; its listener then treats the tap as a skip, since isLoggedInCheck
			// is true there as well.
			if (userAccountDataSource.isLoggedInCheck()) {
				skipButton.setVisibility(View.GONE);
				signupButton.setButtonText(R.string.first_use_education_next_button);
			}
			logRecord.element = 91;
			break;
		}
		eventLogger.detectedEvent(logRecord);
	}
	
	// This will load the on-screen asset in the background, 
	// actually using a TransitionDrawable with crossfading to the target image.
	// pagerTargetPosition is the pager page the user is moving to.
	// when the background task finishes, we make sure that the TransitionDrawable is applied to the intended image.
	private void loadImageInBackground(int pagerTargetPosition) {
		// A cancelled AsyncTask reports to onCancelled instead of onPostExecute, so a fast series
		// of swipes does not apply the crossfade of a superseded task.
		if ( loadImageTask != null ) loadImageTask.cancel(true);
		// Passes the page being left and the page being entered, in that order.
		loadImageTask = new BackgroundLoadImageTask().execute(currentIndex, pagerTargetPosition);
	}
	
	/**
	 * Decodes both backgrounds off the main thread and returns them as a two-layer
	 * TransitionDrawable; onPostExecute runs on the main thread and shows it only if the pager is
	 * still on the target page.
	 */
	private class BackgroundLoadImageTask extends AsyncTask<Integer, Void, TransitionDrawable> {
		
		private int pagerTargetPosition; // the last used value passed to pagerTargetPosition.
		
		@Override
		protected TransitionDrawable doInBackground(Integer... pagerPositionArray) {
			int pagerCurrentPosition = pagerPositionArray[0];
			pagerTargetPosition = pagerPositionArray[1];
			
			// the crossfade is between current and next image.
			BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
			bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapDrawable currentDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), FirstUseV2EducationAdapter.BACKGROUND_ASSET_IDS[pagerCurrentPosition], bitmapFactoryOptions));
			BitmapDrawable targetDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), FirstUseV2EducationAdapter.BACKGROUND_ASSET_IDS[pagerTargetPosition], bitmapFactoryOptions));
			// Layer 0 is the old image and layer 1 the new one; startTransition fades from the
			// first to the second.
			return new TransitionDrawable(new Drawable[] {currentDrawable, targetDrawable});
		}
		
		@Override
		protected void onPostExecute(TransitionDrawable background) {
			// If the user swiped again before decoding ended, currentIndex no longer equals the
			// target and the result is dropped, leaving the newer task's crossfade to be shown.
			if ( currentIndex == pagerTargetPosition ) {
				backgroundImage.setImageDrawable(background);
				background.startTransition(ANIMATION_TIME);
			}
		}
	
	}


	private AlphaAnimation getFadeInAnimation() {
		// Goes from fully transparent to fully opaque; a new instance is built on each call, so
		// two views never share one animation.
		AlphaAnimation animation = new AlphaAnimation(0,1);
		animation.setDuration(ANIMATION_TIME);
		animation.setFillAfter(true); // so it stays there after animation ends...
		return animation;
	}

	private void goToNextFragment() {
		// Clamped to the last page: with getCount() of 4 and currentIndex 3, min(4, 3) keeps the
		// pager on page 3, so extra calls on the last page change nothing.
		viewPager.setCurrentItem(Math.min(currentIndex + 1, firstUseAdapter.getCount() - 1));
	}

	private View.OnClickListener signupButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A signed-in user continues without the login flow; otherwise login flow selection
			// follows once the controller is ready.
			if (userAccountDataSource.isLoggedInCheck()) {
				skipRegistration = true;
			} else {
				skipRegistration = false;
			}
			finishEducationScreen();
		}
	};

	private View.OnClickListener skipButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			skipRegistration = true;
			finishEducationScreen();
		}
	};

	private View.OnClickListener nextButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
			// firstUseScreenType is the enum ordinal plus one, so DEALS logs 1 and REWARDS logs 3.
			logRecord.element = 29;
			logRecord.action = 7;	
			logRecord.firstUseScreenType = FirstUseV2EducationAdapter.SCREEN_ORDER[currentIndex].ordinal() + 1;			
			eventLogger.detectedEvent(logRecord);
			goToNextFragment();
		}
	};

	private View.OnClickListener walkinSimulationButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			HashMap<String, String> params = new HashMap<String, String>();
			// Tells the walk-in simulation which screen it came from; returning from it advances
			// this pager in didComeBackFromScreen.
			params.put("origin_screen", String.valueOf(78));
			goToScreen(WalkinSimulationScreen.class, params);
		}
	};

	private void finishEducationScreen() {
		// The spinner is only created when none is showing, so a retry from the error alert does
		// not stack dialogs; the user cannot cancel it.
		if (progressDialog == null || !progressDialog.isShowing())
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.common_loading_text), true, false);
		// Observers are added before prepareForOnlineFlow, so an outcome posted during that call
		// can still reach onNotification.
		notificationCenter.addObserver(this, "CreateGuestRequestFailure");
		notificationCenter.addObserver(this, "firstUseControllerFetchFailed");
		notificationCenter.addObserver(this, "firstUseControllerReady");
		firstUseController.prepareForOnlineFlow();		
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> userInfo) {
		// Every subscription is dropped on the first event, so each attempt handles at most one
		// outcome; a retry subscribes again.
		notificationCenter.removeObserver(this);
		if (eventName.equals("CreateGuestRequestFailure") || eventName.equals("firstUseControllerFetchFailed")) {
			progressDialog.dismiss();
			// The alert's message comes from the notification's ErrorMsg entry.
			showErrorAlert((String)userInfo.get("ErrorMsg"));
		} else if (eventName.equals("firstUseControllerReady")) {
			progressDialog.dismiss();
			if (skipRegistration)
				firstUseController.gotoNextScreen();
			else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("origin_screen", String.valueOf(78));
				goToScreen(SelectLoginFlowScreen.class, params);
			}
		}
	}

	private void showErrorAlert(String errorMessage) {
		// The alert cannot be cancelled; the positive button reruns the whole finish sequence, and
		// the negative one only closes it and leaves the user on the current page.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(R.string.first_use_reg_retry_text);
		builder.setMessage(errorMessage)
		.setCancelable(false)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finishEducationScreen();
			}
		})
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean shouldDisplayAppScreenHeader() {
		return false;
	}

	@Override
	public boolean shouldHideBack() {
		return true;
	}

	@Override
	public BackPressedState onBackPressed() {
		BackPressedState backState;
		// Back walks the pager one page at a time with a smooth scroll; only on the first page
		// does the activity handle it.
		if (currentIndex > 0) {
			viewPager.setCurrentItem(currentIndex - 1, true);
			backState = BackPressedState.DONT_GO_BACK;
		} else {
			backState = BackPressedState.PERFORM_ACTIVITY_BACK;
		}
		return backState;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling and clearing the task keeps any crossfade from landing while paused; the next
		// page change starts a fresh task.
		if (loadImageTask != null) {
			loadImageTask.cancel(true);
			loadImageTask = null;
		}
	}
	
	@Override
	public void onDestroy() {
		// Removes any subscriptions still pending from an unfinished finish attempt, so no
		// callback reaches a destroyed screen.
		notificationCenter.removeObserver(this);
		super.onDestroy();
	}
	
	/**
	 * goToNextFragment clamps, so returning while on the last page leaves the pager where it is.
	 */
	public void didComeBackFromScreen(Class<? extends AppScreen> screen) {
		if (screen.equals(TaldaRoScreen.class) || screen.equals(WalkinSimulationScreen.class)) {
			// move to the next fragment when we return from the rewards or walk-in simulation screen
			goToNextFragment();
		}
	}

	/**
	 * Returns an empty set for these two screens and null for all others, the same choice
	 * getPushExitAnimation makes, so this screen uses no animation when going to or coming back
	 * from them while other screens keep the default.
	 */
	public AnimationSet getPopEnterAnimation(String contextName,
			Class<? extends AppScreen> screenClass) {
		if (screenClass.equals(TaldaRoScreen.class) || screenClass.equals(WalkinSimulationScreen.class)) {
			return new AnimationSet(true); // use empty animation
		} else {
			return null; // the default transition
		}
	}
	
	public AnimationSet getPushExitAnimation(String contextName,
			Class<? extends AppScreen> screenClass) {
		if (screenClass.equals(TaldaRoScreen.class) || screenClass.equals(WalkinSimulationScreen.class)) {
			return new AnimationSet(true); // use empty animation
		} else {
			return null; // the default transition
		}
	}
}
