/*
 * Turns VAST ad sources into playable ads for a media player and inserts them into its playlist.
 * An ad break copies its display settings from a default break, then takes per-break overrides
 * from a Gson-parsed dictionary (generateAdBreaks, configureFromDictionary). onPreload fetches and
 * parses each source, follows wrapper chains, and splits the inline ads into a "pod" to play and a
 * "buffet" of spares; both lists are stored in fields. onTrigger reads those fields and either
 * builds linear media units with click, countdown, icon and skip overlays and inserts them before
 * the current content, or builds banner overlays for non-linear breaks. onUnload removes every
 * playlist unit whose sourceAdBreak is this break, so the expected order is configure, preload,
 * trigger, and optionally unload.
 */
package com.minevel.media.events;

import android.graphics.Bitmap;

import com.minevel.media.APSMediaBuilder;
import com.minevel.media.APSMediaPlayer;
import com.minevel.media.APSMediaTrackableObject;
import com.minevel.media.APSMediaTrackingEvents;
import com.minevel.overlaycontrollers.APSMediaPlayerSkipOverlayController;
import com.minevel.utilities.GetImageAsync;
import com.minevel.utilities.VPUtilities;
import com.minevel.vast.APSVASTAdNode;
import com.minevel.vast.APSVASTCreativeNode;
import com.minevel.vast.APSVASTIconNode;
import com.minevel.vast.APSVASTInLineNode;
import com.minevel.vast.APSVASTLinearNode;
import com.minevel.vast.APSVASTMediaFileNode;
import com.minevel.vast.APSVASTNonLinearAdsNode;
import com.minevel.vast.APSVASTNonLinearNode;
import com.minevel.vast.APSVASTRootNode;
import com.minevel.vast.APSVASTWrapperNode;
import com.minevel.vast.APSVASTXMLNode;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * One ad break of a given type, holding its sources, the ads parsed from them, and every display
 * setting applied to the units and overlays it creates.
 */
public class APSVastAdBreak extends APSMediaEvent {
	/**
	 * Offset string from the dictionary's "offset" key, read only for mid-content and non-linear
	 * breaks; onTrigger copies it into each non-linear overlay's offset metadata.
	 */
	public String adOffset;
	/**
	 * Set true by generateAdBreaks when a mid-content or non-linear break has no "offset"; pre-
	 * and post-content breaks leave it false.
	 */
	public boolean isDynamicAdBreak;
	
	/**
	 * Passed as the "dismissAction" parameter of banner overlays; configureFromDictionary maps
	 * "doNothing", "closeOverlay" and "skipUnit" to it and keeps the old value for any other
	 * string.
	 */
	public APSMediaBuilder.APSWebviewDismissedAction afterBannerTapped;
	/**
	 * Passed as the "dismissAction" of the full-screen click-through button on linear ads; only
	 * "doNothing" and "skipUnit" are recognised for it.
	 */
	public APSMediaBuilder.APSWebviewDismissedAction afterVideoAdTapped;
	
	/**
	 * Priority list for choosing a media file: the first MIME type here that has at least one
	 * matching MediaFile decides which files are considered, so order matters more than content.
	 */
	public ArrayList<String> prefferedVideoMimeTypes;
	
	/**
	 * Control bar placement given to every linear ad unit; "top" and "bottom" select a bar, any
	 * other position string selects none.
	 */
	public APSMediaUnit.APSMediaControlsDisplay controlsDisplayForAds;
	/**
	 * Rebuilt on every configureFromDictionary call, from the "controls" map or from an empty map,
	 * and shared by reference with every unit this break creates.
	 */
	public HashMap<String, Object> controlsParametersForAds;

	/**
	 * Icon height as a percentage of the player height; also scales numeric icon yPosition values
	 * into a percentage offset.
	 */
	public float defaultIconHeightPercentage;

	/**
	 * Kind of break; pre-, mid- and post-content take the linear path in onTrigger and non-linear
	 * takes the overlay path.
	 */
	public APSVASTConfigurationOptions type;
	/**
	 * Ad sources: URL strings or already parsed nodes. onPreload loads String entries and
	 * APSVASTRootNode entries and passes over any other object, though each entry still advances
	 * the source index.
	 */
	protected ArrayList<Object> sources;
	
	public APSMediaOverlay.APSMediaOverlayPosition countdownPosition;
	public APSMediaOverlay.APSMediaOverlayPosition skipButtonPosition;
	public APSMediaOverlay.APSMediaOverlayPosition nextMediaCountdownPosition;

	public String countdownText;
	public String countdownFont;
	public String countdownSize;
	public String countdownColor;

	/**
	 * Skip offset used when the Linear node has no skipoffset attribute; -1 means no skip overlay
	 * is added.
	 */
	public int defaultSkipOffset;
	public int skipButtonBorderRadius;
	public String skipButtonText;
	public String skipButtonTextColor;
	public String skipButtonBorderColor;
	public String skipButtonBackgroundColor;
	public String skipButtonWidth;
	public String skipButtonHeight;
	public String skipButtonProgressCircleColor;
	public String skipButtonProgressCircleTextColor;
	public String skipButtonProgressCircleTrackColor;

	public APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition skipButtonProgressPosition;
	/**
	 * Handed to APSVASTRootNode.getAdsWithFallback to decide which ads form the pod; the ads it
	 * leaves out become the buffet.
	 */
	public APSVASTRootNode.APSAdPodFallback adPodFallbackStrategy;

	/**
	 * Start points that "#n" time offsets refer to, counted from 1, and whose first entry "start"
	 * uses.
	 */
	public ArrayList<String> defaultAdBreakPositions;

	/**
	 * End-point length for a banner overlay when the NonLinear node has no usable
	 * minSuggestedDuration; written as a relative "+N" end point.
	 */
	public int defaultBannerAdBreakDuration;
	/**
	 * Banner size limit; a non-linear creative larger than this is only accepted when it is marked
	 * scalable, and the limit's aspect ratio (320/50 = 6.4 by default) is the target when choosing
	 * between creatives.
	 */
	public int bannerMaxSizeWidth;
	public int bannerMaxSizeHeight;

	/**
	 * Applied only when allowMultipleAds is false and more than one pod ad was found: drop the
	 * break, keep the first ad, or keep one chosen at random.
	 */
	public APSMediaBuilder.APSResolvMultipleAdsConflictsBy multipleAdsConflictsPolicy;

	/**
	 * Written into each linear unit's "aps_meta_type" metadata so other code can tell which kind
	 * of break produced the unit.
	 */
	public static final String APSVastPrerollUnit = "prerolls.";
	public static final String APSVastMidrollUnit = "midrolls.";
	public static final String APSVastPostrollUnit = "postrolls.";

	/**
	 * Extra metadata from the dictionary's "metadata" map, merged into every linear unit at
	 * trigger time.
	 */
	public HashMap<String, Object> metadata;
	
	/**
	 * Copied onto every unit this break creates as unit.debug.
	 */
	public boolean debugMode;

	/**
	 * When true, banner overlays take exactly the maximum size; otherwise each side is the smaller
	 * of the creative's size and the maximum.
	 */
	public boolean stretchBannersToMaxSize;

	public int skipButtonPadding;

	public String countdownWidth;
	public String countdownHeight;

	/**
	 * When true, each linear ad gets a text countdown overlay.
	 */
	public boolean showCountdown;

	/**
	 * Position given to banner overlays whose AdParameters did not name one.
	 */
	public APSMediaOverlay.APSMediaOverlayPosition bannerPosition;
	
	/**
	 * Close button on banners; it is configured only when this is true and the creative's
	 * AdParameters do not set "closable" to false.
	 */
	public boolean showBannerCloseButton;
	/**
	 * Optional close button image, downloaded during configureFromDictionary and shared by
	 * reference with every banner overlay and copied break.
	 */
	public Bitmap bannerCloseButtonImage;
	public String bannerCloseButtonBackgroundColor;
	public float bannerCloseButtonInitialAlpha;
	public float bannerCloseButtonFinalAlpha;
	public int bannerCloseButtonSize;
	public int bannerCloseButtonOffsetX;
	public int bannerCloseButtonOffsetY;
	public String bannerCloseButtonProgressColor;

	public float iconFadeInDuration;
	public float bannerFadeInDuration;
	public String bannerCloseButtonXColor;
	public String bannerCloseButtonTrackColor;
	
	/**
	 * Becomes the banner overlay's "activationOffset"; the closeButton "activationOffset" key
	 * overrides the banners "skipOffset" key because it is read later.
	 */
	public int bannerSkipOffset;
	/**
	 * When set, written to the process-wide "http.agent" system property before each VAST URL
	 * fetch, so it affects other HTTP requests in the same process too.
	 */
	public String userAgent;
	
	/**
	 * When false, onPreload passes a null wrapper list, and adsForRootWithWrappers then neither
	 * follows Wrapper ads nor aggregates their data.
	 */
	public boolean followWrappers;
	/**
	 * When false, the multiple-ads conflict policy trims the pod to one ad.
	 */
	public boolean allowMultipleAds;

	/**
	 * Sets the defaults that copyAdBreak later overwrites from a default break; the breaks built
	 * from dictionaries start from that copy, not from these values directly.
	 */
	public APSVastAdBreak() {
		// default configuration
		sources = new ArrayList<>();
		afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
		afterVideoAdTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
		prefferedVideoMimeTypes = new ArrayList<>(Arrays.asList("video/mp4", "mobile/mp4", "mobile/m3u8", "application/x-mpegURL","application/vnd.apple.mpegURL", "vnd.apple.mpegURL", "video/mpeg", "video/mp4", "video/m3u8"));
		skipButtonBorderRadius = 10;
		userAgent = null;
		controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayNone;
		defaultIconHeightPercentage = 10.0f;
		showCountdown = true;
		countdownPosition = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomLeft;
		iconFadeInDuration = 0.5f;
		bannerFadeInDuration = 0.5f;
		skipButtonPosition = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomRight;
		// -1 means no skip button unless the VAST Linear node gives its own skipoffset.
		defaultSkipOffset = -1;
		skipButtonProgressPosition = APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionRight;
		skipButtonPadding = 5;
		skipButtonWidth = "75";
		skipButtonHeight = "30";
		countdownWidth = "64%";
		countdownHeight = "30";
		defaultBannerAdBreakDuration = 10;
		bannerMaxSizeWidth = 320;
		bannerMaxSizeHeight = 50;
		stretchBannersToMaxSize = false;
		multipleAdsConflictsPolicy = APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsBySelectingFirst;
		// By default every ad the fallback selects goes into the pod.
		adPodFallbackStrategy = APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectAll;
		// Banner close button becomes active after this many units of playback time, as
		// interpreted by the overlay code.
		bannerSkipOffset = 3;
		bannerPosition = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottom;
		showBannerCloseButton = true;
		bannerCloseButtonInitialAlpha = 0.5f;
		bannerCloseButtonFinalAlpha = 0.7f;
		bannerCloseButtonSize = 20;
		bannerCloseButtonOffsetX = 0;
		bannerCloseButtonOffsetY = 0;
		debugMode = false;
	}
	
