package com.melmetro.app.bnc;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectEnrolledCard;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgram;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;

/**
 * Static lookups over a programs list response, with program 8 used for Visa and 10 for
 * Mastercard. A null response always gives false, 0 or null; a response with null lists is guarded
 * only in canEnrollInProgram.
 */
public class BCProgramsListUtil {

	/**
	 * Checks whether the programs list response contains Visa as an enrollable program. Visa is hard-coded to have program ID 8.
	 * @param listResponse program list response.
	 * @return true if Visa is enrollable, false otherwise.
	 */
	public static boolean canEnrollInVisaProgram(BuyAndCollectProgramsListV4Response listResponse) {
		return canEnrollInProgram(listResponse, 8);
	}

	/**
	 * Checks whether the programs list response contains Mastercard as an enrollable program. Mastercard is hard-coded to have program ID 10.
	 * @param listResponse program list response.
	 * @return true if Mastercard is enrollable, false otherwise.
	 */
	public static boolean canEnrollInMastercardProgram(BuyAndCollectProgramsListV4Response listResponse) {
		return canEnrollInProgram(listResponse, 10);
	}

	/**
	 * Checks whether the programs list response provides a capability to enroll a further Visa credit card.
	 * @param listResponse program list response.
	 * @return true if Visa program would allow an additional card, false otherwise.
	 */
	public static boolean canEnrollAnotherVisaCard(BuyAndCollectProgramsListV4Response listResponse) {
		return canEnrollAnotherCardForProgram(listResponse, 8);
	}

	/**
	 * Checks whether the programs list response provides a capability to enroll a further Mastercard card.
	 * @param listResponse program list response.
	 * @return true if Mastercard program would allow an additional card, false otherwise.
	 */
	public static boolean canEnrollAnotherMastercardCard(BuyAndCollectProgramsListV4Response listResponse) {
		return canEnrollAnotherCardForProgram(listResponse, 10);
	}

	/**
	 * Returns the number of Visa credit cards enrolled in BnC.
	 * @param listResponse program list response.
	 * @return number of Visa credit cards enrolled.
	 */
	public static int numVisaCards(BuyAndCollectProgramsListV4Response listResponse) {
		return numCardsForProgram(listResponse, 8);
	}

	/**
	 * Returns the number of Mastercard credit cards enrolled in BnC.
	 * @param listResponse program list response.
	 * @return number of Mastercard credit cards enrolled.
	 */
	public static int numMastercardCards(BuyAndCollectProgramsListV4Response listResponse) {
		return numCardsForProgram(listResponse, 10);
	}

	/**
	 * Returns the url of the Visa Webview.
	 * @param listResponse program list response.
	 * @return Visa webview url.
	 */
	public static String getVisaWebViewUrl(BuyAndCollectProgramsListV4Response listResponse) {
		if (listResponse != null) {
			// Returns the first matching program's URL. The result is null when the response is
			// null or no program has ID 8.
			for (BuyAndCollectProgram program : listResponse.buyAndCollectPrograms) {
				if (program.loyaltyProgramId == 8) {
					return program.enrollWebview.url;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the url of terms and conditions
	 * @param listResponse program list response.
	 * @return terms and conditions url
	 */
	public static String getTermsAndConditionsUrlForProgram(BuyAndCollectProgramsListV4Response listResponse, int programId) {
		if (listResponse != null) {
			// The first program with a matching ID wins. The result is null when nothing matches
			// or the response is null.
			for (BuyAndCollectProgram program : listResponse.buyAndCollectPrograms) {
				if (program.loyaltyProgramId == programId) {
					return program.termsAndConditionsWebviewSkUrl;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the cardholder consent strings
	 * @param listResponse program list response.
	 * @return cardholder consent
	 */
	public static String getCardholderConsent(BuyAndCollectProgramsListV4Response listResponse, int programId) {
		if (listResponse != null) {
			for (BuyAndCollectProgram program : listResponse.buyAndCollectPrograms) {
				if (program.loyaltyProgramId == programId) {
					return program.cardholderConsentString;
				}
			}
		}
		return null;
	}

	// Internal logic for the utility methods above.
	private static boolean canEnrollInProgram(BuyAndCollectProgramsListV4Response listResponse, int programID) {
		boolean canEnrollInProgram = false;
		// This is the only helper that tolerates a null or empty program list. It returns false
		// for both instead of iterating.
		if (listResponse != null && listResponse.buyAndCollectPrograms != null && !listResponse.buyAndCollectPrograms.isEmpty()) {
			for (BuyAndCollectProgram program : listResponse.buyAndCollectPrograms) {
				if (program.loyaltyProgramId == programID) {
					canEnrollInProgram = true;
					break;
				}
			}
		}
		return canEnrollInProgram;
	}

	/**
	 * This does not check that the program is present. A missing program gives maxCards 0, so it
	 * reports false the same as a full program.
	 */
	private static boolean canEnrollAnotherCardForProgram(BuyAndCollectProgramsListV4Response listResponse, int programID) {
		boolean canEnrollAnotherCard = false;
		
		if (listResponse != null) {
			int maxCards = 0;
			
			// When several programs share the ID, the last match's maxCards wins. With no match
			// maxCards stays 0, so the result is false.
			for (BuyAndCollectProgram program : listResponse.buyAndCollectPrograms) {
				if (program.loyaltyProgramId == programID) {
					maxCards = program.maxCards;
				}
			}

			int numCardsEnrolledForProgram = numCardsForProgram(listResponse, programID);
			// Strictly less than: with maxCards 3 and 3 cards enrolled the result is false, and
			// with 2 enrolled it is true.
			canEnrollAnotherCard =  numCardsEnrolledForProgram < maxCards;
		}
		return canEnrollAnotherCard;
	}

	private static int numCardsForProgram(BuyAndCollectProgramsListV4Response listResponse, int programID) {
		int numCardsEnrolled = 0;
		if(listResponse != null) {
			// Cards are counted from enrolledCards, not from the programs list, so a card whose
			// program is missing from the list is still counted.
			for (BuyAndCollectEnrolledCard card : listResponse.enrolledCards) {
				if (card.loyaltyProgramId == programID) {
					numCardsEnrolled++;
				}
			}
		}

		return numCardsEnrolled;
	}
}
