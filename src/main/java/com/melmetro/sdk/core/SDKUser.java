/*
 * An Account whose every answer is fixed: no session key match, an empty key, null user and
 * experiment ids, and no existing account.
 */
package com.melmetro.sdk.core;

import com.melmetro.app.application.Account;

public class SDKUser extends Account {

    @Override
    public boolean matchesEncryptedSessionKey(String newSessionKey) {
        return false;
    }

    @Override
    public byte[] getSessionKey() {
        return new byte[0];
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getExperimentId() {
        return null;
    }

    @Override
    public boolean accountExists() {
        return false;
    }
}
