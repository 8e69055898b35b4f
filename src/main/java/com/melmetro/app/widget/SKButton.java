/*
 * Composite button that inflates a layout holding a background image view, an optional icon and a
 * text label, then configures them from the SKButton styled attributes in initView. Background and
 * icon drawables can be wrapped in a ButtonDrawable that darkens or multiplies them when pressed
 * or focused. Setters each adjust one child, and text passes through an optional upper-casing
 * step. Logging goes two ways, ViewLoggable calls to a ViewImpression helper and the older
 * event-log calls to a UserEventViewCore, and each click records a view and an impression before
 * normal click handling.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.R;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewImpression;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.NullUtils;

import analytics.EventData;
import app.dialog.FontCache;
import com.melmetro.app.graphics.ButtonDrawable;

import java.util.ArrayList;
import java.util.Locale;

@Instrumented
public class SKButton extends RelativeLayout implements ViewLoggable, com.melmetro.app.logging.IUserEventView {
    /**
     * Alpha values for the view's own background in setButtonState: 127 is about half opacity when
     * disabled, 255 fully opaque when enabled.
     */
    public static final int DISABLED_BUTTON_ALPHA = 127;
    public static final boolean DO_ALL_CAPS_DEFAULT_IS = true;
    public static final int FULL_BUTTON_ALPHA = 255;
    public static final int ICON_AFTER_TEXT = 1;
    public static final int TEXT_COLOR_VALUE_DEFAULT_IS = -16777216;
    public static final int TEXT_SIZE_DEFAULT_IS = 13;
    public boolean allCaps;
    public View buttonImage;
    public TextView buttonText;
    public ImageView buttonIcon;
    /**
     * Multiply colours for the pressed and focused states of non-shape drawables in tintDrawable;
     * they must be set before any drawable is tinted.
     */
    public int iconTint;
    public int backgroundTint;
    public ViewImpression logHelper;

    public SKButton(Context context) {
        this(context, null);
    }

    /**
     * Shape and gradient drawables get the 70% matrix for both states; bitmaps are rebuilt from
     * their bitmap and other types are wrapped directly, with pressed multiplied by iconTint and
     * focused by backgroundTint. The result is a new ButtonDrawable, not the drawable passed in.
     */
    public final Drawable tintDrawable(Drawable drawable) {
        ButtonDrawable tinter = new ButtonDrawable();
        if ((drawable instanceof ShapeDrawable) || (drawable instanceof GradientDrawable)) {
            tinter.setBaseDrawable(drawable);
            // Scales the red, green, blue and alpha channels to 70%
            float[] matrix = new float[]{0.7f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.7f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.7f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.7f, 0.0f};
            tinter.setPressedColorFilter(new ColorMatrixColorFilter(matrix));
            tinter.setFocusedColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            if (drawable instanceof BitmapDrawable) {
                tinter.setBaseBitmap(getResources(), ((BitmapDrawable) drawable).getBitmap());
            } else {
                tinter.setBaseDrawable(drawable);
            }
            // Nine-patches and any other drawable type are used as the base drawable as they are.
            tinter.setPressedColorFilter(new PorterDuffColorFilter(this.iconTint, PorterDuff.Mode.MULTIPLY));
            tinter.setFocusedColorFilter(new PorterDuffColorFilter(this.backgroundTint, PorterDuff.Mode.MULTIPLY));
        }
        return tinter;
    }

    public SKButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SKButton(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initView(context, attributeSet);
    }

    public final void initView(Context context, AttributeSet attributeSet) {
        this.logHelper = new ViewImpression(this);
        // The tints are read before any attribute drawable goes through tintDrawable below, which
        // uses them.
        this.iconTint = context.getResources().getColor(R.color.gray_4_of_7);
        this.backgroundTint = context.getResources().getColor(R.color.gray_4_of_7);
        LayoutInflater.from(context).inflate(R.layout.skbutton, this, true);
        // A foreground not set by the constructor gets the theme's borderless selectable
        // background; a non-null foreground also makes setButtonImage skip tinting.
        if (getForeground() == null) {
            TypedArray themeAttributes = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
            setForeground(themeAttributes.getDrawable(0));
            themeAttributes.recycle();
        }
        // Numeric arguments below are indices into the SKButton styleable array, each read with
        // its default when the attribute is absent.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SKButton);
        this.buttonImage = findViewById(R.id.button_image);
        setButtonImage(attributes.getDrawable(4));
        this.buttonText = (TextView) findViewById(R.id.button_text);
        // allCaps is read before setButtonText, so the initial text is upper-cased when the
        // attribute is true or missing.
        this.allCaps = attributes.getBoolean(9, true);
        setButtonText(attributes.getString(8));
        setButtonTextSize(attributes.getInt(13, TEXT_SIZE_DEFAULT_IS));
        setButtonTextMaxLines(attributes.getInt(16, 1));
        setButtonTextColor(attributes.getColor(10, TEXT_COLOR_VALUE_DEFAULT_IS));
        applyTypeface(attributes.getInt(18, 0));
        int color = attributes.getColor(12, 0);
        // The shadow colour defaults to 0, fully transparent, so without the attribute the 1 px
        // offset shadow is invisible.
        this.buttonText.setShadowLayer(1.0f, 1.0f, 1.0f, color);
        boolean tintIcon = attributes.getBoolean(5, false);
        this.buttonIcon = (ImageView) findViewById(R.id.button_icon);
        Drawable drawable = attributes.getDrawable(0);
        // Icon tinting is opt-in, unlike the background image, which setButtonImage tints whenever
        // no foreground is set.
        if (tintIcon && drawable != null) {
            drawable = tintDrawable(drawable);
        }
        setButtonIcon(drawable);
        // Explicit sizes are applied after setButtonIcon, so a positive attribute overrides the
        // intrinsic size it just filled in, while 0 or a missing attribute keeps it.
        int dimensionPixelSize = attributes.getDimensionPixelSize(3, 0);
        if (dimensionPixelSize > 0) {
            this.buttonIcon.getLayoutParams().width = dimensionPixelSize;
        }
        dimensionPixelSize = attributes.getDimensionPixelSize(1, 0);
        if (dimensionPixelSize > 0) {
            this.buttonIcon.getLayoutParams().height = dimensionPixelSize;
        }
        dimensionPixelSize = attributes.getDimensionPixelSize(14, 0);
        if (dimensionPixelSize > 0) {
            this.buttonText.getLayoutParams().width = dimensionPixelSize;
        }
        dimensionPixelSize = attributes.getDimensionPixelSize(15, 0);
        if (dimensionPixelSize > 0) {
            // setMargins replaces all four margins, so any top, right or bottom margin from the
            // layout becomes 0.
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) this.buttonText.getLayoutParams();
            marginLayoutParams.setMargins(dimensionPixelSize, 0, 0, 0);
        }
        dimensionPixelSize = attributes.getDimensionPixelSize(17, 0);
        if (dimensionPixelSize > 0) {
            this.buttonText.setPadding(0, 0, dimensionPixelSize, 0);
        }
        dimensionPixelSize = attributes.getDimensionPixelSize(11, 0);
        if (dimensionPixelSize > 0) {
            this.buttonText.getLayoutParams().height = dimensionPixelSize;
        }
        // When true, the content row fills the width, the icon pins to the left edge with an
        // optional margin and the text centres in the row; otherwise the text sits right of the
        // icon.
        if (attributes.getBoolean(6, false)) {
            ((LayoutParams) ((RelativeLayout) findViewById(R.id.button_content)).getLayoutParams()).width = LayoutParams.MATCH_PARENT;
            ((LayoutParams) this.buttonIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((LayoutParams) this.buttonIcon.getLayoutParams()).leftMargin = attributes.getDimensionPixelSize(2, 0);
            ((LayoutParams) this.buttonText.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            ((LayoutParams) this.buttonText.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.button_icon);
        }
        setButtonState(attributes.getBoolean(7, true));
        attributes.recycle();
    }

    @Override
    public void flushLogs() {
        this.logHelper.flushLogs();
    }

    @Override
    public void bindElement(EventData eventData, ScreenLogger screenLogger, LogElementParams logElementParams) {
        this.logHelper.bindElement(eventData, screenLogger, logElementParams);
    }

    @Override
    public void addConstraint(String key) {
        this.logHelper.addConstraint(key);
    }

    @Override
    public void removeConstraint(String key) {
        this.logHelper.removeConstraint(key);
    }

    public boolean applyTypeface(int style) {
        // An SKTextView label handles the style itself; otherwise the font comes from FontCache,
        // and true is returned even when no font is found, false only in the layout editor.
        if (this.buttonText instanceof SKTextView) {
            return ((SKTextView) this.buttonText).applyTypeface(style);
        }
        if (this.buttonText.isInEditMode()) {
            return false;
        }

        Typeface tf = FontCache.getTypeface(getContext(), style);
        if (tf != null) {
            this.buttonText.setTypeface(tf);
        }
        return true;
    }

    public TextView getButtonTextView() {
        return this.buttonText;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public boolean performClick() {
        // Both records are made before super.performClick, so they exist before any click listener
        // runs.
        this.logHelper.logElementView();
        this.logHelper.impressionIfNotDeferred();
        return super.performClick();
    }

    /**
     * A non-null drawable shows the icon and fills any width or height still 0 or negative, such
     * as WRAP_CONTENT, with the drawable's intrinsic size; null clears and hides the icon.
     */
    public void setButtonIcon(Drawable drawable) {
        if (drawable != null) {
            this.buttonIcon.setVisibility(View.VISIBLE);
            this.buttonIcon.setImageDrawable(drawable);
            if (this.buttonIcon.getLayoutParams().width <= 0) {
                this.buttonIcon.getLayoutParams().width = drawable.getIntrinsicWidth();
            }
            if (this.buttonIcon.getLayoutParams().height <= 0) {
                this.buttonIcon.getLayoutParams().height = drawable.getIntrinsicHeight();
                return;
            }
            return;
        }
        this.buttonIcon.setImageDrawable(null);
        this.buttonIcon.setVisibility(View.GONE);
    }

    public void setButtonIcon(int resId) {
        setButtonIcon(getResources().getDrawable(resId));
    }

    public void setButtonImage(Drawable drawable) {
        // Tinting applies only when a drawable is given and no foreground exists; with the
        // foreground from initView in place, the drawable is used as it is.
        if (drawable == null || getForeground() != null) {
            this.buttonImage.setBackground(drawable);
        } else {
            this.buttonImage.setBackground(tintDrawable(drawable));
        }
    }

    public void setButtonImage(int resourceId) {
        setButtonImage(new BitmapDrawable(getResources(), BitmapFactoryInstrumentation.decodeResource(getResources(), resourceId)));
    }

    public void setButtonResource(int resourceId) {
        // The background is set from the resource, then read back so setButtonImage can swap in a
        // tinted wrapper when no foreground exists.
        this.buttonImage.setBackgroundResource(resourceId);
        setButtonImage(this.buttonImage.getBackground());
    }

    public void setButtonSize(int pixels) {
        this.buttonImage.getLayoutParams().width = pixels;
        this.buttonImage.getLayoutParams().height = pixels;
    }

    public void setButtonState(boolean enable) {
        setEnabled(enable);
        // The alpha goes on this view's own background, not on buttonImage.
        if (!NullUtils.isNull(getBackground())) {
            getBackground().setAlpha(enable ? FULL_BUTTON_ALPHA : DISABLED_BUTTON_ALPHA);
        }
    }

    public void setButtonText(String text) {
        if (text != null) {
            if (this.allCaps) {
                // Upper-casing follows the default locale's rules; in Turkish, for example, i
                // becomes a dotted capital I.
                text = text.toUpperCase(Locale.getDefault());
            }
            this.buttonText.setText(text);
        } else {
            this.buttonText.setText(null);
        }
        this.buttonText.setVisibility(View.VISIBLE);
    }

    public void setButtonText(int id) {
        setButtonText(getContext().getString(id));
    }

    public void setButtonTextColor(int color) {
        this.buttonText.setTextColor(color);
    }

    public void setButtonTextMaxLines(int maxLines) {
        // Single-line mode is turned off first so the line limit set next is the one in force.
        this.buttonText.setSingleLine(false);
        this.buttonText.setMaxLines(maxLines);
    }

    public void setButtonTextSize(int size) {
        this.buttonText.setTextSize((float) size);
    }

    public void setButton_text(String text) {
        setButtonText(text);
    }

    @Override
    public void setRepeatableLogActions(ArrayList<Integer> actions) {
        this.logHelper.setRepeatableLogActions(actions);
    }

    public void setSpannableButtonText(SpannableString spannableString) {
        this.buttonText.setText(spannableString);
        this.buttonText.setVisibility(View.VISIBLE);
    }

    public void setTextGravity(int gravity) {
        this.buttonText.setGravity(gravity);
    }

    public void setWidthToTextWidth(float padding) {
        // Measures the current text with the label's paint and adds padding; text measuring 120.6
        // px with padding 20 gives width 140, since the cast truncates.
        float measureText = this.buttonText.getPaint().measureText(this.buttonText.getText().toString());
        // The view must already have layout params, as it does once added to a parent.
        getLayoutParams().width = (int) (padding + measureText);
        invalidate();
    }

    // The older logging calls (setupEventLog and the impression constraint keys) go to a
    // UserEventViewCore, as in UserEventTextView.
    private final com.melmetro.app.logging.UserEventViewCore eventCore = new com.melmetro.app.logging.UserEventViewCore(this);

    public void setupEventLog(com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord clientLogRecord, com.melmetro.app.logging.UserEventLogger eventLogger,
            com.melmetro.app.logging.IUserEventView.OptionalSetupParams optionalSetupParams) {
        eventCore.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
    }

    public void triggerEvent() {
        eventCore.triggerEvent();
    }

    public void removeImpressionConstraintKey(String constraintKey) {
        eventCore.removeImpressionConstraintKey(constraintKey);
    }

    public void addImpressionConstraintKey(String constraintKey) {
        eventCore.addImpressionConstraintKey(constraintKey);
    }
}
