/*
 * Base class for the FCM service that lazily builds a Hilt service component and injects the
 * service's fields when it is created. onCreate injects before calling the superclass onCreate, so
 * the injected fields are set by the time the superclass setup runs. inject casts this instance to
 * FCMIntentService, so the concrete subclass must be that type.
 */
package app.injection;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.melmetro.app.FCMIntentService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectingFcmService extends FirebaseMessagingService
    implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  public final Object componentLock = new Object();
  /**
   * Volatile, so the double-checked locking in componentManager publishes a fully built manager to
   * other threads.
   */
  public volatile ServiceComponentManager componentManager;
  public boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Checked again under the lock, so two threads racing past the first check still create
        // only one manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  public void inject() {
    // The flag is set before injecting, so any later call returns without injecting a second time.
    if (!injected) {
      injected = true;
      ((FcmServiceInjector) generatedComponent())
          .inject((FCMIntentService) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  @androidx.annotation.CallSuper
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
