/*
 * Builds an overlay screen from an OverlaySpec. A full-window RelativeLayout holds a centered
 * 320x455 panel scaled to the screen. The spec's views, an optional web view and its buttons go
 * into the panel, unless a view or button applies its own frame, in which case it goes on the
 * outer layout. initialize pulls the helpers from ScreenGlobals, and createView needs them.
 * collectImageUrls gathers the image URLs from the spec. The web view can dismiss the overlay
 * through a "close" URL, a sound plays when the overlay is hidden, and clearReferences releases
 * the web view.
 */
package app.bravanix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.overlay6.AbstractOverlay;
import app.overlay7.OverlayActionBinder;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melmetro.app.R;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlayButton;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.Rectangle;
import com.melmetro.app.fetchers.api.skapi.View;
import com.melmetro.app.url.UrlInterceptor;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.TextStyleConfigurator;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.webview.SKWebView;
import com.melmetro.app.widget.SKButton;

import com.melmetro.app.graphics.ButtonDrawableFactory;

import sound.SoundPlayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The class implements UrlInterceptor so that it can be handed to the web view as its dispatcher
 * callback.
 */
public class LayeredOverlay extends AbstractOverlay implements UrlInterceptor
{
    public static final String TAG2 = LayeredOverlay.class.getSimpleName();
    public static final boolean DEBUG = false;

    public SKWebView webView = null;

    public RelativeLayout layout = null;
    public String overlayType = null;

    public DeviceInfo screenInfo = null;
    public OverlayActionBinder actionHandler = null;
    public UrlRouterFactory webViewConfig = null;
    public ButtonDrawableFactory bitmapConverter = null;
    public SoundPlayer soundPlayer = null;
    public ViewBuilder viewBuilder = null;
    public TextStyleConfigurator textStyleConfigurator = null;

    public LayeredOverlay() {}

    /**
     * A HashSet removes duplicates, so the list order is unspecified. For example, two views
     * sharing image "a" plus a button with image "b" yield a list of two URLs. The list is empty
     * when the spec has neither views nor buttons.
     */
    public static ArrayList<String> collectImageUrls(final OverlaySpec overlaySpec) {
        final HashSet<String> imgSet = new HashSet<String>();
        if (overlaySpec.views != null) {
            if (overlaySpec.views.views != null) {
                for (View view : overlaySpec.views.views) {
                    if (view.imageUrl != null) {
                        imgSet.add(view.imageUrl);
                    }
                }
            }
        }

        if (overlaySpec.buttons != null) {
            for (OverlayButton button : overlaySpec.buttons) {
                if (button.imageUrl != null) {
                    imgSet.add(button.imageUrl);
                }
            }
        }

        return new ArrayList<String>(imgSet);
    }

    @Override
    public android.view.View buildView() {
        // This is null until createView has assigned the layout.
        return layout;
    }

    @Override
    public void initialize(final ScreenGlobals appGlobals, final OverlaySpec spec) {
        super.initialize(appGlobals, spec);
        screenInfo = appGlobals.deviceInfo;
        actionHandler = appGlobals.overlayActionBinder;
        webViewConfig = appGlobals.urlHandler;
        bitmapConverter= appGlobals.buttonDrawableFactory;
        soundPlayer = appGlobals.soundPlayer;
        viewBuilder = appGlobals.viewBuilder;
        textStyleConfigurator = appGlobals.textStyleConfigurator;
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec spec) {
        super.onOverlayShown(context, spec);
    }

    @Override
    public void onOverlayHidden(Context context, OverlaySpec spec) {
        super.onOverlayHidden(context, spec);
        // The sound plays only when the spec has views or buttons and also names a sound file.
        if (spec.views == null && spec.buttons == null ) {
            Log.e(TAG2,"onOverlayShown: no views or buttons; returning");
            return;
        }
        if (spec.soundFile != null) {
            soundPlayer.playSound(context, spec.soundFile);
        }
    }

    public String getOverlayType() {return this.overlayType;}

    /**
     * Only the host "close" is consumed, and it dismisses the overlay. Every other host returns
     * false and is left unhandled here.
     */
    @Override
    public boolean onBeforeHandle(String host, List<String> pathComponents, Map<String, String> params) {
        boolean handled = false;
        if ("close".equals(host)) {
            dismiss();
            handled = true;
        }
        return handled;
    }

