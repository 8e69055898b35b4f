/*
 * Performs ABN lookups over Retrofit against a fixed JSONP endpoint, sending the tax id as the abn
 * query and the API key as the guid. Both enqueue and execute strip the callback wrapper from the
 * body, parse the rest with the shared Gson into ABNResponse, and otherwise fall back to the
 * shared empty response, so no null result is ever delivered. Calls are tracked in a list so
 * cancel can stop them.
 */
package com.microblink.internal.services.abn;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.microblink.OnCompleteListener;
import com.microblink.core.Timberland;
import com.microblink.core.internal.SerializationUtils;
import com.microblink.core.internal.StringUtils;
import com.microblink.core.internal.services.ServiceGenerator;
import com.microblink.core.internal.services.ServiceUtils;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;


import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Instrumented
public final class ABNServiceImpl implements ABNLookupService {

  /**
   * Shared all-null response used for every failure; it is the same instance each time.
   */
  private static final ABNResponse EMPTY = new ABNResponse();

  /**
   * The callback query makes the server wrap its JSON in callback(...), which is why bodies are
   * cut between parentheses before parsing.
   */
  private static final String ABN_HOST_API =
      "https://abn.business.gov.au/json/AbnDetails.aspx?callback=callback";

  /**
   * Every call is added to this plain ArrayList; enqueued calls are removed once they complete.
   * It is also not synchronized against concurrent use.
   */
  private final List<Call<?>> calls = new ArrayList<>();

  @Override
  public void cancel() {
    // Delegates to ServiceUtils over the tracked calls; a cancelled enqueued call ends in
    // onFailure, which returns without invoking the callback.
    ServiceUtils.cancel(calls);
  }

  @Override
  public void enqueue(
      @NonNull final String apiKey,
      @NonNull final String taxId,
      @NonNull final OnCompleteListener<ABNResponse> callback) {

    try {
      final Call<String> call =
          ServiceGenerator.getInstance()
              .createService(ABNRemoteService.class)
              .fetchBusiness(ABN_HOST_API, taxId, apiKey);
      calls.add(call);
      call.enqueue(
          new Callback<String>() {
            @Override
            public void onResponse(
                @NonNull final Call<String> call, @NonNull final Response<String> response) {
              calls.remove(call);
              if (response.isSuccessful()) {
                try {
                  ABNResponse nabResponse = null;
                  final String body = response.body();
                  if (!StringUtils.isNullOrEmpty(body)) {
                    try {
                      // Takes the text between the first '(' and the last ')', e.g.
                      // callback({"Abn":"1"}) gives {"Abn":"1"}; a body with no ')' makes
                      // substring throw, which is logged and leaves the result null.
                      final String json =
                          body.substring(body.indexOf("(") + 1, body.lastIndexOf(")"));
                      final Gson gson = SerializationUtils.gson;
                      // When the shared field holds a Gson, parsing goes through
                      // GsonInstrumentation; otherwise fromJson is called directly.
                      nabResponse =
                              !(gson instanceof Gson)
                                  ? gson.fromJson(json, ABNResponse.class)
                                  : GsonInstrumentation.fromJson(gson, json, ABNResponse.class);
                    } catch (final Exception e) {
                      Timberland.e(e);
                    }
                  }
                  callback.onComplete(nabResponse != null ? nabResponse : EMPTY);
                } catch (Exception e) {
                  // Also catches exceptions thrown by the caller's listener, so they do not escape
                  // Retrofit's callback.
                  Timberland.e(e);
                }
              } else {
                Timberland.e(ServiceUtils.errorMessage(response.errorBody()));
                callback.onComplete(EMPTY);
              }
            }

            @Override
            public void onFailure(@NonNull final Call<String> call, @NonNull final Throwable t) {
              calls.remove(call);
              // Cancelled calls end silently: the callback is never invoked for them.
              if (call.isCanceled()) {
                return;
              }

              Timberland.e(t);
              callback.onComplete(EMPTY);
            }
          });
    } catch (Exception e) {
      // Failures while building or enqueuing the call, before Retrofit takes over, still report
      // EMPTY to the callback.
      Timberland.e(e);
      callback.onComplete(EMPTY);
    }
  }

  @androidx.annotation.WorkerThread
  @NonNull
  @Override
  public ABNResponse execute(@NonNull final String apiKey, @NonNull final String taxId) {
    try {
      final Call<String> call =
          ServiceGenerator.getInstance()
              .createService(ABNRemoteService.class)
              .fetchBusiness(ABN_HOST_API, taxId, apiKey);
      calls.add(call);
      // Blocks the calling thread until the response arrives; a cancel from another thread makes
      // this throw, which is caught below and yields EMPTY.
      final Response<String> response = call.execute();
      if (response.isSuccessful()) {
        ABNResponse nabResponse = null;
        final String body = response.body();
        if (!StringUtils.isNullOrEmpty(body)) {
          try {
            final String json = body.substring(body.indexOf("(") + 1, body.lastIndexOf(")"));
            final Gson gson = SerializationUtils.gson;
            nabResponse =
                    !(gson instanceof Gson)
                        ? gson.fromJson(json, ABNResponse.class)
                        : GsonInstrumentation.fromJson(gson, json, ABNResponse.class);
          } catch (final Exception e) {
            Timberland.e(e);
          }
        }
        return (nabResponse != null ? nabResponse : EMPTY);
      } else {
        // A non-success status is only logged; control falls through to return EMPTY.
        Timberland.e(ServiceUtils.errorMessage(response.errorBody()));
      }
    } catch (final Exception e) {
      Timberland.e(e);
    }
    return EMPTY;
  }
}
