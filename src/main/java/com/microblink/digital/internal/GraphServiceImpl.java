/*
 * Implements GraphService by building a Retrofit proxy from GraphServiceGenerator on every call,
 * turning the raw token into a bearer header and executing the request synchronously on the
 * calling thread. Each method returns the parsed body on a 2xx response. On an error status it
 * logs the error body, and on any thrown exception it logs the exception; both cases return null,
 * so a caller cannot tell a failure from a missing body.
 */
package com.microblink.digital.internal;

import androidx.annotation.NonNull;

import com.microblink.core.Timberland;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.digital.internal.services.GraphMessages;
import com.microblink.digital.internal.services.GraphRemoteService;
import com.microblink.digital.internal.services.GraphServiceGenerator;
import com.microblink.digital.internal.services.GraphUser;

import androidx.annotation.Nullable;

import retrofit2.Response;

public final class GraphServiceImpl implements GraphService {

    @androidx.annotation.WorkerThread
    @Nullable
    @Override
    public GraphUser me(@NonNull String token) {
        try {
            // execute() blocks until the response arrives, so this must run off the main thread,
            // as the WorkerThread annotation states.
            Response<GraphUser> response = GraphServiceGenerator.createService(GraphRemoteService.class)
                    .me(GraphServiceGenerator.authorization(token)).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @androidx.annotation.WorkerThread
    @Nullable
    @Override
    public GraphMessages messages(@NonNull String token, @NonNull String subject) {
        try {
            Response<GraphMessages> response = GraphServiceGenerator.createService(GraphRemoteService.class)
                    .messages(GraphServiceGenerator.authorization(token), subject).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @Nullable
    @Override
    public GraphMessages nextPage(@NonNull String token, @NonNull String nextLink) {
        try {
            Response<GraphMessages> response = GraphServiceGenerator.createService(GraphRemoteService.class)
                    .nextPage(nextLink, GraphServiceGenerator.authorization(token)).execute();
            if (response.isSuccessful()) {
                return response.body();
            } else {
                Timberland.e(ServiceGenerator.getInstance().errorMessage(response.errorBody()));
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

}
