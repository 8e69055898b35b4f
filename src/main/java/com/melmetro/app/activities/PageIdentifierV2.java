package com.melmetro.app.activities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.UriUtils;

import app.screen.registry.ScreenRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A page identifier that doesn't hold a strong reference to the Activity or the
 * Screen. It stores their keys and uses the ActivityInfo and ScreenInfo singletons
 * to look up the classes for these keys when it needs them.
 */
public class PageIdentifierV2 implements Parcelable {
    private static final String SK_SCHEME = "sk";
    private static final String SK_DEFAULT_HOST = "screen";
    private static final String SK_DEFAULT_SUBPATH = "/";

    private String activityKey;
    private String screenKey;
    private Map<String, String> params;

    // these are the params that are specifically for primary keys (used in
    // uniquely identifying a screen and clicks)
    private Map<String, String> primaryParams;

    /**
     * Keys are resolved through the registries now, so only strings are held and parceled, never
     * class references.
     */
    public PageIdentifierV2(Class<? extends BaseActivity> activityClazz,
            Class<? extends AppScreen> screenClazz, Map<String, String> params) {
        this.activityKey = ActivityRegistry.getInstance().getActivityKey(activityClazz);
        this.screenKey = ScreenInfo.getInstance().keyForClass(screenClazz);

        // no screen key from the screen info? then the screen goes by its ScreenRegistry key, as a ScreenLink
        // names it, unless the screen info gives that key to another screen; else by its class name
        String registryKey = ScreenRegistry.getInstance().getScreenKey(screenClazz);
        if (this.screenKey == null && ScreenInfo.getInstance().classForKey(registryKey) == null) {
            this.screenKey = registryKey;
        }
        if (this.screenKey == null && screenClazz != null) {
            this.screenKey = screenClazz.getName();
        }

        // Must run after screenKey is set, because primary params are derived from that screen's
        // registered primary keys.
        setParams(params);
    }

    private PageIdentifierV2(String activityKey, String screenKey, Map<String, String> params) {
        this.activityKey = activityKey;
        this.screenKey = screenKey;
        setParams(params);
    }

    public String getActivityKey() {
        return activityKey;
    }

    public String getScreenKey() {
        return screenKey;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getPrimaryParams() {
        return primaryParams;
    }

    /**
     * Always leaves params and primaryParams non-null, so a null argument gives empty maps.
     * Primary params are the subset of params whose keys are primary keys of the screen and whose
     * values are non-null.
     */
    public void setParams(Map<String, String> params) {
        this.params = new HashMap<String, String>();

        // we make a copy here as we don't want to hold a reference to the passed in
        // params object
        if (params != null) {
            this.params.putAll(params);
        }

        this.primaryParams = new HashMap<String, String>();

        // we'll populate the primary params from the supplied params if the given
        // screen has primary keys specified in ScreenInfo
        if (params != null && this.screenKey != null) {
            Class<? extends AppScreen> screenClazz = ScreenInfo.getInstance().classForKey(screenKey);
            ArrayList<String> primaryKeys = ScreenInfo.getInstance().getPrimaryKeys(screenClazz);

            if (primaryKeys != null) {
                for (String primaryKey : primaryKeys) {
                    String primaryValue = this.params.get(primaryKey);

                    // only if there is a value for that primary key do we include that key value
                    // pair into the primary params object
                    if (primaryValue != null) {
                        this.primaryParams.put(primaryKey, primaryValue);
                    }
                }
            }
        }
    }

    public String toTag() {
        return createTag();
    }

    public String skUrl() {
        return createUrl();
    }

    @Override
    public String toString() {
        return createUrl();
    }

    /**
     * Uses primaryParams, not all params, so two identifiers that differ only in non-primary
     * params hash and compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (activityKey == null ? 0 : activityKey.hashCode());
        result = prime * result + (screenKey == null ? 0 : screenKey.hashCode());
        result = prime * result + (primaryParams != null ? primaryParams.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PageIdentifierV2 other = (PageIdentifierV2) obj;
        // A null activityKey or screenKey never compares equal, even to itself in another
        // instance; only the same object returns true in that case.
        if (activityKey != null && activityKey.equals(other.activityKey)) {
            if (screenKey != null && screenKey.equals(other.screenKey)) {
                if ((primaryParams == null && other.primaryParams != null) || (primaryParams != null && !primaryParams.equals(other.primaryParams))) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    public static final Parcelable.Creator<PageIdentifierV2> CREATOR = new Parcelable.Creator<PageIdentifierV2>() {
        public PageIdentifierV2 createFromParcel(Parcel in) {
            return new PageIdentifierV2(in);
        }

        public PageIdentifierV2[] newArray(int size) {
            return new PageIdentifierV2[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Params are written as a Bundle of strings and read back through setParams, which rebuilds
     * primaryParams instead of parceling them.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityKey);
        dest.writeString(screenKey);

        Bundle paramsBundle = new Bundle();
        for (String key : params.keySet()) {
            paramsBundle.putString(key, params.get(key));
        }
        dest.writeBundle(paramsBundle);
    }

    private PageIdentifierV2(Parcel in) {
        activityKey = in.readString();
        screenKey = in.readString();

        Bundle paramsBundle = in.readBundle();

        HashMap<String, String> tempParams = new HashMap<String, String>();
        for (String key : paramsBundle.keySet()) {
            tempParams.put(key, paramsBundle.getString(key));
        }

        setParams(tempParams);
    }

    private String createUrl() {
        StringBuilder url = new StringBuilder();
        url.append(SK_SCHEME + "://");
        url.append(SK_DEFAULT_HOST + SK_DEFAULT_SUBPATH);
        url.append(this.activityKey);
        if (this.screenKey != null) {
            url.append(SK_DEFAULT_SUBPATH).append(this.screenKey);
        }
        if (this.params != null && !this.params.isEmpty()) {
            url.append("?").append(UriUtils.queryString(this.params));
        }
        return url.toString();
    }

    /**
     * Same shape as the URL without the scheme and host, and with only primary params, so it
     * matches the equality rule.
     */
    private String createTag() {
        StringBuilder tag = new StringBuilder();
        tag.append(this.activityKey);
        if (this.screenKey != null) {
            tag.append(SK_DEFAULT_SUBPATH).append(this.screenKey);
        }
        if (this.primaryParams != null && !this.primaryParams.isEmpty()) {
            tag.append("?").append(UriUtils.queryString(this.primaryParams));
        }
        return tag.toString();
    }

    /**
     * The private constructor skips the registry lookups and copies params through setParams, so
     * the clone shares no map with this instance.
     */
    public PageIdentifierV2 clone() {
        return new PageIdentifierV2(activityKey, screenKey, params);
    }
}
