/*
 * Answers enrollment questions about a BuyAndCollectProgramsListV4Response by scanning its
 * buyAndCollectPrograms and enrolledCards lists for a given loyaltyProgramId. The primary and
 * secondary wrappers fix that id at 10 and 8. canEnrollInProgram combines a program's maxCards
 * with countEnrolledCards to decide whether another card may be linked. Every method is static and
 * keeps no state, and a null response yields false, 0 or null rather than an exception.
 */
package com.melmetro.app.buyandcollect;

import com.melmetro.app.fetchers.api.skapi.BuyAndCollectEnrolledCard;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgram;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectProgramsListV4Response;

public class BuyAndCollectHelper {
    public static boolean canEnrollPrimary(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response) {
        return canEnrollInProgram(buyAndCollectProgramsListV4Response, 10);
    }

    public static boolean canEnrollSecondary(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response) {
        return canEnrollInProgram(buyAndCollectProgramsListV4Response, 8);
    }

    /**
     * Looks up the matching program's maxCards and allows enrollment only while the count of
     * enrolled cards with that id is below it. If several programs share the id, the last one's
     * maxCards wins. If none matches, maxCards stays 0 and the result is false, since a count is
     * never negative. Example: maxCards 2 with one matching card gives 1 < 2, true; with two
     * matching cards it gives false.
     */
    public static boolean canEnrollInProgram(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response, int loyaltyProgramId) {
        if (buyAndCollectProgramsListV4Response == null) {
            return false;
        }
        int maxCards = 0;
        for (BuyAndCollectProgram program : buyAndCollectProgramsListV4Response.buyAndCollectPrograms) {
            if (program.loyaltyProgramId.intValue() == loyaltyProgramId) {
                maxCards = program.maxCards;
            }
        }
        if (countEnrolledCards(buyAndCollectProgramsListV4Response, loyaltyProgramId) < maxCards) {
            return true;
        }
        return false;
    }

    public static boolean isPrimaryEnrolled(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response) {
        return isEnrolledInProgram(buyAndCollectProgramsListV4Response, 10);
    }

    public static boolean isSecondaryEnrolled(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response) {
        return isEnrolledInProgram(buyAndCollectProgramsListV4Response, 8);
    }

    /**
     * Reports only whether the programs list contains this id; enrolledCards is not consulted, so
     * true here does not mean a card is linked. Unlike the other lookups, it also treats a null or
     * empty program list as false.
     */
    public static boolean isEnrolledInProgram(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response, int loyaltyProgramId) {
        if (buyAndCollectProgramsListV4Response == null || buyAndCollectProgramsListV4Response.buyAndCollectPrograms == null || buyAndCollectProgramsListV4Response.buyAndCollectPrograms.isEmpty()) {
            return false;
        }
        for (BuyAndCollectProgram program : buyAndCollectProgramsListV4Response.buyAndCollectPrograms) {
            if (program.loyaltyProgramId.intValue() == loyaltyProgramId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the consent text of the first program whose id matches, or null when the response is
     * null or no program matches.
     */
    public static String getConsentString(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response, int program_id) {
        if (buyAndCollectProgramsListV4Response == null) {
            return null;
        }
        for (BuyAndCollectProgram program : buyAndCollectProgramsListV4Response.buyAndCollectPrograms) {
            if (program.loyaltyProgramId.intValue() == program_id) {
                return program.cardholderConsentString;
            }
        }
        return null;
    }

    /**
     * Same first-match lookup as getConsentString, but returns the program's terms URL.
     */
    public static String getTermsUrl(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response, int program_id) {
        if (buyAndCollectProgramsListV4Response == null) {
            return null;
        }
        for (BuyAndCollectProgram program : buyAndCollectProgramsListV4Response.buyAndCollectPrograms) {
            if (program.loyaltyProgramId.intValue() == program_id) {
                return program.termsAndConditionsWebviewSkUrl;
            }
        }
        return null;
    }

    /**
     * Takes no id and reads the program with id 8, the id that canEnrollSecondary and
     * countSecondaryEnrolledCards also use, returning the url of its enrollWebview.
     */
    public static String getEnrollWebviewUrl(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response) {
        if (buyAndCollectProgramsListV4Response == null) {
            return null;
        }
        for (BuyAndCollectProgram program : buyAndCollectProgramsListV4Response.buyAndCollectPrograms) {
            if (program.loyaltyProgramId.intValue() == 8) {
                return program.enrollWebview.url;
            }
        }
        return null;
    }

    /**
     * Counts the entries of enrolledCards whose loyaltyProgramId equals the argument, and returns
     * 0 for a null response. Example: cards with ids 10, 8, 10 give 2 for id 10 and 1 for id 8.
     */
    public static int countEnrolledCards(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response, int loyaltyProgramId) {
        if (buyAndCollectProgramsListV4Response == null) {
            return 0;
        }
        int numCards = 0;
        for (BuyAndCollectEnrolledCard card : buyAndCollectProgramsListV4Response.enrolledCards) {
            if (card.loyaltyProgramId.intValue() == loyaltyProgramId) {
                numCards++;
            }
        }
        return numCards;
    }

    public static int countPrimaryEnrolledCards(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response) {
        return countEnrolledCards(buyAndCollectProgramsListV4Response, 10);
    }

    public static int countSecondaryEnrolledCards(BuyAndCollectProgramsListV4Response buyAndCollectProgramsListV4Response) {
        return countEnrolledCards(buyAndCollectProgramsListV4Response, 8);
    }
}
