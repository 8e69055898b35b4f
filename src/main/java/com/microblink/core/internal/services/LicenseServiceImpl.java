/*
 * Runs the license check through LicenseRemoteService and returns the parsed body. An IOException,
 * a non-success status or a null body yields a new empty LicenseResponse instead, so callers get
 * no null from this method.
 */
package com.microblink.core.internal.services;

import androidx.annotation.NonNull;

import com.microblink.core.License;
import com.microblink.core.Timberland;
import com.microblink.core.internal.LicenseResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implementation of LicenseeService. It does the given network request.
 */
public class LicenseServiceImpl implements LicenseeService {

    public LicenseServiceImpl() {
    }

    @Override
    @NonNull
    public LicenseResponse checkLicense(@NonNull License licenseRequest) {
        Call<LicenseResponse> call = ServiceGenerator.getInstance().createService(LicenseRemoteService.class).create(licenseRequest);
        try {
            // execute() blocks the calling thread until the response arrives; only IOException is
            // caught, so any other exception reaches the caller.
            Response<LicenseResponse> response = call.execute();
            if (response.isSuccessful()) {
                LicenseResponse body = response.body();
                return body == null ? new LicenseResponse() : body;
            }
        } catch (IOException exception) {
            Timberland.e(exception);
        }

        return new LicenseResponse();
    }
}
