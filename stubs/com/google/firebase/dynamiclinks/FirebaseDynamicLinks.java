package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Dynamic Links (not served by any registry here). There is no link service:
 * a dynamic link resolves to the deep link in its "link" query parameter (the long-link form), and
 * "short" links are built locally as long links on the given domain.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /** The link data for a dynamic link URL; its link is null when the URL carries none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Uri dynamicLink) {
        String link = dynamicLink.isHierarchical() ? dynamicLink.getQueryParameter("link") : null;
        return Tasks.forResult(new PendingDynamicLinkData(link == null ? null : Uri.parse(link)));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
