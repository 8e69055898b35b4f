/*
 * Contract for reading a Graph user profile and searching mailbox messages with a bearer token; a
 * paged result is continued by passing its link to nextPage.
 */
package com.microblink.digital.internal;

import androidx.annotation.NonNull;

import com.microblink.digital.internal.services.GraphMessages;
import com.microblink.digital.internal.services.GraphUser;

import androidx.annotation.Nullable;

public interface GraphService {

    @Nullable GraphUser me(@NonNull String token);

    @Nullable GraphMessages messages(@NonNull String token, @NonNull String subject);

    @Nullable GraphMessages nextPage(@NonNull String token, @NonNull String nextLink);

}
