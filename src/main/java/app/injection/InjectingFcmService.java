package app.injection;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.melmetro.app.FCMIntentService;

import ip.k_2;

import rp.i_2;

/**
 * Injects dependencies into the Firebase messaging service before the base class starts.
 */
public abstract class InjectingFcmService extends FirebaseMessagingService
    implements rp.d_2 {
  public final Object componentLock = new Object();
  public volatile k_2 componentManager;
  public boolean injected = false;

  @Override
  public final Object x0() {
    return T().x0();
  }

  @Override
  public final k_2 T() {
    // Double-checked locking: the volatile field lets the unlocked read see a fully built manager,
    // and the lock keeps a second one from being created.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public k_2 createComponentManager() {
    return new k_2(this);
  }

  public void inject() {
    // The flag keeps members from being injected twice if inject is called again.
    if (!injected) {
      injected = true;
      ((FcmServiceInjector) x0())
          .inject((FCMIntentService) i_2.a(this));
    }
  }

  @Override
  @g0.i_2
  public void onCreate() {
    // Injection runs before super.onCreate so fields are set before any base class callback can
    // use them.
    inject();
    super.onCreate();
  }
}
