package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;

/**
 * Access and refresh tokens returned with a response.
 */
@SuppressWarnings("unused")
public class CommonAuthTokenResponse extends IAPIObject {

    /** The refresh token to request new access tokens */
    public String refreshToken;

    /** Most current access token */
    public String accessToken;

    /**
     * Returns null, so this object can't be copied by cloneObject.
     */
    @Override
    public IAPIObject cloneObject(boolean postProcess) {
        return null;
    }
}
