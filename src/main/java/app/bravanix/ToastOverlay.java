/*
 * Shows a small message overlay whose icon, title, message, button and size come from a
 * ToastOverlaySpec. initialize takes the action binder from the app dependencies, so it must run
 * before a button is bound. createView casts the spec to ToastOverlaySpec, makes a tap on the root
 * dismiss the overlay and binds the content; onOverlayCreated binds it a second time. Each bind
 * step skips a null value, leaving that part of the layout as inflated. clearReferences drops the
 * root view and the spec before the base cleanup.
 */
package app.bravanix;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.overlays.common.ToastOverlaySpec;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKButton;

import app.overlay6.AbstractOverlay;
import app.overlay7.OverlayActionBinder;

public class ToastOverlay extends AbstractOverlay implements View.OnClickListener {
    public RelativeLayout rootLayout = null;
    public ToastOverlaySpec toastSpec;
    public OverlayActionBinder toastActionHandler;

    @Override
    public View buildView() {
        return rootLayout;
    }

    @Override
    public void initialize(ScreenGlobals appDependencies, OverlaySpec spec) {
        super.initialize(appDependencies, spec);
        toastActionHandler = appDependencies.overlayActionBinder;
    }

    /**
     * Reports full screen only when the spec allows cancelling by touching outside; with no spec
     * yet it returns false.
     */
    @Override
    public boolean isFullScreen() {
        if (toastSpec != null && toastSpec.isCancelableOnTouchOutside) {
            return true;
        }

        return false;
    }

    @Override
    public void onOverlayCreated(Context context) {
        super.onOverlayCreated(context);
        // Binding again here reapplies size and content after the base creation step, using the
        // spec and root cached in createView.
        bindToast(toastSpec, rootLayout);
    }

    public final void bindToast(ToastOverlaySpec spec, RelativeLayout viewToAdapt) {
        // Size is applied first; width and height are each set only when present, so a spec with
        // only a height keeps the layout's width.
        bindSize(viewToAdapt, spec.width, spec.height);
        bindIcon(viewToAdapt, spec.toastIconResource);
        bindTitle(viewToAdapt, spec.toastTitle);
        bindMessage(viewToAdapt, spec.toastMessage);
        bindButton(viewToAdapt, spec.toastButtonLabel, spec.toastButtonAction);
    }

    public final void bindButton(View view, String label, OverlayButtonAction buttonAction) {
        if (label == null) {
            return;
        }
        SKButton button = (SKButton) view.findViewById(R.id.overlay_toast_button);
        button.setButtonText(label);
        // The label alone decides whether the button appears; the action is passed to the binder
        // as given, even if null.
        toastActionHandler.bindAction(this, buttonAction, button);
        button.setVisibility(View.VISIBLE);
    }

    public final void bindIcon(View view, String resourceName) {
        if (resourceName == null) {
            return;
        }
        ImageView logo = (ImageView) view.findViewById(R.id.overlay_toast_logo);
        // The icon is looked up by resource name through the base class, so the spec carries a
        // name, not an id.
        logo.setImageResource(getDrawableId(resourceName));
        logo.setVisibility(View.VISIBLE);
    }

    public final void bindMessage(View view, String value) {
        if (value == null) {
            return;
        }

        TextView message = (TextView) view.findViewById(R.id.overlay_toast_message);
        // The message is parsed as HTML, so tags in the spec text become styled spans.
        message.setText(Html.fromHtml(value));
        message.setVisibility(View.VISIBLE);
    }

    public final void bindSize(View view, Integer width, Integer height) {
        if (width != null) {
            FrameConfigurator.setWidth(view, width);
        }

        if (height != null) {
            FrameConfigurator.setHeight(view, height);
        }
    }

    public final void bindTitle(View view, String value) {
        if (value == null) {
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.overlay_toast_title);
        title.setText(value);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView(Context context) {
        RelativeLayout rootView = (RelativeLayout)super.createView(context);
        this.rootLayout = rootView;

        // Throws ClassCastException if the overlay was given any other spec type.
        toastSpec = (ToastOverlaySpec) spec;
        // A tap anywhere on the root reaches onClick and dismisses the overlay.
        rootView.setOnClickListener(this);
        bindToast(toastSpec, rootLayout);
        return rootLayout;
    }


    @Override
    public void clearReferences() {
        rootLayout = null;
        // Clearing spec too means binding after cleanup would fail, so nothing should bind once
        // this has run.
        spec = null;
        super.clearReferences();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.overlay_toast;
    }
}
