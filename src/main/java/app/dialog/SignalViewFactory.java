/*
 * Creates signal views wired to the presence components and subscribes each one to three presence
 * notifications; destroyView is the matching teardown.
 */
package app.dialog;

import android.content.Context;

import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.presence.PresenceController;
import com.melmetro.app.presence.PresenceRecorder;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.SKSignalView;

public class SignalViewFactory {
    public ButtonDrawableFactory buttonFactory;
    public NotificationCenter notifCenter;
    public PresenceController presenceController;
    public PresenceRecorder audioThreadController;

    public SignalViewFactory(NotificationCenter notifCenter, ButtonDrawableFactory buttonFactory, PresenceController presenceController, PresenceRecorder audioThreadController) {
        this.buttonFactory = buttonFactory;
        this.notifCenter = notifCenter;
        this.presenceController = presenceController;
        this.audioThreadController = audioThreadController;
    }

    public SKSignalView createView(Context context) {
        // The view starts from the controller's last presence event, so it reflects the current
        // state before any new notification arrives.
        SKSignalView view = new SKSignalView(context, buttonFactory, presenceController.getLastPresenceEvent(), audioThreadController);
        // The view is registered as a synchronous observer under these exact notification names
        // for signal detected, signal lost and code detected.
        notifCenter.addSyncObserver(view, "PresenceControllerDetectedSignal");
        notifCenter.addSyncObserver(view, "PresenceControllerDetectedSignalLost");
        notifCenter.addSyncObserver(view, "PresenceControllerDetectedCode");
        return view;
    }

    public void destroyView(SKSignalView view) {
        notifCenter.removeObserver(view);
    }
}
