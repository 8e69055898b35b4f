package forcecheck;

import android.content.Context;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.widget.SKButton;

import app.overlay6.AbstractOverlay;

/**
 * The receipt product selector's force-check card ("force_check"), opened from the header tile's
 * call-to-action: it tells the user to check off the items on the receipt, and its button closes
 * it.
 */
public class ForceCheckOverlay extends AbstractOverlay {

    public View mainView;

    @Override
    public int getLayoutResId() {
        return R.layout.force_check_overlay;
    }

    @Override
    public View buildView() {
        return mainView;
    }

    @Override
    public View createView(Context context) {
        mainView = super.createView(context);
        SKButton button = (SKButton) mainView.findViewById(R.id.cta_button);
        button.setButtonText(R.string.force_check_overlay_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return mainView;
    }

    @Override
    public void clearReferences() {
        mainView = null;
        super.clearReferences();
    }
}
