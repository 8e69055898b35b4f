package app.survey;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.SKButton;

import app.overlay6.AbstractOverlay;

/**
 * The server's overlay for a survey being processed ("processing_survey"): its title and message
 * under a spinner, and a button that opens the spec's URL when it has one and closes the overlay.
 */
public class ProcessingSurveyOverlay extends AbstractOverlay {

    public DeepLinkRouter urlOpener;
    public View contentView;

    @Override
    public void initialize(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.initialize(screenGlobals, spec);
        this.urlOpener = screenGlobals.urlHandler.createRouter();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.processing_survey_overlay;
    }

    @Override
    public View buildView() {
        return contentView;
    }

    @Override
    public View createView(Context context) {
        contentView = super.createView(context);
        ((TextView) contentView.findViewById(R.id.message_title)).setText(spec.title);
        ((TextView) contentView.findViewById(R.id.message_body)).setText(spec.message);

        SKButton ctaButton = (SKButton) contentView.findViewById(R.id.cta_button);
        ctaButton.setButtonText(spec.buttonTitle);
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spec.buttonUrl != null) {
                    urlOpener.handleUrl(spec.buttonUrl);
                }
                dismiss();
            }
        });
        return contentView;
    }

    @Override
    public void clearReferences() {
        contentView = null;
        super.clearReferences();
    }
}
