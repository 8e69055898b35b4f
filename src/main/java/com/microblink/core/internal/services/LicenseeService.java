/*
 * Contract for checking a license: it takes a License request and returns a LicenseResponse marked
 * non-null.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.License;
import com.microblink.core.internal.LicenseResponse;

public interface LicenseeService {

  @NonNull
  LicenseResponse checkLicense(@NonNull License licenseRequest);
}