	//copy initializer to duplicate from original one
	public static APSVastAdBreak copyAdBreak(APSVastAdBreak defaultAdBreak) {
		// Copies every configuration field from the default break into a fresh instance. Lists get
		// new containers so adding to one break's sources, MIME types or positions does not change
		// the other, but their elements, the controls parameter map and the close button bitmap
		// are shared. metadata and isDynamicAdBreak are not copied; generateAdBreaks sets them
		// afterwards.
		APSVastAdBreak newAdBreak = new APSVastAdBreak();
		
		newAdBreak.sources = new ArrayList<>();
		newAdBreak.sources.addAll(defaultAdBreak.sources);
		newAdBreak.type = defaultAdBreak.type;
		newAdBreak.adOffset = defaultAdBreak.adOffset;
		newAdBreak.afterVideoAdTapped = defaultAdBreak.afterVideoAdTapped;
		newAdBreak.afterBannerTapped = defaultAdBreak.afterBannerTapped;
		// A default break with a null MIME list yields an empty list here, not the constructor's
		// list, and an empty list lets no media file match.
		newAdBreak.prefferedVideoMimeTypes	= new ArrayList<>();

		if (defaultAdBreak.prefferedVideoMimeTypes != null) {
			newAdBreak.prefferedVideoMimeTypes.addAll(defaultAdBreak.prefferedVideoMimeTypes);
		}

		newAdBreak.controlsDisplayForAds = defaultAdBreak.controlsDisplayForAds;
		// Shared map: a later change to the default break's map contents is seen by every copy
		// until configureFromDictionary replaces the reference.
		newAdBreak.controlsParametersForAds = defaultAdBreak.controlsParametersForAds;
		newAdBreak.multipleAdsConflictsPolicy = defaultAdBreak.multipleAdsConflictsPolicy;
		newAdBreak.countdownPosition = defaultAdBreak.countdownPosition;
		newAdBreak.skipButtonPosition = defaultAdBreak.skipButtonPosition;
		newAdBreak.nextMediaCountdownPosition = defaultAdBreak.nextMediaCountdownPosition;
		newAdBreak.countdownWidth = defaultAdBreak.countdownWidth;
		newAdBreak.countdownHeight = defaultAdBreak.countdownHeight;
		newAdBreak.countdownText = defaultAdBreak.countdownText;
		newAdBreak.countdownFont = defaultAdBreak.countdownFont;
		newAdBreak.countdownSize = defaultAdBreak.countdownSize;
		newAdBreak.countdownColor = defaultAdBreak.countdownColor;
		newAdBreak.defaultSkipOffset = defaultAdBreak.defaultSkipOffset;
		newAdBreak.skipButtonBorderRadius = defaultAdBreak.skipButtonBorderRadius;
		newAdBreak.skipButtonText = defaultAdBreak.skipButtonText;
		newAdBreak.skipButtonTextColor = defaultAdBreak.skipButtonTextColor;
		newAdBreak.skipButtonBorderColor = defaultAdBreak.skipButtonBorderColor;
		newAdBreak.skipButtonBackgroundColor = defaultAdBreak.skipButtonBackgroundColor;
		newAdBreak.skipButtonWidth = defaultAdBreak.skipButtonWidth;
		newAdBreak.skipButtonHeight = defaultAdBreak.skipButtonHeight;
		newAdBreak.skipButtonProgressCircleColor = defaultAdBreak.skipButtonProgressCircleColor;
		newAdBreak.skipButtonProgressCircleTextColor = defaultAdBreak.skipButtonProgressCircleTextColor;
		newAdBreak.skipButtonProgressCircleTrackColor = defaultAdBreak.skipButtonProgressCircleTrackColor;
		newAdBreak.skipButtonProgressPosition = defaultAdBreak.skipButtonProgressPosition;
		newAdBreak.adPodFallbackStrategy = defaultAdBreak.adPodFallbackStrategy;
		// Same null-to-empty rule as the MIME types, so setPointsForOverlayForAdBreak can call
		// size() on it.
		newAdBreak.defaultAdBreakPositions = new ArrayList<>();

		if (defaultAdBreak.defaultAdBreakPositions != null) {
			newAdBreak.defaultAdBreakPositions.addAll(defaultAdBreak.defaultAdBreakPositions);
		}

		newAdBreak.defaultBannerAdBreakDuration = defaultAdBreak.defaultBannerAdBreakDuration;
		newAdBreak.bannerMaxSizeWidth = defaultAdBreak.bannerMaxSizeWidth;
		newAdBreak.bannerMaxSizeHeight = defaultAdBreak.bannerMaxSizeHeight;
		newAdBreak.defaultIconHeightPercentage = defaultAdBreak.defaultIconHeightPercentage;
		newAdBreak.iconFadeInDuration = defaultAdBreak.iconFadeInDuration;
		newAdBreak.bannerFadeInDuration = defaultAdBreak.bannerFadeInDuration;
		newAdBreak.showCountdown = defaultAdBreak.showCountdown;
		newAdBreak.stretchBannersToMaxSize = defaultAdBreak.stretchBannersToMaxSize;
		newAdBreak.bannerSkipOffset = defaultAdBreak.bannerSkipOffset;
		newAdBreak.skipButtonPadding = defaultAdBreak.skipButtonPadding;
		newAdBreak.bannerPosition = defaultAdBreak.bannerPosition;
		newAdBreak.showBannerCloseButton = defaultAdBreak.showBannerCloseButton;
		newAdBreak.bannerCloseButtonImage = defaultAdBreak.bannerCloseButtonImage;
		newAdBreak.bannerCloseButtonBackgroundColor = defaultAdBreak.bannerCloseButtonBackgroundColor;
		newAdBreak.bannerCloseButtonXColor = defaultAdBreak.bannerCloseButtonXColor;
		newAdBreak.bannerCloseButtonInitialAlpha = defaultAdBreak.bannerCloseButtonInitialAlpha;
		newAdBreak.bannerCloseButtonFinalAlpha = defaultAdBreak.bannerCloseButtonFinalAlpha;
		newAdBreak.bannerCloseButtonSize = defaultAdBreak.bannerCloseButtonSize;
		newAdBreak.bannerCloseButtonOffsetX = defaultAdBreak.bannerCloseButtonOffsetX;
		newAdBreak.bannerCloseButtonOffsetY = defaultAdBreak.bannerCloseButtonOffsetY;
		newAdBreak.bannerCloseButtonProgressColor = defaultAdBreak.bannerCloseButtonProgressColor;
		newAdBreak.bannerCloseButtonTrackColor = defaultAdBreak.bannerCloseButtonTrackColor;
		newAdBreak.followWrappers = defaultAdBreak.followWrappers;
		newAdBreak.allowMultipleAds = defaultAdBreak.allowMultipleAds;
		newAdBreak.userAgent = defaultAdBreak.userAgent;
		newAdBreak.debugMode = 	defaultAdBreak.debugMode;

		return newAdBreak;
	}

	/**
	 * Maps each top-level key ("preContent", "midContent", "postContent", "nonLinears") to a break
	 * type and builds breaks for its array; other keys are ignored. Breaks come out in the
	 * dictionary's iteration order, which for Gson's LinkedTreeMap is the JSON key order, and
	 * within a key in array order.
	 */
	public static ArrayList<APSVastAdBreak> parseAdBreaksDictionary(LinkedTreeMap<String, Object> adBreaksDict, APSVastAdBreak defaultAdBreak) {
		ArrayList<APSVastAdBreak> adBreaks = new ArrayList<>();

		for (Map.Entry<String, Object> entry : adBreaksDict.entrySet()) {
			String breakType = entry.getKey();
			switch (breakType) {
				case PRECONTENT:
					// The raw cast relies on Gson having parsed the JSON array as an ArrayList of
					// LinkedTreeMap objects.
					adBreaks.addAll(generateAdBreaks((ArrayList) entry.getValue(), APSVASTConfigurationOptions.APSVASTPreContent, defaultAdBreak));
					break;

				case MIDCONTENT:
					adBreaks.addAll(generateAdBreaks((ArrayList) entry.getValue(), APSVASTConfigurationOptions.APSVASTMidContent, defaultAdBreak));
					break;

				case POSTCONTENT:
					adBreaks.addAll(generateAdBreaks((ArrayList) entry.getValue(), APSVASTConfigurationOptions.APSVASTPostContent, defaultAdBreak));
					break;

				case NONLINEARS:
					adBreaks.addAll(generateAdBreaks((ArrayList) entry.getValue(), APSVASTConfigurationOptions.APSVASTNonLinear, defaultAdBreak));
					break;
			}
		}

		return adBreaks;
	}

	/**
	 * Builds one break per dictionary in the array, each starting as a copy of the default break
	 * and then overridden by its own dictionary.
	 */
	public static ArrayList<APSVastAdBreak> generateAdBreaks(ArrayList<LinkedTreeMap<String, Object>> adBreakDictionariesArray, APSVASTConfigurationOptions type, APSVastAdBreak defaultAdBreak) {
		ArrayList<APSVastAdBreak> adBreaks = new ArrayList<>();

		for(Object adBreakDictionaryObject : adBreakDictionariesArray) {
			APSVastAdBreak adBreak = copyAdBreak(defaultAdBreak);
			LinkedTreeMap<String, Object> adBreakDictionary = (LinkedTreeMap<String, Object>) adBreakDictionaryObject;

			if (adBreakDictionary.get("metadata") != null) {
				// Copied into a new HashMap so later changes to the break's metadata do not touch
				// the parsed JSON map.
				adBreak.metadata = new HashMap<>((LinkedTreeMap) adBreakDictionary.get("metadata"));
			}

			// The "urls" entry is required: addAll(null) throws NullPointerException. Its items
			// are URL strings appended after any sources copied from the default break.
			adBreak.sources.addAll((ArrayList) adBreakDictionary.get("urls"));
			adBreak.type = type;

			// Only mid-content and non-linear breaks read "offset"; pre- and post-content ones are
			// positioned by their type.
			if (type != APSVASTConfigurationOptions.APSVASTPreContent && type != APSVASTConfigurationOptions.APSVASTPostContent) {
				String offset = (String) adBreakDictionary.get("offset");
				adBreak.isDynamicAdBreak = offset == null;
				adBreak.adOffset = offset;
			}

			// Set after copying and not read from the dictionary, so every break built here
			// follows wrappers and allows multiple ads whatever the default break says.
			adBreak.allowMultipleAds = true;
			adBreak.followWrappers = true;

			// Applied last so the per-break dictionary overrides the values copied from the
			// default.
			adBreak.configureFromDictionary(adBreakDictionary);

			adBreaks.add(adBreak);
		}

		return adBreaks;
	}

	@Override
	public void onPreload() {
		if (ads != null && buffet != null && (ads.size() > 0 || buffet.size() > 0)) {
			updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded);
			return;
		}

