/*
 * Registers PhoneVerificationEnterPhoneNumberViewModel with Hilt in two halves. BindsModule binds
 * the ViewModel into a map in the ViewModelComponent, keyed by its fully qualified class name.
 * ViewModelKeyModule adds that same name to a key set in the activity-retained component.
 */
package com.melmetro.app.account;

import androidx.lifecycle.ViewModel;

import dagger.hilt.InstallIn;

import dagger.hilt.android.components.ViewModelComponent;

import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;

import dagger.multibindings.IntoMap;

import dagger.Module;

@dagger.hilt.codegen.OriginatingElement(topLevelClass = PhoneVerificationEnterPhoneNumberViewModel.class)
public final class PhoneVerificationEnterPhoneNumberViewModelModule {
  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    @IntoMap
    @dagger.multibindings.StringKey("com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel")
    @dagger.Binds
    @HiltViewModelMap
    public abstract ViewModel bindViewModel(PhoneVerificationEnterPhoneNumberViewModel vm);
  }

  @Module
  @InstallIn(dagger.hilt.android.components.ActivityRetainedComponent.class)
  public static final class ViewModelKeyModule {
    @dagger.multibindings.IntoSet
    @dagger.Provides
    @HiltViewModelMap.KeySet
    public static String viewModelKey() {
      // This string is the link between the key-set entry and the map key above, so renaming the
      // class requires changing both.
      return "com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel";
    }
  }
}
