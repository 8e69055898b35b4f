/*
 * Applies a parsed AndroidTextStyle (color, typeface, shadow and size) to an Android TextView.
 * applyStyle does the work, and it changes each property group only when at least one of that
 * group's fields is non-null, so absent fields leave the view's current setting alone.
 * setStyleForTextView parses a JSON string and then delegates to applyStyle. applyStyleToButton
 * styles the text view inside an SKButton the same way.
 */
package com.melmetro.app.util;

import android.graphics.Typeface;
import android.widget.TextView;

import com.melmetro.app.fetchers.api.skapi.AndroidTextStyle;
import com.melmetro.app.widget.SKButton;

public class TextStyleConfigurator {

    public TextStyleConfigurator() {
    }

    public void applyStyle(AndroidTextStyle textStyle, TextView textView) {
        if (textStyle.color != null) {
            textView.setTextColor(SKColor.toColorInt(textStyle.color));
        }

        // Font style and face are combined into one new Typeface, so setting only one of them
        // resets the other to its default rather than keeping the view's current value.
        if (textStyle.fontFace != null || textStyle.fontStyle != null) {
            // Style names match ignoring case, so "Bold" gives BOLD, and unrecognised strings fall
            // back to NORMAL.
            int fontStyle = Typeface.NORMAL;
            if (textStyle.fontStyle != null) {
                if ("bold".equalsIgnoreCase(textStyle.fontStyle)) {
                    fontStyle = Typeface.BOLD;
                } else if ("italic".equalsIgnoreCase(textStyle.fontStyle)) {
                    fontStyle = Typeface.ITALIC;
                } else if ("bolditalic".equalsIgnoreCase(textStyle.fontStyle)) {
                    fontStyle = Typeface.BOLD_ITALIC;
                }
            }

            Typeface fontFace;
            if (textStyle.fontFace != null) {
                // Unknown face names such as "cursive" stay at DEFAULT, which is the same face
                // used when fontFace is null.
                fontFace = Typeface.DEFAULT;
                if ("sans".equalsIgnoreCase(textStyle.fontFace)) {
                    fontFace = Typeface.SANS_SERIF;
                } else if ("serif".equalsIgnoreCase(textStyle.fontFace)) {
                    fontFace = Typeface.SERIF;
                } else if ("mono".equalsIgnoreCase(textStyle.fontFace)) {
                    fontFace = Typeface.MONOSPACE;
                }
            } else {
                fontFace = Typeface.DEFAULT;
            }

            // Example: fontStyle "italic" with no fontFace yields Typeface.create(DEFAULT,
            // ITALIC).
            textView.setTypeface(Typeface.create(fontFace, fontStyle));
        }

        if (textStyle.shadowRadius != null || textStyle.shadowOffset != null || textStyle.shadowColor != null) {
            // Defaults fill in whichever shadow fields are missing. For example, setting only
            // shadowColor gives radius 0.2 and offset (1, 1) in that color, and the color is
            // opaque black when shadowColor is absent.
            float radius = 0.2f;
            float offsetX = 1.0f;
            float offsetY = 1.0f;
            int shadowColor = 0xff000000;

            if (textStyle.shadowRadius != null) {
                radius = textStyle.shadowRadius.floatValue();
            }

            if (textStyle.shadowOffset != null) {
                // Both coordinates are unboxed, so x and y must be non-null whenever shadowOffset
                // is present.
                offsetX = textStyle.shadowOffset.x.floatValue();
                offsetY = textStyle.shadowOffset.y.floatValue();
            }

            if (textStyle.shadowColor != null) {
                shadowColor = SKColor.toColorInt(textStyle.shadowColor);
            }

            textView.setShadowLayer(radius, offsetX, offsetY, shadowColor);
        }

        if (textStyle.fontSize != null) {
            // TextView.setTextSize(float) reads this value in scaled pixels (sp).
            textView.setTextSize(textStyle.fontSize.floatValue());
        }
    }

    /** The style as the API sends it in a string field (AndroidTextStyle JSON); malformed JSON leaves the view as is. */
    public void setStyleForTextView(String textStyleJson, TextView textView) {
        AndroidTextStyle textStyle = AndroidTextStyle.fromJson(textStyleJson, true);
        if (textStyle != null) {
            applyStyle(textStyle, textView);
        }
    }

    public void applyStyleToButton(AndroidTextStyle textStyle, SKButton button) {
        applyStyle(textStyle, button.getButtonTextView());
    }

}