		if (sources == null) {
			APSMediaPlayer.getInstance().log("AdBreak configured with null sources.");
			updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed);
			return;
		}

		// Collected in locals and stored only once everything is gathered, so onTrigger never sees
		// a half-filled list; these names shadow the fields until the assignment below.
		ArrayList<APSVASTInLineNode> ads = new ArrayList<>();
		ArrayList<APSVASTInLineNode> buffet = new ArrayList<>();

		ArrayList<APSVASTWrapperNode> initialWrappers;
		int sourceIndex = 0;

		for (Object source : sources) {
			// A fresh wrapper list per source keeps one source's wrapper chain from being
			// aggregated into another source's ads; null disables wrapper following.
			initialWrappers = null;

			if (followWrappers) {
				initialWrappers = new ArrayList<>();
			}

			if (source instanceof String) {
				APSMediaPlayer.getInstance().log("Loading VAST from URL: " + source);

				// Blocking network fetch and parse; the result may be null when the response has
				// no children or has a "head" element, hence the null check.
				HashMap<String, ArrayList<APSVASTInLineNode>> allAds = adsForURLWithWrappers((String) source, initialWrappers, sourceIndex);

				if (allAds != null) {
					if (allAds.get("pod") != null) { ads.addAll(allAds.get("pod")); }
					if (allAds.get("buffet") != null) { buffet.addAll(allAds.get("buffet")); }
				}
			}
			else if (source instanceof APSVASTRootNode) {
				APSVASTRootNode rootNodeSource = (APSVASTRootNode) source;
				// adsForRootWithWrappers always returns a map, so no null check is needed here; a
				// null sourceUrl means the ads record no URL.
				HashMap<String, ArrayList<APSVASTInLineNode>> allAds = adsForRootWithWrappers(rootNodeSource, initialWrappers, sourceIndex, null);

				if (allAds.get("pod") != null) { ads.addAll(allAds.get("pod")); }
				if (allAds.get("buffet") != null) { buffet.addAll(allAds.get("buffet")); }
			}

			// Counts every source, including skipped kinds, so an ad's sourceIndex is its position
			// in sources.
			sourceIndex = sourceIndex + 1;
		}

		// Success depends on pod ads only; a break that found only buffet ads is marked Failed.
		if (ads.size() > 0) {
			APSMediaPlayer.getInstance().log("Retrieved " + ads.size() + " ads");

			// Example: three pod ads with SelectingRandom keeps one of them, chosen by nextInt(3);
			// SelectingFirst keeps index 0.
			if (!allowMultipleAds && ads.size() > 1) {
				switch(multipleAdsConflictsPolicy) {
					case APSResolvMultipleAdsConflictsByDropping:
						// Dropping reports error code 1003 through the break's error URLs and
						// returns before storing the ads.
						trackErrorWithCode(1003, "adbreak does not allow multiple ads");
						return;

					case APSResolvMultipleAdsConflictsBySelectingFirst:
						ads = new ArrayList<>(Collections.singletonList(ads.get(0)));
						break;

					case APSResolvMultipleAdsConflictsBySelectingRandom:
						ads = new ArrayList<>(Collections.singletonList(ads.get(new Random().nextInt(ads.size()))));
						break;
				}
			}

			APSMediaPlayer.getInstance().log("Ads after applying multiple ads policy: " + ads.size());

			this.ads = ads;
			this.buffet = buffet;

			// If the break was unloaded while this method ran, onUnload is called again after
			// storing the ads instead of announcing Preloaded.
			if (getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded) {
				APSMediaPlayer.getInstance().log("AdBreak was unloaded before preloaded finished.");
				onUnload();
			}
			else {
				updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStatePreloaded);
			}
		}
		else {
			updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed);
		}
	}

	@Override
	public void onTrigger() {
		if (type == APSVASTConfigurationOptions.APSVASTPreContent || type == APSVASTConfigurationOptions.APSVASTPostContent || type == APSVASTConfigurationOptions.APSVASTMidContent) {
			// Buffet ads are converted first and the resulting units attached to each pod unit as
			// its buffet, so the player has spare units to fall back on.
			ArrayList<APSMediaUnit> linearUnits = unitsForLinearsInInlineNodesWithBuffet(ads, unitsForLinearsInInlineNodesWithBuffet(buffet,null));

			if (linearUnits != null && linearUnits.size() > 0) {
				// breakStart URLs are attached to the first unit's launch tracking and breakEnd
				// URLs to the last unit's finish tracking.
				setAdBreakTrackingForArray(linearUnits);

				for (APSMediaUnit unit : linearUnits) {
					if (metadata != null) {
						unit.metadata.putAll(metadata);
					}

					// Index is 1-based: with three units they get 1, 2 and 3, and each gets total
					// 3.
					unit.metadata.put(kAPSMetadataCurrentAdBreakIndex, linearUnits.indexOf(unit)+1);
					unit.metadata.put(kAPSMetadataTotalAdBreakAds, linearUnits.size());

					if (type == APSVASTConfigurationOptions.APSVASTPreContent) {
						unit.metadata.put("aps_meta_type", APSVastPrerollUnit);
						// Offset metadata: 0 for a preroll, the current playback time for a
						// midroll, Integer.MAX_VALUE for a postroll so it sorts after any real
						// time.
						unit.metadata.put(kAPSMetadataCurrentAdBreakOffset, 0);
					}
					else if (type == APSVASTConfigurationOptions.APSVASTMidContent) {
						unit.metadata.put("aps_meta_type", APSVastMidrollUnit);
						unit.metadata.put(kAPSMetadataCurrentAdBreakOffset, APSMediaPlayer.getInstance().currentPlaybackTime());
					}
					else if (type == APSVASTConfigurationOptions.APSVASTPostContent) {
						unit.metadata.put("aps_meta_type", APSVastPostrollUnit);
						unit.metadata.put(kAPSMetadataCurrentAdBreakOffset, Integer.MAX_VALUE);
					}

					// Back-reference that onUnload uses to find and remove the units this break
					// inserted.
					unit.sourceAdBreak = this;
				}

				APSMediaPlayer.getInstance().log("Inserting " + linearUnits.size() + " units");

				// A midroll plays its ads and then the interrupted content again, so the current
				// unit is appended after the ads and set to autoplay.
				if (type == APSVASTConfigurationOptions.APSVASTMidContent) { //Because this ad break should replace current unit
					APSMediaUnit clone = APSMediaPlayer.getInstance().currentUnit();
					if (clone == null) {
						updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed);
						return;
					}
					clone.shouldAutoplay = true;

					// Overlays starting at or before this break's start are removed from the
					// resumed unit so they do not appear again; media-route-button overlays are
					// kept.
					if (clone._overlays != null) {
						Iterator<APSMediaOverlay> it = clone._overlays.iterator();
						while (it.hasNext()) {
							APSMediaOverlay overlay = it.next();
							if (overlay.startPoint() <= startPoint() && !overlay.type.equals("media-route-button")) {
								it.remove();
							}
						}
					}

					// Events at or before this break's start are removed for the same reason,
					// which also keeps this break from firing again on the resumed unit.
					if (clone._events != null) {
						Iterator<APSMediaEvent> it = clone._events.iterator();
						while (it.hasNext()) {
							APSMediaEvent event = it.next();
							if (event.startPoint() <= startPoint()) {
								it.remove();
							}
						}
					}

					ArrayList<APSMediaUnit> newUnits = new ArrayList<>(linearUnits);
					newUnits.add(clone);

					// A replayable unit is swapped out for the ads plus itself; otherwise the ads
					// and the unit are inserted into the playlist.
					if (clone.canReplay) {
						APSMediaPlayer.getInstance().replaceCurrentUnitWithUnits(newUnits);
					}
					else {
						APSMediaPlayer.getInstance().insertMediaUnits(newUnits);
					}
				}
				else {
					APSMediaPlayer.getInstance().insertMediaUnits(linearUnits);
				}
			}
			else {
				APSMediaPlayer.getInstance().log("AdBreak does not contain any valid units");
				trackErrorWithCode(1006, "AdBreak does not contain any valid units");
				updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed);
			}
		}
		else {
			// Non-linear path: banner overlays are added to the player instead of units, and only
			// pod ads are used.
			ArrayList<APSMediaOverlay> nonLinearOverlays = overlaysForNonlinearsInInlineNodes(ads);

			if (nonLinearOverlays != null && nonLinearOverlays.size() > 0) {
				for (APSMediaOverlay overlay : nonLinearOverlays) {
					if (overlay.position == APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified) {
						overlay.position = bannerPosition;
					}

					// Each overlay inherits this event's repeat interval and start point, so
					// banners appear where the break was scheduled.
					overlay.repeatAfter = repeatAfter;

					overlay.setStartPoint(String.valueOf(startPoint()));
				}

				APSMediaPlayer.getInstance().log("Inserting " + nonLinearOverlays.size() + " overlay(s)");

				setAdBreakTrackingForArray(nonLinearOverlays);

				for (APSMediaOverlay overlay : nonLinearOverlays) {
					// Unlike linear units, overlay indexes here start at 0.
					overlay.metadata.put(kAPSMetadataCurrentAdBreakIndex, nonLinearOverlays.indexOf(overlay));
					overlay.metadata.put(kAPSMetadataTotalAdBreakAds, nonLinearOverlays.size());
					overlay.metadata.put(kAPSMetadataCurrentAdBreakOffset, adOffset);
					overlay.metadata.put("aps_meta_type", "overlays.");
				}

				APSMediaPlayer.getInstance().addOverlays(nonLinearOverlays);
			}
			else {
				APSMediaPlayer.getInstance().log("AdBreak does not contain any valid units");
				trackErrorWithCode(1006, "AdBreak does not contain any valid units");
				updateState(APSMediaEvent.APSMediaEventState.APSMediaEventStateFailed);
			}
		}

		// Runs after either path, including the failure paths; an unload during trigger removes
		// inserted units, otherwise linear breaks step the player so playback moves on to the
		// inserted ads.
		if (getState() == APSMediaEvent.APSMediaEventState.APSMediaEventStateUnloaded) {
			APSMediaPlayer.getInstance().log("AdBreak was unloaded before trigger finished.");
			onUnload();
		}
		else {
			if (type != APSVASTConfigurationOptions.APSVASTNonLinear) {
				APSMediaPlayer.getInstance().step();
			}
		}
	}

	@Override
	public void onUpdate() {}

	@Override
	public void onUnload() {
		ArrayList<APSMediaEvent> playlist = new ArrayList<>(APSMediaPlayer.getInstance().getPlaylist());
		ArrayList<APSMediaEvent> toRemove = new ArrayList<>();

		for (APSMediaEvent event : playlist) {
			if (event instanceof APSMediaUnit) {
				if (((APSMediaUnit) event).sourceAdBreak == this) {
					if (generatedUnits == null) {
						generatedUnits = new ArrayList<>();
					}

					generatedUnits.add((APSMediaUnit) event);
					toRemove.add(event);
				}
			}
		}

		APSMediaPlayer.getInstance().removeMediaUnits(toRemove);
	}

	/**
	 * Overrides settings from a Gson-parsed map; a missing key keeps the current value. Gson gives
	 * JSON numbers as Double and booleans as Boolean, so the casts below decide which JSON types
	 * each key accepts. Always returns true.
	 */
	public boolean configureFromDictionary(Map<String, Object> adConfiguration) {
		if (adConfiguration.get("afterBannerTapped") != null){
			String abt = (String)adConfiguration.get("afterBannerTapped");
			switch (abt) {
				case "doNothing":
					afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
					break;

				case "closeOverlay":
					afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSHideOverlayOnWebviewDismiss;
					break;

				case "skipUnit":
					afterBannerTapped = APSMediaBuilder.APSWebviewDismissedAction.APSSkipUnitOnWebviewDismiss;
					break;
			}
		}

		if (adConfiguration.get("afterVideoAdTapped") != null) {
			String avat = (String) adConfiguration.get("afterVideoAdTapped");
			if (avat.equals("doNothing")) {
				afterVideoAdTapped = APSMediaBuilder.APSWebviewDismissedAction.APSDoNothingOnWebviewDismiss;
			} else if (avat.equals("skipUnit")) {
				afterVideoAdTapped = APSMediaBuilder.APSWebviewDismissedAction.APSSkipUnitOnWebviewDismiss;
			}
		}

		if (adConfiguration.get("videoMimeTypes") != null) {
			// Replaces the list reference with the parsed JSON list itself; it is not copied.
			prefferedVideoMimeTypes = (ArrayList<String>) adConfiguration.get("videoMimeTypes");
		}

		// A "controls" map without "position" keeps the current display mode, while an unknown
		// position switches controls off.
		LinkedTreeMap<String, Object> controls = (LinkedTreeMap<String, Object>) adConfiguration.get("controls");
		if (controls != null) {
			String position = (String) controls.get("position");
			if (position != null) {
				switch (position) {
					case "top":
						controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayTop;
						break;
					case "bottom":
						controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayBottom;
						break;
					default:
						controlsDisplayForAds = APSMediaUnit.APSMediaControlsDisplay.APSMediaControlsDisplayNone;
						break;
				}
			}

			controlsParametersForAds = APSMediaBuilder.controlsParametersFromDictionary(new HashMap<>(controls));
		}
		else {
			// Without a "controls" key the parameters are rebuilt from an empty map, dropping any
			// parameters copied from the default break.
			controlsParametersForAds = APSMediaBuilder.controlsParametersFromDictionary(new HashMap<>());
		}

		if (adConfiguration.get("defaultAdBreakPositions") != null){
			defaultAdBreakPositions = (ArrayList<String>) adConfiguration.get("defaultAdBreakPositions");
		}

		String podFallback = (String) adConfiguration.get("adPodFallback");
		if (podFallback != null) {
			// "all" selects every ad, "first" only the first, and any other string drops the pod.
			adPodFallbackStrategy = podFallback.equals("all") ? APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectAll : podFallback.equals("first") ? APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackSelectFirst : APSVASTRootNode.APSAdPodFallback.APSAdPodFallbackDrop;
		}

		String multiAdPolicy = (String) adConfiguration.get("multiAdConflictPolicy");
		if (multiAdPolicy != null) {
			// "first" and "random" pick one ad; any other string means the break is dropped when
			// several ads arrive.
			multipleAdsConflictsPolicy = multiAdPolicy.equals("first") ? APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsBySelectingFirst : multiAdPolicy.equals("random") ? APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsBySelectingRandom : APSMediaBuilder.APSResolvMultipleAdsConflictsBy.APSResolvMultipleAdsConflictsByDropping;
		}

		if (adConfiguration.get("requestUserAgent") != null) { userAgent = (String) adConfiguration.get("requestUserAgent");}

		LinkedTreeMap<String, Object> iconsCofiguration = (LinkedTreeMap<String, Object>) adConfiguration.get("icons");
		if (iconsCofiguration != null) {
			// "height" accepts any JSON number; "fadeIn" must arrive as a Double, which is what
			// Gson produces for numbers.
			if (iconsCofiguration.get("height") != null) { defaultIconHeightPercentage = ((Number) iconsCofiguration.get("height")).floatValue(); }
			if (iconsCofiguration.get("fadeIn") != null) { iconFadeInDuration = ((Double) iconsCofiguration.get("fadeIn")).floatValue(); }
		}

		LinkedTreeMap<String, Object> skipConfiguration = (LinkedTreeMap<String, Object>) adConfiguration.get("skipButton");
		if (skipConfiguration != null) {
			if (skipConfiguration.get("position") != null) { skipButtonPosition = APSMediaBuilder.positionFromString((String) skipConfiguration.get("position")); }
			// "defaultOffset" must be a numeric string such as "5"; a JSON number here fails the
			// String cast.
			if (skipConfiguration.get("defaultOffset") != null) { defaultSkipOffset = Integer.valueOf((String) skipConfiguration.get("defaultOffset")); }
			if (skipConfiguration.get("text") != null) { skipButtonText = (String) skipConfiguration.get("text"); }
			if (skipConfiguration.get("textColor") != null) { skipButtonTextColor = (String) skipConfiguration.get("textColor"); }
			// Padding accepts either a numeric string or a JSON number, which Gson gives as Double
			// and which is truncated to int.
			if (skipConfiguration.get("padding") != null) {
				if (skipConfiguration.get("padding") instanceof String) {
					skipButtonPadding = Integer.parseInt((String) skipConfiguration.get("padding"));
				} else if (skipConfiguration.get("padding") instanceof Double) {
					skipButtonPadding = ((Double) skipConfiguration.get("padding")).intValue();
				}
			}

			if (skipConfiguration.get("width") != null) { skipButtonWidth = (String) skipConfiguration.get("width"); }
			if (skipConfiguration.get("height") != null) { skipButtonHeight = (String) skipConfiguration.get("height"); }
			if (skipConfiguration.get("backgroundColor") != null) { skipButtonBackgroundColor = (String) skipConfiguration.get("backgroundColor"); }

			LinkedTreeMap<String, Object> borderConfiguration = (LinkedTreeMap<String, Object>) skipConfiguration.get("border");
			if (borderConfiguration != null) {
				if (borderConfiguration.get("color") != null) { skipButtonBorderColor = (String) borderConfiguration.get("color"); }
				// Radius follows the same string-or-number rule as padding.
				if (borderConfiguration.get("radius") != null) {
					if (borderConfiguration.get("radius") instanceof String) {
						skipButtonBorderRadius = Integer.parseInt((String) borderConfiguration.get("radius"));
					} else if (borderConfiguration.get("radius") instanceof Double) {
						skipButtonBorderRadius = ((Double) borderConfiguration.get("radius")).intValue();
					}
				}
			}

			LinkedTreeMap<String, Object> progressConfiguration = (LinkedTreeMap<String, Object>) skipConfiguration.get("progress");
			if (progressConfiguration != null) {
				String position = (String) progressConfiguration.get("position");
				if (position != null) {
					// "left" and "right" place the progress indicator; any other value hides it.
					skipButtonProgressPosition = position.equals("left") ? APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionLeft : position.equals("right") ? APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionRight : APSMediaPlayerSkipOverlayController.APSSkipOverlayProgressPosition.kAPSSkipOverlayProgressPositionHidden;
				}

				if (progressConfiguration.get("circleColor") != null) { skipButtonProgressCircleColor = (String) progressConfiguration.get("circleColor"); }
				if (progressConfiguration.get("trackColor") != null) { skipButtonProgressCircleTrackColor = (String) progressConfiguration.get("trackColor"); }
				if (progressConfiguration.get("textColor") != null) { skipButtonProgressCircleTextColor = (String) progressConfiguration.get("textColor"); }
			}
		}

		LinkedTreeMap<String, Object> countdownConfiguration = (LinkedTreeMap<String, Object>) adConfiguration.get("countdown");
		if (countdownConfiguration != null) {
			// "show" must be a JSON boolean; a string here fails the cast.
			if (countdownConfiguration.get("show") != null) { showCountdown = (boolean) countdownConfiguration.get("show"); }
			if (countdownConfiguration.get("position") != null) { countdownPosition = APSMediaBuilder.positionFromString((String) countdownConfiguration.get("position")); }
			if (countdownConfiguration.get("text") != null) { countdownText  = (String) countdownConfiguration.get("text"); }
			if (countdownConfiguration.get("width") != null) { countdownWidth = (String) countdownConfiguration.get("width"); }
			if (countdownConfiguration.get("height") != null) { countdownHeight = (String) countdownConfiguration.get("height"); }
			if (countdownConfiguration.get("font") != null) { countdownFont = (String) countdownConfiguration.get("font"); }
			if (countdownConfiguration.get("size") != null) { countdownSize = (String) countdownConfiguration.get("size"); }
			if (countdownConfiguration.get("color") != null) { countdownColor = (String) countdownConfiguration.get("color"); }
		}

		LinkedTreeMap<String, Object> bannerConfiguration = (LinkedTreeMap<String, Object>) adConfiguration.get("banners");
		if (bannerConfiguration != null) {
			// The banner size changes only when both dimensions are given, so the aspect ratio is
			// never half-updated.
			if (bannerConfiguration.get("maxWidth") != null && bannerConfiguration.get("maxHeight") != null) {
				bannerMaxSizeWidth = ((Number) bannerConfiguration.get("maxWidth")).intValue();
				bannerMaxSizeHeight = ((Number) bannerConfiguration.get("maxHeight")).intValue();
			}

			if (bannerConfiguration.get("stretchToMax") != null) { stretchBannersToMaxSize = (boolean) bannerConfiguration.get("stretchToMax"); }
			if (bannerConfiguration.get("position") != null) { bannerPosition = APSMediaBuilder.positionFromString((String) bannerConfiguration.get("position")); }
			if (bannerConfiguration.get("fadeIn") != null) { bannerFadeInDuration = ((Double) bannerConfiguration.get("fadeIn")).floatValue(); }
			if (bannerConfiguration.get("defaultDuration") != null) { defaultBannerAdBreakDuration = ((Number) bannerConfiguration.get("defaultDuration")).intValue(); }
			if (bannerConfiguration.get("skipOffset") != null) { bannerSkipOffset = ((Number) bannerConfiguration.get("skipOffset")).intValue(); }

			LinkedTreeMap<String, Object> closeButton = (LinkedTreeMap<String, Object>) bannerConfiguration.get("closeButton");
			if (closeButton != null) {
				if (closeButton.get("image") != null) {
					try {
						// Downloads the image and waits for it with get(), so this call blocks
						// until the download finishes; any failure leaves the previous image in
						// place.
						Bitmap bitmap = new GetImageAsync().execute((String) closeButton.get("image")).get();
						if (bitmap != null) {
							bannerCloseButtonImage = bitmap;
						}
					} catch (Exception e) {
					}
				}

				if (closeButton.get("size") != null) { bannerCloseButtonSize = (int) closeButton.get("size"); }
				if (closeButton.get("backgroundColor") != null) { bannerCloseButtonBackgroundColor = (String) closeButton.get("backgroundColor"); }
				if (closeButton.get("xColor") != null) { bannerCloseButtonXColor = (String) closeButton.get("xColor"); }
				if (closeButton.get("progressColor") != null) { bannerCloseButtonProgressColor = (String) closeButton.get("progressColor"); }
				if (closeButton.get("trackColor") != null) { bannerCloseButtonTrackColor = (String) closeButton.get("trackColor"); }

				// Offsets change only as a pair and must be numeric strings.
				if (closeButton.get("offsetX") != null && closeButton.get("offsetY") != null) {
					bannerCloseButtonOffsetX = Integer.parseInt((String) closeButton.get("offsetX"));
					bannerCloseButtonOffsetY = Integer.parseInt((String) closeButton.get("offsetY"));
				}

				if (closeButton.get("initialAlpha") != null) { bannerCloseButtonInitialAlpha = ((Double) closeButton.get("initialAlpha")).floatValue(); }
				if (closeButton.get("finalAlpha") != null) { bannerCloseButtonFinalAlpha = ((Double) closeButton.get("finalAlpha")).floatValue(); }
				if (closeButton.get("show") != null) { showBannerCloseButton = (boolean) closeButton.get("show"); }
				// Read after the banners "skipOffset", so this key wins when both are present.
				if (closeButton.get("activationOffset") != null) { bannerSkipOffset = (int) closeButton.get("activationOffset");}
			}
		}

		return true;
	}

	/**
	 * Get all ads with wrappers
	 *
	 * @param url
	 * @param wrappers
	 * @param sourceIndex
	 * @return HashMap with "pod" and "buffet" keys with arrays of APSVASTInLineNode as values
	 */
	public HashMap<String,ArrayList<APSVASTInLineNode>> adsForURLWithWrappers(String url, ArrayList<APSVASTWrapperNode> wrappers, int sourceIndex) {
		// Global JVM property, so it stays set after this request and also applies to later
		// fetches for other breaks.
		if (userAgent != null) {
			System.setProperty("http.agent", userAgent);
		}

		// Cache-busting value is nextInt() % 100000000, which can be negative: a random value of
		// -1234567890 gives "-34567890" in the URL.
		String s = url.replace("[CACHEBUSTING]", String.valueOf(new Random().nextInt() % 100000000));
		// %RANDOM% becomes the current Unix time in seconds.
		s = s.replace("%RANDOM%", String.valueOf(System.currentTimeMillis() / 1000));

		String ppid = APSMediaPlayer.getInstance().advertisingIdentifier;
		// Without an advertising identifier, %PPID% also gets the Unix time in seconds.
		if (ppid == null) {
			ppid = String.valueOf(System.currentTimeMillis() / 1000);
		}

		s = s.replace("%PPID%", ppid);
		// Caret characters are percent-encoded as %5E before the URL object is created.
		s = s.replace("^", "%5E");

		APSMediaPlayer.getInstance().log("replaced VAST url with: " + s);
		URL sourceUrl;

		try {
			sourceUrl = new URL(s);
		} catch (MalformedURLException e) {
			// A malformed URL or a failed fetch returns an empty map, which callers treat as a
			// source with no ads.
			return new HashMap<>();
		}

		String sourceContents;

		try {
			// Blocks the calling thread until the download task finishes.
			sourceContents = new APSMediaBuilder.getDataAsync().execute(sourceUrl).get();
		} catch (InterruptedException | ExecutionException e) {
			return new HashMap<>();
		}

		// The rewritten URL, not the original template, is recorded as each ad's sourceUrl.
		return adsForDatawithWrappers(sourceContents, wrappers, sourceIndex, s);
	}

	/**
	 * Parses VAST xml data into pod and buffet ads
	 * @param sourceContents String: VAST xml data
	 * @param wrappers ArrayList<APSVASTWrapperNode> (optional)
	 * @param sourceIndex int
	 * @return HashMap pod, buffet or null
	 */
	public HashMap<String,ArrayList<APSVASTInLineNode>> adsForDatawithWrappers(String sourceContents, ArrayList<APSVASTWrapperNode> wrappers, int sourceIndex, String sourceUrl) {
		// Parses the response with JDOM and hands the root to adsForRootWithWrappers. An XML parse
		// error gives an empty map, while a document whose root has no children or has a "head"
		// child gives null, so callers must handle both.
		Document document = null;

		try {
			SAXBuilder builder = new SAXBuilder();
			// external entities resolve to empty content
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			document = builder.build(new StringReader(sourceContents));
		} catch (JDOMException | IOException e) {
		}

		if (document == null) {
			return new HashMap<>();
		}

		Element rootNode = document.getRootElement();

		if (rootNode == null) {
			return new HashMap<>();
		}

		APSVASTRootNode root = new APSVASTRootNode();
		root.initWithTBXMLElement(rootNode);

		// null rather than an empty map marks a response that is not a VAST document with ads.
		if (root.childrenNames().size() == 0 || root.firstChildNamed("head") != null) {
			return null;
		}

		return adsForRootWithWrappers(root, wrappers, sourceIndex, sourceUrl);
	}

	/**
	 *
	 * @param root APSVASTRootNode
	 * @param wrappers ArrayList<APSVASTWrapperNode>
	 * @param sourceIndex int
	 * @return HashMap with "pod" and "buffet" keys as arrays of APSVASTInLineNode
	 */
	public HashMap<String,ArrayList<APSVASTInLineNode>> adsForRootWithWrappers(APSVASTRootNode root, ArrayList<APSVASTWrapperNode> wrappers, int sourceIndex, String sourceUrl) {
		// Sorts every Ad under the root into pod or buffet, recursing through Wrapper ads. Pod
		// membership comes from getAdsWithFallback with this break's strategy; inline ads not in
		// the pod go to the buffet. Every returned inline node gets the source index, source URL
		// and ad id stamped on it.
		ArrayList<Object> allAds = root.allAds();
		ArrayList<Object> podAdNodes = root.getAdsWithFallback(adPodFallbackStrategy);
		ArrayList<Object> podAdBuffet = new ArrayList<>(allAds);

		podAdBuffet.removeAll(podAdNodes);

		HashMap<String,ArrayList<APSVASTInLineNode>> response = new HashMap<>();

		// With no pod ads both lists are null and nothing is followed, even if the document
		// contains wrappers or buffet ads.
		if (podAdNodes.size() == 0) {
			response.put("pod", null);
			response.put("buffet", null);
			return response;
		}

		response.put("pod", new ArrayList<>());
		response.put("buffet", new ArrayList<>());

		for (Object item : allAds) {
			APSVASTAdNode adNode = (APSVASTAdNode) item;

			if (adNode.getInline() != null) {
				APSVASTInLineNode inlineAd = adNode.getInline();

				inlineAd.sourceIndex = sourceIndex;
				inlineAd.sourceUrl = sourceUrl;
				// The Ad element's id attribute, or "" when missing, so unit metadata never holds
				// a null ad id.
				inlineAd.adId = adNode.attributes.get("id");

				if (inlineAd.adId == null) {
					inlineAd.adId = "";
				}

				// Wrappers are applied outermost first, in the order they were followed, so data
				// from each wrapper in the chain is merged into the inline ad.
				if (wrappers != null) {
					for (APSVASTWrapperNode wrapper : wrappers) {
						inlineAd.aggregateWithWrapper(wrapper);
					}
				}

				if (podAdNodes.contains(adNode)) {
					response.get("pod").add(inlineAd);
				}
				else {
					response.get("buffet").add(inlineAd);
				}
			}
			else if (adNode.getWrapper() != null && wrappers != null){
				ArrayList<APSVASTWrapperNode> appendedWrappers = new ArrayList<>(wrappers);
				appendedWrappers.add(adNode.getWrapper());

				// Recursive fetch; the followed document's ads are split by that document's own
				// pod selection, not by whether this wrapper was in the pod.
				HashMap<String, ArrayList<APSVASTInLineNode>> next = adsForURLWithWrappers(adNode.getWrapper().nextURL(), appendedWrappers, sourceIndex);

				if (next != null) {
					if (next.get("pod") != null) { response.get("pod").addAll(next.get("pod")); }
					if (next.get("buffet") != null) { response.get("buffet").addAll(next.get("buffet")); }
				}
			} else if (root.firstChildNamed("Error") != null){
				APSMediaPlayer.getInstance().trackforEvent(adNode.urlsForChildrenNamed("Error"), "No ad available", APSMediaTrackingEvents.MediaEventType.ERROR);
			}
		}

		return response;
	}

	/**
	 * Extracts supported nonlinear ad objects from inline ad nodes
	 * @param ads
	 * @return ArrayList<APSMediaOverlay>
	 */
	public ArrayList<APSMediaOverlay> overlaysForNonlinearsInInlineNodes(ArrayList<APSVASTInLineNode> ads) {
		ArrayList<APSMediaOverlay> mediaOverlays = new ArrayList<>();

		for (APSVASTInLineNode ad : ads) {
			for (Object item : ad.creatives()) {
				APSVASTCreativeNode creative = (APSVASTCreativeNode) item;
				APSVASTNonLinearAdsNode nonLinearAds = creative.getNonlinearAds();

				if (nonLinearAds != null) {
					HashMap<String,ArrayList<APSVASTNonLinearNode>> nonLinears = nonLinearAds.nonLinearsByType();
					ArrayList<String> preferredTypes = new ArrayList<>(Arrays.asList("html", "iframe" , "script" , "image"));
					APSVASTNonLinearNode nonLinear = null;
					String type = null;
					// Starts at a huge ratio so the first acceptable candidate always beats it.
					float currentBestAspectRatio = Integer.MAX_VALUE;
					// Example with the default 320x50 maximum: target 6.4; a 300x50 candidate
					// (6.0) is 0.4 away, and a 234x60 candidate (3.9) is 2.5 away, so the 300x50
					// one is chosen.
					float aspectRatio = (float) bannerMaxSizeWidth / bannerMaxSizeHeight;
					int width = bannerMaxSizeWidth;
					int height = bannerMaxSizeHeight;

					for (int i = 0; i < preferredTypes.size(); i++) {
						type = preferredTypes.get(i);
						ArrayList<APSVASTNonLinearNode> arrayType = nonLinears.get(type);

						if (arrayType != null) {
							for (APSVASTNonLinearNode nonLinearCandidate : arrayType) {
								if (nonLinearCandidate.attributes.get("width") != null) {
									width = Integer.parseInt(nonLinearCandidate.attributes.get("width"));
								}

								if (nonLinearCandidate.attributes.get("height") != null) {
									height = Integer.parseInt(nonLinearCandidate.attributes.get("height"));
								}

								if ((nonLinearCandidate.attributes.get("scalable") != null && !nonLinearCandidate.attributes.get("scalable").equals("no")) || (height <= bannerMaxSizeHeight && width <= bannerMaxSizeWidth)) {
									if (Math.abs(aspectRatio - (float) width / height) <= Math.abs(aspectRatio - currentBestAspectRatio)) {
										nonLinear = nonLinearCandidate;
										currentBestAspectRatio = (float) width / height;
									}
								}
							}
						}

						if (nonLinear != null) { break; }
					}

					if (nonLinear != null) {
						APSMediaOverlay overlay = new APSMediaOverlay();
						overlay.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified;

						// Size is read again from the chosen node, starting from the maximum for
						// any dimension it does not give.
						width = bannerMaxSizeWidth;
						height = bannerMaxSizeHeight;

						if (nonLinear.attributes.get("width") != null) {
							width = Integer.parseInt(nonLinear.attributes.get("width"));
						}

						if (nonLinear.attributes.get("height") != null) {
							height = Integer.parseInt(nonLinear.attributes.get("height"));
						}

						// Example: a 300x250 creative with a 320x50 maximum gets width "300" and
						// height "50"; with stretching on it gets "320" and "50".
						overlay.width = String.valueOf((int) Math.floor(stretchBannersToMaxSize ? bannerMaxSizeWidth : Math.min(width, bannerMaxSizeWidth)));
						overlay.height = String.valueOf((int) Math.floor(stretchBannersToMaxSize ? bannerMaxSizeHeight : Math.min(height, bannerMaxSizeHeight)));
						HashMap<String, Object> adParameters;

						try {
							// AdParameters is read as JSON for placement hints. A missing
							// AdParameters element or invalid JSON lands in the catch, which
							// leaves an empty map.
							adParameters = new Gson().fromJson(nonLinear.firstChildNamed("AdParameters").value,  HashMap.class);

							if (adParameters != null) {
								if (adParameters.get("xPosition") != null) { overlay.absoluteOffsetX = (String) adParameters.get("xPosition"); }
								if (adParameters.get("yPosition") != null) { overlay.absoluteOffsetY = (String) adParameters.get("yPosition"); }
								if (adParameters.get("position") != null) { overlay.position = APSMediaBuilder.positionFromString((String) adParameters.get("position")); }
							}
						} catch (Exception e) {
							adParameters = new HashMap<>();
						}

						// The overlay's tracking is the NonLinear tracking events plus the ad's
						// impression URLs under "impression".
						HashMap<String,ArrayList<String>> trackingURLs = new HashMap<>();
						HashMap<String,ArrayList<String>> trackings = nonLinear.trackingURLsByType();

						if (trackings != null) {
							trackingURLs.putAll(trackings);
						}

						ArrayList<String> impressions = ad.impressionURLs();

						if (impressions != null) {
							trackingURLs.put("impression", impressions);
						}

						overlay.trackingURLs = trackingURLs;
						overlay.parameters = new HashMap<>();

						// Error URLs with code 502 substituted, attached to image and built-in
						// HTML overlays as "errorTracking".
						ArrayList<String> errors = ad.errorURLsWithCode(502);

						if (type != null) {
							if (type.equals("image")) {
								overlay.type = "com.minevel.mp.overlays.image";
								overlay.parameters.put("url", nonLinear.imageResource());
								overlay.parameters.put("dismissAction", afterBannerTapped);

								if (nonLinear.clickThrough() != null) {
									overlay.parameters.put("clickThrough", nonLinear.clickThrough());
								}

								if (nonLinear.clickTrackingURLs() != null) {
									overlay.parameters.put("clickTracking", nonLinear.clickTrackingURLs());
								}

								if (errors != null) {
									overlay.parameters.put("errorTracking", errors);
								}
							}
							else if (Arrays.asList("html", "iframe", "script").contains(type)) {
								// An apiFramework value, uppercased, selects a registered
								// framework adapter; when one exists it configures the overlay by
								// reflection and any exception from that call is ignored.
								String framework = nonLinear.attributes.get("apiFramework") != null ? nonLinear.attributes.get("apiFramework").toUpperCase(Locale.US) : null;
								Object extension = framework != null ? APSMediaPlayer.getInstance().adapterForTypeInGroup("com.minevel.mp.extensions." + framework,"com.minevel.mp.frameworkextensions") : null;

								if (extension != null) {
									try {
										Method method = extension.getClass().getMethod("configureOverlayfromNodeTypeErrorURLsAdParameters", APSMediaOverlay.class, APSVASTNonLinearNode.class, String.class, ArrayList.class, HashMap.class);
										method.invoke(extension, overlay, nonLinear, type, errors, adParameters);
									} catch (Exception e){
									}
								}
								else {
									// Without an adapter the built-in HTML overlay is used; its
									// viewport is the creative's own size, before the clamping
									// applied to the overlay size above.
									overlay.type = "com.minevel.mp.overlays.html";
									overlay.parameters.put("dismissAction", afterBannerTapped);
									overlay.parameters.put("viewportWidth", String.valueOf(width));
									overlay.parameters.put("viewportHeight", String.valueOf(height));

									// Any type other than html or iframe reaching here is script.
									switch (type) {
										case "html":
											overlay.parameters.put("code", nonLinear.htmlResource());
											break;
										case "iframe":
											overlay.parameters.put("iframe", nonLinear.iframeResource());
											break;
										default:
											overlay.parameters.put("script", nonLinear.scriptResource());
											break;
									}

									if (errors != null) {
										overlay.parameters.put("errorTracking", errors);
									}
								}
							}
						}

						// A "closable" value in AdParameters must be a JSON boolean. When the
						// close button is off or closable is false, the overlay only gets
						// show=true.
						if (showBannerCloseButton && (adParameters != null) && (adParameters.get("closable") == null || (boolean) adParameters.get("closable"))) {
							overlay.parameters.put("activationOffset", bannerSkipOffset);
							ArrayList<String> closeTracking = overlay.trackingURLs.get("close");

							if (closeTracking != null) {
								overlay.parameters.put("tracking", closeTracking);
							}

							if (bannerCloseButtonImage != null) {
								overlay.parameters.put("image", bannerCloseButtonImage);
							}

							if (bannerCloseButtonBackgroundColor != null) {
								overlay.parameters.put("closeBackgroundColor", bannerCloseButtonBackgroundColor);
							}

							if (bannerCloseButtonXColor != null) {
								overlay.parameters.put("xColor", bannerCloseButtonXColor);
							}

							overlay.parameters.put("size", bannerCloseButtonSize);
							overlay.parameters.put("initialAlpha", bannerCloseButtonInitialAlpha);
							overlay.parameters.put("finalAlpha", bannerCloseButtonFinalAlpha);

							if (bannerCloseButtonProgressColor != null) {
								overlay.parameters.put("progressColor", bannerCloseButtonProgressColor);
							}

							if (bannerCloseButtonTrackColor != null) {
								overlay.parameters.put("trackColor", bannerCloseButtonTrackColor);
							}

							overlay.parameters.put("offsetX", bannerCloseButtonOffsetX);
							overlay.parameters.put("offsetY", bannerCloseButtonOffsetY);
						}
						else {
							overlay.parameters.put("show", true);
						}

						// Marks the banner for removal, separate from its timed end point set
						// below.
						overlay.shouldBeRemoved = true;

						// End point is relative: with no usable minSuggestedDuration and the
						// default of 10 it becomes "+10".
						int duration = nonLinear.durationFromAttributeNamed("minSuggestedDuration");

						if (duration == -1) {
							duration = defaultBannerAdBreakDuration;
						}

						overlay.setEndPoint("+" + duration );
						overlay.fadeInDuration = bannerFadeInDuration;

						mediaOverlays.add(overlay);
					}
					else {
						// When no candidate qualifies, the ad's error URLs are fired with code 503
						// and no overlay is made for that creative.
						APSMediaPlayer.getInstance().trackforEvent(ad.errorURLsWithCode(503), "could not select nonlinear", APSMediaTrackingEvents.MediaEventType.ERROR);
					}
				}
			}
		}

		return mediaOverlays;
	}

	/**
	 * Creates linear units
	 * @param ads
	 * @param buffet
	 * @return ArrayList<APSMediaUnit>
	 */
	public ArrayList<APSMediaUnit> unitsForLinearsInInlineNodesWithBuffet(ArrayList<APSVASTInLineNode> ads, ArrayList<APSMediaUnit> buffet) {
		ArrayList<APSMediaUnit> mediaUnits = new ArrayList<>();
		int sourceIndex;
		String sourceUrl;
		String adId;

		for (APSVASTInLineNode ad : ads) {
			boolean processCreatives = true;

			sourceIndex = ad.sourceIndex;
			sourceUrl = ad.sourceUrl;
			adId = ad.adId;

			if (ad.firstChildNamed("Extensions") != null) {
				for (Object item : ad.firstChildNamed("Extensions").childrenNamed("Extension")) {
					APSVASTXMLNode extension = (APSVASTXMLNode) item;

					if (extension.firstChildNamed("Fallback") != null) {
						// A placeholder unit carries only the ad's impressions, as launch
						// tracking, and its creatives are not processed.
						if (extension.firstChildNamed("Fallback").value.equals("true")) {
							APSMediaUnit unit = new APSMediaUnit();
							unit.url = null;
							unit.trackingURLs = new HashMap<>();

							ArrayList<String> impressions = ad.impressionURLs();

							if (impressions != null) {
								unit.trackingURLs.put("launch", impressions);
							}

							unit.debug = debugMode;

							mediaUnits.add(unit);

							processCreatives = false;
						}
					}
				}
			}

			if (processCreatives) {
				for (Object item : ad.creatives()) {
					APSVASTCreativeNode creative = (APSVASTCreativeNode) item;
					APSVASTLinearNode linear = creative.getLinear();

					if (linear != null) {
						// Media files are grouped by their type attribute so the MIME priority
						// list can pick a whole group at once.
						HashMap<String,ArrayList<APSVASTMediaFileNode>> mediaFiles = new HashMap<>();

						if (linear.mediaFiles() != null) {
							for (Object mediaFileItem : linear.mediaFiles()) {
								APSVASTMediaFileNode mediaFile = (APSVASTMediaFileNode) mediaFileItem;
								ArrayList<APSVASTMediaFileNode> mediaFileArray = mediaFiles.get(mediaFile.type());

								if (mediaFileArray == null) {
									mediaFileArray = new ArrayList<>();
								}

								mediaFileArray.add(mediaFile);
								mediaFiles.put(mediaFile.type(), mediaFileArray);
							}
						}

						ArrayList<APSVASTMediaFileNode> compatibleFiles = null;

						// The first MIME type in priority order that has files wins; a less
						// preferred type is never used when a preferred one exists.
						for (String mimeType : prefferedVideoMimeTypes) { //Look for compatible formats
							if (mediaFiles.get(mimeType) != null) {
								compatibleFiles = mediaFiles.get(mimeType);
								break;
							}
						}

						APSVASTMediaFileNode mediaFile = null;

						// Within the chosen type the first listed file is used.
						if (compatibleFiles != null) {
							if (compatibleFiles.size() == 1) {
								mediaFile = compatibleFiles.get(0);
							}
							else if (compatibleFiles.size() > 1) {
								mediaFile = compatibleFiles.get(0);
							}
						}
						
						if (mediaFile != null) {
							APSMediaUnit unit = new APSMediaUnit();
							unit.controlsDisplay = controlsDisplayForAds;
							unit.controlsParameters = controlsParametersForAds;
							// A URL that sanitizing turns to null drops the unit without an error
							// event.
							unit.url = VPUtilities.sanitizeUnitUrl(mediaFile.url());
							
							if (unit.url != null) {
								unit.buffet = buffet;

								if (unit.metadata == null) {
									unit.metadata = new HashMap<>();
								}

								// Source index, source URL and ad id let tracking and analytics
								// tie the unit back to the VAST response.
								unit.metadata.put("source_index", sourceIndex);
								unit.metadata.put("source_url", sourceUrl);
								unit.metadata.put("ad_id", adId);

								// A click-through creates a full-screen invisible button at the
								// bottom of the stack (z-index 0) that opens the URL, and the URL
								// is also kept in metadata.
								String clickThrough = linear.clickThrough();
								if (clickThrough != null) {
									APSMediaOverlay button = new APSMediaOverlay();
									button.type = "button";
									button.setStartPoint("0");
									button.setEndPoint("100%");
									button.zIndex = 0;
									button.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionFullscreen;
									button.parameters = new HashMap<>();
									button.parameters.put("clickThrough", clickThrough);
									button.parameters.put("dismissAction", afterVideoAdTapped);
									// skip_tracking marks helper overlays so they are left out of
									// tracking.
									button.metadata.put("skip_tracking", "true");
									unit.metadata.put("ad_url", clickThrough);

									ArrayList<String> clickTracking = linear.clickTrackingURLs();

									if (clickTracking != null) {
										button.parameters.put("clickTracking", clickTracking);
									}

									unit.addOverlay(button);
								}

								// Countdown sits above the click button (z-index 1) and lasts the
								// whole ad; styling keys are set only when configured.
								if (showCountdown) {
									APSMediaOverlay text = new APSMediaOverlay();
									text.type = "com.minevel.mp.overlays.text";
									text.position = countdownPosition;
									text.width = countdownWidth;
									text.height = countdownHeight;
									text.zIndex = 1;
									text.setStartPoint("0");
									text.setEndPoint("100%");
									text.parameters = new HashMap<>();

									if (countdownText != null) { text.parameters.put("text", countdownText); }
									if (countdownFont != null) { text.parameters.put("font", countdownFont); }
									if (countdownSize != null) { text.parameters.put("size", countdownSize); }
									if (countdownColor != null) { text.parameters.put("color", countdownColor); }

									text.metadata.put("skip_tracking", "true");

									unit.addOverlay(text);	
								}

								// Only the first icon of each key is used, and only when it has a
								// static resource.
								for (String iconKey : linear.icons().keySet()) {
									APSVASTIconNode icon = (APSVASTIconNode) ((ArrayList) linear.icons().get(iconKey)).get(0);

									if (icon.staticResource() != null) {
										APSMediaOverlay iconOverlay = new APSMediaOverlay();
		
										iconOverlay.type = "com.minevel.mp.overlays.image";
										iconOverlay.parameters = new HashMap<>();
										iconOverlay.parameters.put("url", icon.staticResource());
										iconOverlay.parameters.put("show", true);
		
										if (icon.clickThrough() != null) {
											iconOverlay.parameters.put("clickThrough", icon.clickThrough());
										}
		
										if (icon.clickTrackingURLs() != null) {
											iconOverlay.parameters.put("clickTracking", icon.clickTrackingURLs());
										}
		
										if (icon.viewTrackingURLs() != null) {
											iconOverlay.parameters.put("viewTracking", icon.viewTrackingURLs());
										}
		
										// Width is expressed relative to height: a 60x20 icon
										// gives "3.00h", and with the default 10% height the
										// height is "10.00%". The icon must have numeric width and
										// height attributes.
										float iconAspectRatio = (float) Integer.parseInt(icon.attributes.get("width")) / Integer.parseInt(icon.attributes.get("height"));
										iconOverlay.width = String.format(Locale.ENGLISH, "%.2f", iconAspectRatio) + "h";
										iconOverlay.height = String.format(Locale.ENGLISH, "%.2f", defaultIconHeightPercentage) + "%";
		
										iconOverlay.metadata.put("skip_tracking", "true");
		
										// Offset defaults to 0 when missing; the icon runs to the
										// end unless a duration is given, in which case it ends at
										// offset + duration.
										int offset = icon.durationFromAttributeNamed("offset");
		
										if (offset == -1) {
											offset = 0;
										}
		
										iconOverlay.setStartPoint(String.valueOf(offset));
		
										int duration = icon.durationFromAttributeNamed("duration");
		
										if (duration == -1) {
											iconOverlay.setEndPoint("100%");
										}
										else {
											iconOverlay.setEndPoint(String.valueOf(offset + duration));
										}
		
										boolean iconPositionLeft = true;
										boolean iconPositionTop = true;
		
										if (icon.attributes.get("xPosition") != null) {
											if (icon.attributes.get("xPosition").equals("left")) {
												iconPositionLeft = true;
											}
											else if (icon.attributes.get("xPosition").equals("right")) {
												iconPositionLeft = false;
											}
											else {
												// A numeric xPosition is scaled by the icon height:
												// xPosition 30 with height 20 gives "1.50h".
												iconOverlay.absoluteOffsetX = String.format(Locale.ENGLISH, "%.2f", (Float.parseFloat(icon.attributes.get("xPosition")) / Float.parseFloat(icon.attributes.get("height")))) + "h";
											}
										}
		
										if (icon.attributes.get("yPosition") != null) {
											if (icon.attributes.get("yPosition").equals("top")) {
												iconPositionTop = true;
											}
											else if (icon.attributes.get("yPosition").equals("bottom")) {
												iconPositionTop = false;
											}
											else {
												// A numeric yPosition becomes a percentage of the
												// player height: 10% height, yPosition 40 and icon
												// height 20 give "20.00%".
												iconOverlay.absoluteOffsetY = String.format(Locale.ENGLISH, "%.2f", (defaultIconHeightPercentage * Float.parseFloat(icon.attributes.get("yPosition")) / Float.parseFloat(icon.attributes.get("height")))) + "%";
											}
										}
		
										// Icons (z-index 2) sit above the countdown and click
										// button but below the skip button.
										iconOverlay.zIndex = 2;
		
										// Named positions choose the corner; a numeric position
										// leaves its axis at the default, left or top, plus the
										// absolute offset set above.
										if (iconPositionLeft) {
											if (iconPositionTop) {
												iconOverlay.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopLeft;
											}
											else {
												iconOverlay.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomLeft;
											}
										}
										else {
											if (iconPositionTop) {
												iconOverlay.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionTopRight;
											}
											else {
												iconOverlay.position = APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionBottomRight;
											}
										}
		
										iconOverlay.fadeInDuration = iconFadeInDuration;
		
										unit.addOverlay(iconOverlay);
									}
								}

								// Unit tracking is the Linear node's tracking events plus the ad's
								// impressions and its error URLs with code 400.
								HashMap<String,ArrayList<String>> trackingURLs = new HashMap<>();
								HashMap<String,ArrayList<String>> trackings = linear.trackingURLsByType();

								if (trackings != null) {
									trackingURLs.putAll(trackings);
								}

								ArrayList<String> impressions = ad.impressionURLs();

								if (impressions != null) {
									trackingURLs.put("impression", impressions);
								}

								ArrayList<String> errors = ad.errorURLsWithCode(400);

								if (errors != null) {
									trackingURLs.put("error", errors);
								}
								
								unit.trackingURLs = trackingURLs;

								// The skipoffset attribute overrides the default; if it is neither
								// a duration nor a percentage the offset becomes -1 and no skip
								// button is shown.
								int skipoffset = defaultSkipOffset;

								if (linear.attributes.get("skipoffset") != null) {
									skipoffset = linear.durationFromAttributeNamed("skipoffset");

									if ((skipoffset == -1) && linear.attributes.get("skipoffset").contains("%")) {
										int totalDuration = -1;
		
										if (linear.firstChildNamed("Duration") != null) {
											totalDuration = linear.firstChildNamed("Duration").duration();
										}
		
										if (totalDuration != -1) {
											// Percentage offsets are taken of the Duration
											// element: "25%" of a 20-second ad gives floor(0.25 ×
											// 20) = 5.
											skipoffset = (int) Math.floor(Integer.parseInt(linear.attributes.get("skipoffset").replace("%", "")) / 100f * totalDuration);
										}
									}
								}

								if (skipoffset != -1) {
									APSMediaOverlay skip = new APSMediaOverlay();
									skip.type = "com.minevel.mp.overlays.skip";
									skip.position = skipButtonPosition;
									skip.width = skipButtonWidth;
									skip.height = skipButtonHeight;
									skip.setStartPoint("0");
									skip.setEndPoint("100%");
									skip.parameters = new HashMap<>();
									skip.parameters.put("defaultOffset", skipoffset);
									skip.parameters.put("position", skipButtonProgressPosition);
									skip.parameters.put("radius", skipButtonBorderRadius);
									skip.parameters.put("padding", skipButtonPadding);

									if (skipButtonText != null) {
										skip.parameters.put("text", skipButtonText);
									}

									if (skipButtonTextColor != null) {
										skip.parameters.put("textColor", skipButtonTextColor);
									}

									if (skipButtonProgressCircleColor != null) {
										skip.parameters.put("circleColor", skipButtonProgressCircleColor);
									}

									// The circle text colour uses the same "textColor" key as
									// skipButtonTextColor, so when both are set this value wins.
									if (skipButtonProgressCircleTextColor != null) {
										skip.parameters.put("textColor", skipButtonProgressCircleTextColor);
									}

									if (skipButtonProgressCircleTrackColor != null) {
										skip.parameters.put("trackColor", skipButtonProgressCircleTrackColor);
									}

									if (skipButtonBorderColor != null) {
										skip.parameters.put("borderColor", skipButtonBorderColor);
									}

									if (skipButtonBackgroundColor != null) {
										skip.parameters.put("color", skipButtonBackgroundColor);
									}

									skip.metadata.put("skip_tracking", "true");
									// Skip button is placed far above every other overlay so
									// nothing covers it.
									skip.zIndex = 9000;

									unit.addOverlay(skip);
								}

								unit.debug = debugMode;
								mediaUnits.add(unit);
							}
						}
						else {
							APSMediaPlayer.getInstance().trackforEvent(ad.errorURLsWithCode(403), "Couldn't pick media file", APSMediaTrackingEvents.MediaEventType.ERROR);
						}
					}
				}
			}
		}

		return mediaUnits;
	}

	/**
	 * Sets the start point of an overlay from an ad break offset
	 * @param overlay
	 * @param adBreak
	 */
	public boolean setPointsForOverlayForAdBreak(APSMediaOverlay overlay, APSVASTXMLNode adBreak) {
		String offset = adBreak.attributes.get("timeOffset");

		if (overlay.position == APSMediaOverlay.APSMediaOverlayPosition.kAPSMediaOverlayPositionUnspecified) {
			overlay.position = bannerPosition;
		}

		// The repeat interval comes from the node's repeatAfter attribute as returned by
		// durationFromAttributeNamed.
		overlay.repeatAfter = adBreak.durationFromAttributeNamed("repeatAfter");

		int startTime = adBreak.durationFromAttributeNamed("timeOffset");

		if (startTime != -1) {
			overlay.setStartPoint(String.valueOf(startTime));
		}
		else if (offset.contains("%")) {
			overlay.setStartPoint(offset);

		}
		else if (offset.contains("#")) {
			int position = Integer.parseInt(offset.replace("#", ""));

			if (defaultAdBreakPositions.size() < position) {
				return false;
			}

			overlay.setStartPoint(defaultAdBreakPositions.get(position-1));

		}
		else if (offset.equals("start")) {
			overlay.setStartPoint(defaultAdBreakPositions.size() > 0 ? defaultAdBreakPositions.get(0) : "0");
		}
		else {
			return false;
		}

		return true;
	}

	// Copies the ad break's tracking URLs onto the first or last object of the array
	public void setAdBreakTrackingForArray(ArrayList<?> objectsTemp) {
		// The cast assumes every element is an APSMediaTrackableObject; units and overlays are the
		// only lists passed in this class.
		ArrayList<APSMediaTrackableObject> objects = (ArrayList<APSMediaTrackableObject>) objectsTemp;

		if (objects == null || objects.size() == 0) {
			return;
		}

		if (trackingURLs.get("breakStart") != null ) {
			HashMap<String,ArrayList<String>> trackingURLs = objects.get(0).trackingURLs;

			if (trackingURLs == null) {
				trackingURLs = new HashMap<>();
				objects.get(0).trackingURLs = trackingURLs;
			}

			ArrayList<String> arrayURL = trackingURLs.get("launch");

			if (arrayURL == null) {
				arrayURL = new ArrayList<>();
			}

			arrayURL.addAll(this.trackingURLs.get("breakStart"));
			trackingURLs.put("launch", arrayURL);
		}
		if (trackingURLs.get("breakEnd") != null) {
			HashMap<String,ArrayList<String>> trackingURLs = objects.get(objects.size()-1).trackingURLs;

			if (trackingURLs == null) {
				trackingURLs = new HashMap<>();
				objects.get(objects.size()-1).trackingURLs = trackingURLs;
			}

			ArrayList<String> arrayURL = trackingURLs.get("finish");
			if (arrayURL == null) {
				arrayURL = new ArrayList<>();
			}

			arrayURL.addAll(this.trackingURLs.get("breakEnd"));
			trackingURLs.put("finish", arrayURL);
		}
	}

	/**
	 * Fires every Tracking element whose event is "error" under the AdBreak node's TrackingEvents,
	 * with [ERROR_CODE] replaced by the given code.
	 */
	public void adBreakTrackErrorWithCodeEvent(APSVASTXMLNode adBreak, int code, String ievent) {
		if (adBreak.firstChildNamed("TrackingEvents") != null) {
			for (Object item : adBreak.firstChildNamed("TrackingEvents").childrenNamed("Tracking")) {
				APSVASTXMLNode event = (APSVASTXMLNode) item;

				if (event.attributes.get("event") != null && event.attributes.get("event").equals("error")) {
					APSMediaPlayer.getInstance().trackforEvent(new ArrayList<>(Collections.singletonList(event.value.replace("[ERROR_CODE]", String.valueOf(code)))), ievent, APSMediaTrackingEvents.MediaEventType.ERROR);
				}
			}
		}
	}

	/**
	 * Works on a copy so the break's stored error URLs keep the [ERROR_CODE] macro for later
	 * calls. Example: code 1006 turns "…?e=[ERROR_CODE]" into "…?e=1006".
	 */
	public void trackErrorWithCode(int code, String ievent) {
		if (trackingURLs.get("error") != null) {
			ArrayList<String> urls = new ArrayList<>(trackingURLs.get("error"));

			for (int i = 0; i < urls.size(); i++) {
				urls.set(i, urls.get(i).replace("[ERROR_CODE]", String.valueOf(code)));
			}

			APSMediaPlayer.getInstance().trackforEvent(urls, ievent, APSMediaTrackingEvents.MediaEventType.ERROR);
		}
	}

	/**
	 * Resolves one ad source node into ready units and overlays, keyed "linears" and "overlays",
	 * plus "error" holding a node with value "1000" when the source has neither VASTData nor
	 * AdTagURI. It takes follow and allowMultipleAds as parameters instead of reading the break's
	 * fields, and returns null when the Dropping policy rejects several ads.
	 */
	public HashMap<String,ArrayList<?>> adsForSourceFollowWrappersAllowMultipleAds(APSVASTXMLNode source, boolean follow, boolean allowMultipleAds, int sourceIndex) {
		HashMap<String,ArrayList<?>> adObjects = new HashMap<>();

		if (source != null)	{
			ArrayList<APSVASTInLineNode> ads = null;
			ArrayList<APSVASTInLineNode> buffet = null;

			String error = null;

			ArrayList<APSVASTWrapperNode> initialWrappers = null;

			if (follow) { initialWrappers = new ArrayList<>(); }

			if (source.firstChildNamed("VASTData") != null) {
				APSVASTRootNode root = new APSVASTRootNode();
				// Embedded data may be rooted at either a VAST or a VideoAdServingTemplate
				// element.
				APSVASTXMLNode initNode = source.firstChildNamed("VASTData").firstChildNamed("VAST");

				if (initNode == null) {
					initNode = source.firstChildNamed("VASTData").firstChildNamed("VideoAdServingTemplate");
				}

				root.initWithNode(initNode);

				// A null pod from this call leaves ads null, so neither linears nor overlays are
				// produced.
				HashMap<String,ArrayList<APSVASTInLineNode>> allAds = adsForRootWithWrappers(root, initialWrappers, sourceIndex, null);
				ads = allAds.get("pod");
				buffet = allAds.get("buffet");

			}
			else if (source.firstChildNamed("AdTagURI") != null) {
				ads = new ArrayList<>();
				buffet = new ArrayList<>();

				// Every AdTagURI child is fetched in turn and the results are concatenated.
				for (Object item : source.childrenNamed("AdTagURI")) {
					APSVASTXMLNode tagUriNode = (APSVASTXMLNode) item;
					HashMap<String,ArrayList<APSVASTInLineNode>> allAds = adsForURLWithWrappers(tagUriNode.value, initialWrappers, sourceIndex);

					if (allAds != null) {
						if (allAds.get("pod") != null) { ads.addAll(allAds.get("pod")); }
						if (allAds.get("buffet") != null) { buffet.addAll(allAds.get("buffet")); }
					}
				}
			}
			else {
				error = "1000";
			}

			if (error != null) {
				ArrayList<APSVASTInLineNode> arrayList = new ArrayList<>();
				APSVASTInLineNode node = new APSVASTInLineNode();
				node.value = error;
				arrayList.add(node);
				adObjects.put("error", arrayList);
			}

			if (ads != null) {
				if (!allowMultipleAds && ads.size() > 1) {
					switch (multipleAdsConflictsPolicy) {
						case APSResolvMultipleAdsConflictsByDropping:
							return null;

						case APSResolvMultipleAdsConflictsBySelectingFirst:
							ads = new ArrayList<>(Collections.singletonList(ads.get(0)));
							break;

						case APSResolvMultipleAdsConflictsBySelectingRandom:
							ads = new ArrayList<>(Collections.singletonList(ads.get(new Random().nextInt(ads.size()))));
							break;
					}
				}

				// The same pod ads are converted both ways, so one source can produce linear units
				// and banner overlays together.
				ArrayList<APSMediaUnit> linearUnits = unitsForLinearsInInlineNodesWithBuffet(ads, unitsForLinearsInInlineNodesWithBuffet(buffet,null));
				ArrayList<APSMediaUnit> arrayMediaUnits = (ArrayList<APSMediaUnit>) adObjects.get("linears");

				if (arrayMediaUnits == null) { arrayMediaUnits = new ArrayList<>(); }

				arrayMediaUnits.addAll(linearUnits);
				adObjects.put("linears", arrayMediaUnits);

				ArrayList<APSMediaOverlay> nonLinearOverlays = overlaysForNonlinearsInInlineNodes(ads);
				ArrayList<APSMediaOverlay> arrayMediaOverlay = (ArrayList<APSMediaOverlay>) adObjects.get("overlays");

				if (arrayMediaOverlay == null) { arrayMediaOverlay = new ArrayList<>(); }

				arrayMediaOverlay.addAll(nonLinearOverlays);
				adObjects.put("overlays", arrayMediaOverlay);
			}
		}

		return adObjects;
	}

	/**
	 * Nodes added here are stored as APSVASTXMLNode; onPreload loads them only when they are
	 * APSVASTRootNode instances.
	 */
	public void addSource(String url) { sources.add(url); }
	public void addSource(APSVASTXMLNode node) { sources.add(node); }
	public void removeSource(String url) { sources.remove(url); }
	public void removeSource(APSVASTXMLNode node) { sources.remove(node); }

	/**
	 * Break kinds chosen from the top-level dictionary keys below.
	 */
	public enum APSVASTConfigurationOptions {
		APSVASTPreContent,
		APSVASTPostContent,
		APSVASTMidContent,
		APSVASTNonLinear
	}

	/**
	 * Top-level keys read by parseAdBreaksDictionary.
	 */
	private static final String PRECONTENT = "preContent";
	private static final String MIDCONTENT = "midContent";
	private static final String POSTCONTENT = "postContent";
	private static final String NONLINEARS = "nonLinears";

	/**
	 * Metadata keys set on each unit or overlay this break creates: its index in the break, the
	 * break's ad count, and the break offset.
	 */
	public static final String kAPSMetadataCurrentAdBreakIndex = "aps_vast_adbreak_index";
	public static final String kAPSMetadataTotalAdBreakAds = "aps_vast_adbreak_total";
	public static final String kAPSMetadataCurrentAdBreakOffset = "aps_vast_adbreak_offset";

	/**
	 * Units removed by onUnload; created on first use and never cleared here.
	 */
	private ArrayList<APSMediaUnit> generatedUnits;
	/**
	 * Pod ads stored by onPreload and read by onTrigger; null until a preload succeeds.
	 */
	private ArrayList<APSVASTInLineNode> ads = null;
	/**
	 * Spare ads outside the pod, turned into fallback units at trigger time.
	 */
	private ArrayList<APSVASTInLineNode> buffet = null;
}
