/*
 * Fills the skDeskIntegrationController field of UserSettingsScreen. injectMembers fetches a
 * controller from the stored provider on each call and passes it to the static
 * injectSkDeskIntegrationController, which assigns the field. The static method is public, so a
 * controller obtained elsewhere can be injected without going through a provider.
 */
package com.melmetro.app.settings;

import com.melmetro.app.controllers.SKDeskIntegrationController;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;


import javax.inject.Provider;

@DaggerGenerated
@QualifierMetadata
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class UserSettingsScreenMembersInjector implements dagger.MembersInjector<UserSettingsScreen> {
  public final Provider<SKDeskIntegrationController> skDeskIntegrationControllerProvider;

  public UserSettingsScreenMembersInjector(
      Provider<SKDeskIntegrationController> skDeskIntegrationControllerProvider) {
    this.skDeskIntegrationControllerProvider = skDeskIntegrationControllerProvider;
  }

  public static dagger.MembersInjector<UserSettingsScreen> create(
      Provider<SKDeskIntegrationController> skDeskIntegrationControllerProvider) {
    return new UserSettingsScreenMembersInjector(skDeskIntegrationControllerProvider);
  }

  @Override
  public void injectMembers(UserSettingsScreen instance) {
    // A fresh get on every call, so injecting twice may store a different controller if the
    // provider is unscoped.
    injectSkDeskIntegrationController(instance, skDeskIntegrationControllerProvider.get());
  }

  @InjectedFieldSignature("com.melmetro.app.settings.UserSettingsScreen.skDeskIntegrationController")
  public static void injectSkDeskIntegrationController(UserSettingsScreen instance,
      SKDeskIntegrationController skDeskIntegrationController) {
    // Plain field assignment: the field must be visible from this package, and a null controller
    // is stored as is.
    instance.skDeskIntegrationController = skDeskIntegrationController;
  }
}
