/*
 * Describes a destination as an activity key, an optional screen key and string parameters, and
 * turns it into a deeplink URI, a shorter path or JSON. setParams copies the given parameters and
 * derives screenParams, the subset that ScreenRegistry names as primary keys for the screen, so it
 * must run after screenKey is set. The path, equals and hashCode look only at screenParams. Two
 * links that differ only in other parameters therefore count as equal, while their deeplink URIs
 * differ.
 */
package com.melmetro.app.activities;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.DeepLinkUtils;
import com.melmetro.app.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.screen.registry.ScreenRegistry;

@Instrumented
public class ScreenLink {
    public String activityKey;
    public Map<String, String> params;
    public Map<String, String> screenParams;
    public String screenKey;

    /**
     * Keys are stored as given. Assigning screenKey before calling setParams lets the primary-key
     * lookup find the screen.
     */
    public ScreenLink(String activityKey, String screenKey, Map<String, String> params) {
        this.activityKey = activityKey;
        this.screenKey = screenKey;
        setParams(params);
    }

    /**
     * A screen class that ScreenRegistry doesn't hold goes by its ScreenInfo key, as its PageIdentifierV2 names it,
     * unless ScreenRegistry gives that key to another screen; else by its fully qualified class name. An unregistered
     * activity class gives a null activity key.
     */
    public ScreenLink(Class<? extends BaseActivity> activityClass, Class<? extends AppScreen> screenClass, Map<String, String> params) {
        this.activityKey = ActivityRegistry.getInstance().getActivityKey(activityClass);
        this.screenKey = ScreenRegistry.getInstance().getScreenKey(screenClass);
        String infoKey = ScreenInfo.getInstance().keyForClass(screenClass);
        if (this.screenKey == null && ScreenRegistry.getInstance().getScreenClass(infoKey) == null) {
            this.screenKey = infoKey;
        }
        if (this.screenKey == null && screenClass != null) {
            this.screenKey = screenClass.getName();
        }
        // Must follow the key lookups above, since setParams reads screenKey.
        setParams(params);
    }

    /**
     * Gson fills the four fields straight from the JSON without calling a constructor. setParams
     * is not rerun, so screenParams is whatever the JSON held.
     */
    public static ScreenLink fromJson(String json) {
        Gson gson = GsonUtils.gson;
        // Any non-null Gson passes the instanceof test, so the call goes through
        // GsonInstrumentation with the same Gson.
        return !(gson instanceof Gson) ? gson.fromJson(json, ScreenLink.class) : GsonInstrumentation.fromJson(gson, json, ScreenLink.class);
    }

    @Override
    public ScreenLink clone() {
        // Going through the constructor copies params into a new map and recomputes screenParams
        // from the current registry instead of copying it.
        return new ScreenLink(this.activityKey, this.screenKey, this.params);
    }

    /**
     * Uses screenParams, not params. For example, activity key HOME_ACTIVITY_KEY with a screen key
     * and no primary-key values gives "HOME_ACTIVITY_KEY/" plus the screen key, with no query. A
     * null activity key is written as the text null.
     */
    public final String toPath() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.activityKey);
        if (this.screenKey != null) {
            builder.append("/").append(this.screenKey);
        }
        if (this.screenParams != null && !this.screenParams.isEmpty()) {
            builder.append("?").append(DeepLinkUtils.encodeQueryParams(this.screenParams));
        }
        return builder.toString();
    }

    public final String toDeeplinkUri() {
        StringBuilder builder = new StringBuilder();
        builder.append("sk").append("://");
        builder.append("screen").append("/").append(this.activityKey);
        if (this.screenKey != null) {
            builder.append("/").append(this.screenKey);
        }
        if (this.params != null && !this.params.isEmpty()) {
            builder.append("?").append(DeepLinkUtils.encodeQueryParams(this.params));
        }
        return builder.toString();
    }

    public String getActivityKey() {
        return this.activityKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ScreenLink other = (ScreenLink) obj;
        // A link whose activity key or screen key is null equals only itself. If screenParams is
        // null on this side, it must be null on the other; otherwise the two maps must be equal.
        return this.activityKey != null && this.activityKey.equals(other.activityKey) && this.screenKey != null && this.screenKey.equals(other.screenKey) && !(this.screenParams == null && other.screenParams != null) && (this.screenParams == null || this.screenParams.equals(other.screenParams));
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public Map<String, String> getScreenParams() {
        return this.screenParams;
    }

    public String getScreenKey() {
        return this.screenKey;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal links get equal hashes.
        int result = (31 * 1) + (this.activityKey == null ? 0 : this.activityKey.hashCode());
        int result2 = (31 * result) + (this.screenKey == null ? 0 : this.screenKey.hashCode());
        return (31 * result2) + (this.screenParams != null ? this.screenParams.hashCode() : 0);
    }

    public void setParams(Map<String, String> params) {
        // Copying into a fresh map keeps later changes to the caller's map from reaching this
        // link.
        this.params = new HashMap();
        if (params != null) {
            this.params.putAll(params);
        }
        // screenParams keeps only the params the screen registers as its primary keys
        this.screenParams = new HashMap();
        if (params != null && this.screenKey != null) {
            Class<? extends AppScreen> screenClazz = ScreenRegistry.getInstance().getScreenClass(this.screenKey);
            ArrayList<String> primaryKeys = ScreenRegistry.getInstance().getPrimaryKeyParams(screenClazz);
            if (primaryKeys != null) {
                for (String key : primaryKeys) {
                    String value = this.params.get(key);
                    if (value != null) {
                        this.screenParams.put(key, value);
                    }
                }
            }
        }
    }

    public String toUriString() {
        return toDeeplinkUri();
    }

    public String toJson() {
        Gson gson = GsonUtils.gson;
        return !(gson instanceof Gson) ? gson.toJson(this) : GsonInstrumentation.toJson(gson, this);
    }

    public String toPathString() {
        return toPath();
    }

    @Override
    public String toString() {
        return toDeeplinkUri();
    }
}
