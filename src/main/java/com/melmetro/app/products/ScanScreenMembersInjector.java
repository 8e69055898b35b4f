/*
 * Fills the two injected fields of ScanScreen, belritraController and locationInfo, from their
 * providers. injectMembers asks each provider for a value at the moment of injection and hands it
 * to the matching static setter, which assigns the field directly.
 */
package com.melmetro.app.products;

import com.melmetro.app.products.scanning.BelritraController;

import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import location.LocationInfo2;

@dagger.internal.DaggerGenerated
@QualifierMetadata
public final class ScanScreenMembersInjector implements dagger.MembersInjector<ScanScreen> {
  public final Provider<BelritraController> belritraControllerProvider;

  public final Provider<LocationInfo2> locationInfoProvider;

  public ScanScreenMembersInjector(Provider<BelritraController> belritraControllerProvider,
      Provider<LocationInfo2> locationInfoProvider) {
    this.belritraControllerProvider = belritraControllerProvider;
    this.locationInfoProvider = locationInfoProvider;
  }

  /**
   * Static factory equivalent to the constructor.
   */
  public static dagger.MembersInjector<ScanScreen> create(
      Provider<BelritraController> belritraControllerProvider,
      Provider<LocationInfo2> locationInfoProvider) {
    return new ScanScreenMembersInjector(belritraControllerProvider, locationInfoProvider);
  }

  @Override
  public void injectMembers(ScanScreen instance) {
    // The controller is obtained and set before the location info; each call asks both providers
    // again.
    injectBelritraController(instance, belritraControllerProvider.get());
    injectLocationInfo(instance, locationInfoProvider.get());
  }

  /**
   * These static setters assign a given value without going through a provider, so a caller can
   * set either field alone.
   */
  @InjectedFieldSignature("com.melmetro.app.products.ScanScreen.locationInfo")
  public static void injectLocationInfo(ScanScreen instance, LocationInfo2 locationInfo) {
    instance.locationInfo = locationInfo;
  }

  @InjectedFieldSignature("com.melmetro.app.products.ScanScreen.belritraController")
  public static void injectBelritraController(ScanScreen instance,
      BelritraController belritraController) {
    instance.belritraController = belritraController;
  }
}
