/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), which no package registry
 * serves. Written from how this program calls it (leftnav/SlidingNavigationBar): only the members
 * the callers use, with working behaviour: a left menu laid over the activity's content, opened
 * and closed by toggle, with a dimmed rest of the screen that closes it when tapped. No swipe.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener { void onOpen(); }
    public interface OnOpenedListener { void onOpened(); }
    public interface OnCloseListener { void onClose(); }
    public interface OnClosedListener { void onClosed(); }

    private final View scrim;
    private final View shadow;
    private View menu;
    private boolean showing;
    private boolean slidingEnabled = true;
    private float fadeDegree;
    private int behindOffset;
    private int shadowWidth;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    /** Lays the menu over the window (SLIDING_WINDOW) or over the content view (SLIDING_CONTENT). */
    public SlidingMenu(Activity activity, int slideStyle) {
        super(activity);
        scrim = new View(activity);
        scrim.setBackgroundColor(Color.BLACK);
        scrim.setOnClickListener(v -> {
            if (slidingEnabled && touchModeBehind != TOUCHMODE_NONE && showing) {
                toggle(true);
            }
        });
        addView(scrim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadow = new View(activity);
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        ViewGroup parent = slideStyle == SLIDING_CONTENT
                ? (ViewGroup) activity.findViewById(android.R.id.content)
                : (ViewGroup) activity.getWindow().getDecorView();
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The menu leaves behindOffset pixels of the content showing; the shadow sits on its edge.
        int menuWidth = Math.max(0, right - left - behindOffset);
        if (menu != null) {
            menu.layout(0, 0, menuWidth, bottom - top);
        }
        shadow.layout(menuWidth, 0, menuWidth + shadowWidth, bottom - top);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        scrim.setAlpha(degree);
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setShadowWidth(int pixels) {
        shadowWidth = pixels;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setTouchModeBehind(int mode) {
        touchModeBehind = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) { openListener = listener; }
    public void setOnOpenedListener(OnOpenedListener listener) { openedListener = listener; }
    public void setOnCloseListener(OnCloseListener listener) { closeListener = listener; }
    public void setOnClosedListener(OnClosedListener listener) { closedListener = listener; }

    public boolean isMenuShowing() {
        return showing;
    }

    /** Opens the menu when it is closed and closes it when it is open. */
    public void toggle(boolean animate) {
        showing = !showing;
        int width = menu != null ? Math.max(menu.getWidth(), getWidth() - behindOffset) : getWidth();
        if (showing) {
            if (openListener != null) openListener.onOpen();
            setVisibility(VISIBLE);
            bringToFront();
            Runnable opened = () -> { if (openedListener != null) openedListener.onOpened(); };
            slide(-width, 0, 0f, fadeDegree, animate, opened);
        } else {
            if (closeListener != null) closeListener.onClose();
            Runnable closed = () -> {
                setVisibility(GONE);
                if (closedListener != null) closedListener.onClosed();
            };
            slide(0, -width, fadeDegree, 0f, animate, closed);
        }
    }

    private void slide(float fromX, float toX, float fromAlpha, float toAlpha, boolean animate, Runnable end) {
        View[] moving = menu != null ? new View[] {menu, shadow} : new View[] {shadow};
        if (!animate) {
            for (View v : moving) v.setTranslationX(toX);
            scrim.setAlpha(toAlpha);
            end.run();
            return;
        }
        for (View v : moving) {
            v.setTranslationX(fromX);
            v.animate().translationX(toX).setDuration(250).start();
        }
        scrim.setAlpha(fromAlpha);
        scrim.animate().alpha(toAlpha).setDuration(250).withEndAction(end).start();
    }
}
