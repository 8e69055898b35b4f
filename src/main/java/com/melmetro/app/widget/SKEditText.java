/*
 * Edit text that draws with FontCache fonts chosen by a numeric style, taken from the XML
 * attribute or the current typeface. Every setTypeface call, including those made during
 * construction, is routed to a FontCache font of the same style, and losing focus hides the soft
 * keyboard. getInput and getTrimmedInput never return null.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.melmetro.app.R;

import app.dialog.FontCache;

public class SKEditText extends AppCompatEditText {
    public SKEditText(Context context) {
        super(context);
        initStyle(context, null);
    }

    public SKEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initStyle(context, attributeSet);
    }

    public SKEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initStyle(context, attributeSet);
    }

    public final void initStyle(Context context, AttributeSet attributeSet) {
        Typeface tf = getTypeface();
        // Without an attribute set, the current typeface's style is kept; with one, the attribute
        // wins and defaults to 0, so an XML field with no style attribute gets style 0 even if its
        // typeface was bold.
        int style = tf != null ? tf.getStyle() : 0;
        if (attributeSet != null) {
            TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SKEditText);
            style = attributes.getInt(0, 0);
            attributes.recycle();
        }
        applyTypefaceStyle(style);
    }

    public boolean applyTypefaceStyle(int style) {
        // Returns false only in the layout editor, where FontCache is skipped; a missing font
        // leaves the typeface unchanged but still returns true.
        if (isInEditMode()) {
            return false;
        }
        Typeface typeface = FontCache.getTypeface(getContext(), style);
        if (typeface != null) {
            super.setTypeface(typeface);
        }
        return true;
    }

    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 1);
        }
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // Null maps to style 0; the passed typeface itself is applied only when applyTypefaceStyle
        // declines, which happens in the layout editor.
        if (typeface == null) {
            applyTypefaceStyle(0);
        } else if (!applyTypefaceStyle(typeface.getStyle())) {
            super.setTypeface(typeface);
        }
    }

    @NonNull
    public final String getInput() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    @NonNull
    public final String getTrimmedInput() {
        return getInput().trim();
    }
}
