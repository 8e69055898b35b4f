package com.microblink.internal.services.merchants;

import androidx.annotation.Nullable;

import com.microblink.core.Timberland;
import com.microblink.core.internal.services.ServiceGenerator;

import java.util.Date;

import retrofit2.Response;

public final class MerchantServiceImpl implements MerchantService {

    @Nullable
    @Override
    public Date lastModified() {
        try {
            final Response<Void> response = ServiceGenerator.getInstance()
                    .createService(MerchantRemoteService.class)
                    .head()
                    .execute();
            return response.isSuccessful() ? response.headers().getDate("Last-Modified") : null;
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }

    @Nullable
    @Override
    public String merchants() {
        try {
            final Response<String> response = ServiceGenerator.getInstance()
                    .createService(MerchantRemoteService.class)
                    .merchants()
                    .execute();
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            Timberland.e(e);
            return null;
        }
    }
}
