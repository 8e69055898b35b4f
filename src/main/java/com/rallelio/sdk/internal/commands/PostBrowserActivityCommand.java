/*
 * Sends one browser activity post through the authenticated API and turns the reply into a
 * BrowserActivityResponse. execute first runs the parent AuthenticatedCommand step. It then passes
 * every captured field to postBrowserActivity, reads the reply's "object" member into a DTO and
 * converts that DTO into the returned model.
 */
package com.rallelio.sdk.internal.commands;

import com.rallelio.sdk.internal.api.ButtonApi;
import com.rallelio.sdk.internal.api.models.BrowserActivityResponseDTO;
import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.core.Storage;
import com.rallelio.sdk.internal.models.BrowserActivityResponse;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Constructs and executes the API call to the browser activity endpoint.
 */
public class PostBrowserActivityCommand extends AuthenticatedCommand<BrowserActivityResponse> {

    private final String url;
    private final String sourceToken;
    private final String campaignId;
    private final String merchantOrgId;
    private final List<String> flags;
    private final JSONObject browserActivity;

    /**
     * campaignId and merchantOrgId may be null and are passed to the API unchanged.
     */
    public PostBrowserActivityCommand(final String url,
                                      final String sourceToken,
                                      final @Nullable String campaignId,
                                      final @Nullable String merchantOrgId,
                                      final List<String> flags,
                                      final JSONObject browserActivity,
                                      final ButtonApi api,
                                      final Storage storage,
                                      final FailableReceiver<BrowserActivityResponse> receiver) {
        super(api, storage, receiver);
        this.url = url;
        this.sourceToken = sourceToken;
        this.campaignId = campaignId;
        this.merchantOrgId = merchantOrgId;
        this.flags = flags;
        this.browserActivity = browserActivity;
    }

    @Override
    public String key() {
        // A random UUID suffix gives each instance a distinct key, unlike commands keyed by class
        // name alone.
        return PostBrowserActivityCommand.class.getSimpleName() + "-" + UUID.randomUUID();
    }

    @Nullable
    @Override
    public BrowserActivityResponse execute() throws Exception {
        // Runs before the request so the parent's step completes first; its return value is not
        // used.
        super.execute();
        // getJSONObject throws JSONException when the reply has no "object" member, and that
        // exception propagates out of execute uncaught.
        final BrowserActivityResponseDTO dto = BrowserActivityResponseDTO.fromJson(mApi.postBrowserActivity(
                url,
                sourceToken,
                campaignId,
                merchantOrgId,
                flags,
                browserActivity
        ).getJSONObject("object"));

        return BrowserActivityResponse.fromDTO(dto);
    }
}
