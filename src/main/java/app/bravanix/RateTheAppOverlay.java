package app.bravanix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * This specialization of ActiveUserEngagementOverlay contains logic specific to showing the
 * rate the app overlay
 */
public class RateTheAppOverlay extends ActiveUserEngagementOverlay {
	/**
	 * open the play store app to review this app
	 */
	@Override
	public void openSkUrl(Context context) {
		final String appPackageName = context.getPackageName();
		final String marketUrl = "market://details";
		final String playStoreUrl = "https://play.google.com/store/apps/details";
		// The market scheme opens the store app directly. If no activity handles it, the https
		// page is used instead.
		try {
			Intent intent = buildStoreIntent(marketUrl, appPackageName);
			ContextCompat.startActivity(context, intent, null);
		} catch (ActivityNotFoundException anf) {
			// Play store may not be installed
			Intent intent = buildStoreIntent(playStoreUrl, appPackageName);
			ContextCompat.startActivity(context, intent, null);
		}
	}

	@Override
	public void loadSpecFields() {
		// These response codes are fixed for this overlay; only the question texts and survey url
		// come from the spec.
		this.primerYesCode = 297;
		this.primerNoCode = 298;
		this.secondarySureCode = 301;
		this.secondaryNotNowCode = 302;
		this.surveySureCode = 299;
		this.surveyNotNowCode = 300;
		OverlaySpec spec = this.spec;
		this.primerQuestion = spec.rateTheAppPrimerQuestion;
		this.secondaryQuestion = spec.rateTheAppRatingMessage;
		this.surveyQuestion = spec.rateTheAppSurveyQuestion;
		this.surveyUrl = spec.rateTheAppSurveyUrl;
	}

	// helper method to build a play store view Intent
	public final Intent buildStoreIntent(final String baseUrl, final String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s",baseUrl, packageName)));
		// No-history keeps the store page out of the back stack. New-document with multiple-task
		// opens it in a task of its own.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
			| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
			| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return intent;
	}

}
