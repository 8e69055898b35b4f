/*
 * Hilt entry point in the service component that lets a service component inject fields into the
 * FCM service.
 */
package app.injection;

import com.melmetro.app.FCMIntentService;

@dagger.hilt.InstallIn(dagger.hilt.android.components.ServiceComponent.class)
@dagger.hilt.codegen.OriginatingElement(topLevelClass = FCMIntentService.class)
@dagger.hilt.internal.GeneratedEntryPoint
public interface FcmServiceInjector {
  /**
   * Called at most once per service instance, from InjectingFcmService.inject.
   */
  void inject(FCMIntentService service);
}
