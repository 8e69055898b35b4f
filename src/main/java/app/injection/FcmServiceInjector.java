package app.injection;

import com.melmetro.app.FCMIntentService;

@ap.e_2(cp.d_2.class)
@pp.a_2(topLevelClass = FCMIntentService.class)
@rp.e_2
public interface FcmServiceInjector {
  /**
   * Fills the injected fields of an already constructed service instance.
   */
  void inject(FCMIntentService service);
}