    @Override
    public android.view.View createView(final Context context) {

        layout = (RelativeLayout)super.createView(context);
        // overlayType stays null when the spec does not provide one.
        if (spec.overlayType != null) {
            this.overlayType = spec.overlayType;
        }
        if (spec.backgroundColor != null) {
            layout.setBackgroundColor(SKColor.toColorInt(spec.backgroundColor));
        }
        final RelativeLayout mainOverlayView = layout.findViewById(R.id.main_overlay_view);
        final float factor = screenInfo.getScreenScale();

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mainOverlayView.getLayoutParams();
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, a factor of 1.5
        // gives width 480.5 truncated to 480, and height 682.5 + 0.5 = 683.
        layoutParams.width = (int) ((320 * factor) + 0.5f);
        layoutParams.height = (int) ((455 * factor) + 0.5f);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


        // Value 2 pins the panel to the bottom, 1 centers it and 0 pins it to the top. Any other
        // number adds no vertical rule, and a null value defaults to the top.
        if (spec.verticalAlignType != null) {
            if (spec.verticalAlignType == 2) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            else if (spec.verticalAlignType == 1) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else if (spec.verticalAlignType == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }

        if (spec.views != null) {
            final List<com.melmetro.app.util.ViewBuilder.ConfiguredView> vgViews = viewBuilder.buildViews(context, spec.views);
            for (com.melmetro.app.util.ViewBuilder.ConfiguredView vgView : vgViews) {
                // Views that applied their own frame are positioned against the whole overlay, and
                // all others are placed inside the panel.
                if (vgView.frameApplied) {
                    layout.addView(vgView.view);
                }
                else {
                    mainOverlayView.addView(vgView.view);
                }
            }
        }


        if (spec.webviewUrl != null) {
            // Only a non-empty URL creates a web view, so an empty string adds nothing to the
            // panel.
            if (spec.webviewUrl != null && spec.webviewUrl.length() > 0) {
                webView = new SKWebView(context);
                webView.configure(getActivity(), webViewConfig);
                webView.setDispatcherCallback(this);
                // Color int 0 is fully transparent, which lets the panel background show through
                // the page.
                webView.setBackgroundColor(0);
                webView.loadPageUrl(spec.webviewUrl);
                mainOverlayView.addView(webView);
            }
        }

        if (spec.buttons != null) {
            for (int i = 0; i < spec.buttons.size(); i++) {
                final OverlayButton button = spec.buttons.get(i);

                final SKButton buttonView = new SKButton(context);
                boolean buttonFrameApplied = false;
                if (button.frame != null) {
                    final Rectangle frame = button.frame;
                    // applyFrame reports whether the frame took effect, and that decides below
                    // whether the button joins the outer layout or the panel.
                    buttonFrameApplied = FrameConfigurator.applyFrame(frame, buttonView);
                }

                // The default background is cleared so that an unloaded or failed image leaves the
                // button with no background drawable.
                buttonView.setBackground(null);

                if (button.text != null) {
                   // A style is applied only when the button has text.
                   if (button.androidStyle != null) {
                       textStyleConfigurator.applyStyleToButton(button.androidStyle, buttonView);
                   }

                    buttonView.getButtonTextView().setIncludeFontPadding(false);

                    buttonView.setGravity(Gravity.CENTER);
                    buttonView.setButtonText(button.text);
                }
                if (button.buttonAction != null) {
                    actionHandler.bindAction(this, button.buttonAction, buttonView);
                }
                if (buttonFrameApplied) {
                    layout.addView(buttonView);
                } else {
                    mainOverlayView.addView(buttonView);
                }
                // The image loads asynchronously after the button is already attached. When the
                // bitmap is ready it is converted into the button background. Both callbacks
                // return true, so Glide does no further handling, and on failure the button keeps
                // its cleared background.
                if (button.imageUrl != null) {

                    GlideApp.with(context)
                        .asBitmap()
                        .load(button.imageUrl)
                        .listener(new RequestListener<Bitmap>() {

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e,
                                             Object model,
                                             Target<Bitmap> target,
                                             boolean isFirstResource) {
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                final Drawable drawable = bitmapConverter.createButtonDrawable(resource);
                                buttonView.setBackground(drawable);
                                return true;
                            }
                        })
                        .preload();
                }
            }
        }

        // The panel is raised above its siblings, so framed views and buttons on the outer layout
        // draw underneath it.
        mainOverlayView.bringToFront();
        return layout;
    }

    @Override
    public int getThemeResId(){
        return R.style.Theme_Overlay;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layered_overlay;
    }

    @Override
    public void clearReferences() {
        if (webView != null) {
            webView.release();
            webView = null;
        }
        super.clearReferences();
    }

}
