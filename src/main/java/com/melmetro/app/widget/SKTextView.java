package com.melmetro.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melmetro.app.R;

import androidx.annotation.Nullable;

import app.dialog.FontCache;

/**
 * Text view that applies its font through FontCache and can draw all text set through
 * setText(String) with a strikethrough.
 */
public class SKTextView extends AppCompatTextView {

    public boolean strikethrough;

    public SKTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SKTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SKTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Read values from the SKTextView attribute set (from the XML),
     * store them locally and apply the resulting font style.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        // Styled attribute indexes 0 and 1 are read below as the style int and the strikethrough
        // flag, in the order of R.styleable.SKTextView.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SKTextView);

        int style = 0;

        if (attrs != null) {
            style = ta.getInt(0, 0);
            strikethrough = ta.getBoolean(1, false);
        }
        // Check if the layout creator has specified a style via the android:textStyle attr
        else {
            // With no XML attributes the style comes from the typeface already set, so a
            // code-created view keeps bold or italic.
            Typeface typeface = getTypeface();
            if (typeface != null) {
                style = typeface.getStyle();
            }
        }

        applyTypeface(style);

        // The TypedArray is recycled only after both branches, because the attribute branch still
        // reads from it.
        ta.recycle();
    }

    public int measureTextWidth(@Nullable String text) {
        if (text == null) return 0;
        // Rounds up so the width never comes out short, for example 41.2 px becomes 42.
        return (int)Math.ceil(getPaint().measureText(text));
    }

    /**
     * Looks up a specific typeface and assigns to the widget via
     * super.setTypeface()
     *
     * @param fontStyle Style integer
     * @return false when running in the layout editor, true otherwise
     */
    public boolean applyTypeface(int fontStyle) {

        // Skip the font lookup when rendered by the layout editor.
        if(isInEditMode()) {
            return false;
        }

        Typeface typeFace = FontCache.getTypeface(getContext(), fontStyle);
        if (typeFace != null) {
            super.setTypeface(typeFace);
        }

        return true;
    }


    /**
     * Only this String overload applies the strikethrough; other setText overloads bypass it. The
     * span covers the whole text, index 0 to its length.
     */
    public void setText(String text) {
        if (strikethrough && text != null) {
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            super.setText(spannable);
        }
        else {
            super.setText(text);
        }
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    @Override
    public void setTypeface(Typeface tf) {
        if (tf == null) {
            // A null typeface falls back to the cached normal-style font instead of clearing the
            // font.
            applyTypeface(Typeface.NORMAL);
        }
        else if (!applyTypeface(tf.getStyle())) {
            // The given typeface is used directly only in the layout editor, where the cache
            // lookup is skipped.
            super.setTypeface(tf);
        }
    }

}
