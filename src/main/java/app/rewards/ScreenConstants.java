/*
 * Holds the title text size that OverlaySuccessScreen applies on resume.
 */
package app.rewards;

public class ScreenConstants {

    public static final float DEFAULT_PADDING = 18;
}
