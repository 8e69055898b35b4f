/*
 * Builds DialogsManager objects for dependency injection from an AppActivityManager and a
 * Resources. The two providers are stored at construction. Each get() call asks both providers for
 * a value and passes them to newInstance, which calls the DialogsManager constructor, so every
 * call yields a new object. create is a static alternative to the constructor.
 */
package app.dialog.factory;

import android.content.res.Resources;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.dialog.DialogsManager;

import dagger.internal.Factory;
import dagger.internal.ScopeMetadata;
import dagger.internal.DaggerGenerated;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class DialogFactory implements Factory<DialogsManager>{
  public final Provider<AppActivityManager> activityMgrProvider;

  public final Provider<Resources> resourcesProvider;

  public DialogFactory(Provider<AppActivityManager> activityMgrProvider, Provider<Resources> resourcesProvider) {  
    this.activityMgrProvider = activityMgrProvider;
    this.resourcesProvider = resourcesProvider;
  }

  @Override
  public DialogsManager get() {  
    return newInstance(activityMgrProvider.get(), resourcesProvider.get());
  }

  public static DialogFactory create(Provider<AppActivityManager> activityMgrProvider, Provider<Resources> resourcesProvider) {  
    return new DialogFactory(activityMgrProvider, resourcesProvider);
  }

  /**
   * Builds directly from values already in hand, without going through the providers.
   */
  public static DialogsManager newInstance(AppActivityManager activityMgr, Resources resources) {  
    return new DialogsManager(activityMgr, resources);
  }
}
