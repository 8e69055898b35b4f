package app.click;

import android.view.View;

/**
 * Binds a fixed source id to a click, so one callback can serve many views. The listener must be
 * non-null by the time of the click.
 */
public final class ViewClickListener implements View.OnClickListener {

    public final int sourceId;
    public final ClickCallback listener;

    public interface ClickCallback {

        /**
         * Notifies the listener on a source selected clicked event
         *
         * @param sourceId The ID of the clicked source
         */
        void onSourceClick(int sourceId, View view);
    }

    public ViewClickListener(ClickCallback listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onSourceClick(sourceId, view);
    }
}
