/*
 * Describes one overlay to present, with its layout, timing, text, buttons, awards, sharing,
 * tracking and many flow-specific values, all parsed from a single JSON object by fromJson. Most
 * fields are plain values left exactly as parsed. postProcess turns every Boolean field that is
 * still null, ten in all, into false and forwards the call to the points response, the viewability
 * details, each button, the kickgood details, each award and the offer token when these are
 * present. cloneObject copies the overlay by re-parsing its toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/*
 * JSON API Object
 */
@Instrumented
public class OverlaySpec extends IAPIObject implements PostProcessable {

	// fields
	public Long autoDismissDuration;
	public String backgroundColor;
	public String chainId;
	public String configurationId;
	public Integer costInKicks;
	public Integer pelmedorOverlayType;
	public Integer originScreen;
	public String overlayType;
	public Long startDelay;
	/**
	 * Null when absent from the JSON until postProcess runs, then false; the same holds for every
	 * other Boolean field in this class.
	 */
	public Boolean tapToDismiss;
	public String targetSkurl;

	public String title;
	public String message;
	public String cancelButtonTitle;
	public String buttonTitle;
	public String buttonUrl;

	public Boolean showsChrome;

	public Boolean extendsAboveIosStatusBar;

	public Integer userWalkinCount;

	public Integer userScanCount;

	public Boolean poppable;

	public OverlayKickgoodDetails kickgoodDetails;

	public Integer numKicks;
	public Integer walkinKickAmount;
	public Integer scanKickAmount;

	public Boolean flyUp;

	public Integer totalKicksThisTrip;

	public Boolean awardIsOnline;
	public Integer nusbLayoutVersion;
	public String videoId;
	public String videoUrl;
	public String youtubeVideoId;
	public Boolean hasScannedAtLocationToday;
	public String webviewUrl;
	public String sharingTeaserText;
	public String productFamilyId;
	public ViewabilityTrackingDetails viewabilityTrackingDetails;
	public String productFamilyTitle;
	public String mainImageUrl;
	public String subtitle;
	public List<OverlayButton> buttons;
	public String soundFile;
	public String friendId;
	public Integer overlayFlowType;
	public Double countdownBonusScanMultiplier;
	public String sharingSkLink;
	public List<Award> awards;
	public String scanMissionId;
	public Boolean showChains;
	public String userEmail;
	public String password;
	public String googleIdToken;
	public String facebookAccessToken;
	public Integer frequencyCardNumStamps;
	public Integer frequencyCardAnimate;
	public String trackingUrl;
	public Boolean isSaved;
	public Long dismissDelayDuration;
	public List<String> preloadUrls;
	public Long frequencyCardId;
	public Integer templateId;
	public String productId;
	public Integer rewardOverlayType;
	public String rewardId;
	public Integer btleId;
	public String locationId;
	public Boolean showFirstScanAnimation;
	public String chainLogoUrl;
	public String chainName;
	public String awardErrorMessage;
	public String chainIsOnlineStore;
	public String productName;
	public ViewGroup views;
	public CommonPointsResponse pointsResponse;
	public EntityToken offerToken;
	public String departmentId;
	public String denominationId;
	public String seeAllScansSkUrl;
	public String activeUserEngagementPrimerQuestion;
	public String activeUserEngagementSurveyQuestion;
	public String activeUserEngagementSurveyUrl;
	public String activeUserEngagementSecondaryQuestion;
	public String activeUserEngagementSkUrl;
	public String rateTheAppPrimerQuestion;
	public String rateTheAppSurveyQuestion;
	public String rateTheAppSurveyUrl;
	public String rateTheAppRatingMessage;
	public ViewGroup extraViews;
	public Integer celebratoryOverlaySubtype;
	public Integer awardOverlayState;
	public String awardExtraMessage;
	public String awardDeptName;
	public String awardStoreLogo;
	public String presenceCode;
	public ViewGroup ballViews;
	public String coachMarkKey;
	public Integer coachMarkMaxViewCount;
	public String sharingPlatformImageUrl;
	public Integer verticalAlignType;

	//// constructors
	public OverlaySpec() {}

	/**
	 * Parsing and post-processing happen inside one try block, so an exception from either one,
	 * including one from a nested object's postProcess, makes the method return null after
	 * printing the stack trace.
	 */
	public static OverlaySpec fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OverlaySpec overlaySpec = GsonInstrumentation.fromJson(gson, rawJson, OverlaySpec.class);
			if (postProcess)
				overlaySpec.postProcess();
			return overlaySpec;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
		// The order of these steps has no effect on the result, because each step reads and writes
		// only its own field of this object.
		if (tapToDismiss == null)
			tapToDismiss = false;
		if (pointsResponse != null)
			pointsResponse.postProcess();
		if (showsChrome == null)
			showsChrome = false;
		if (extendsAboveIosStatusBar == null)
			extendsAboveIosStatusBar = false;
		if (viewabilityTrackingDetails != null)
			viewabilityTrackingDetails.postProcess();
		// Buttons are post-processed in list order, and each one forwards to its styles and
		// action, so the action flags of those buttons also become non-null here.
		if (buttons != null) {
			for (OverlayButton overlayButton : buttons) {
				overlayButton.postProcess();
			}
		}
		if (poppable == null)
			poppable = false;
		if (kickgoodDetails != null)
			kickgoodDetails.postProcess();
		if (flyUp == null)
			flyUp = false;
		// Awards are handled the same way, with one postProcess call for each list element in
		// order.
		if (awards != null) {
			for (Award award : awards) {
				award.postProcess();
			}
		}
		if (awardIsOnline == null)
			awardIsOnline = false;
		if (offerToken != null)
			offerToken.postProcess();
		if (showChains == null)
			showChains = false;
		if (hasScannedAtLocationToday == null)
			hasScannedAtLocationToday = false;
		if (showFirstScanAnimation == null)
			showFirstScanAnimation = false;
		if (isSaved == null)
			isSaved = false;
	}

	@Override
	public OverlaySpec cloneObject(boolean postProcess) {
		// Calls the static fromJson on OverlaySpec explicitly, which is the same method the other
		// classes call unqualified; text that fails to re-parse yields null.
		return OverlaySpec.fromJson(toString(), postProcess);
	}

}
