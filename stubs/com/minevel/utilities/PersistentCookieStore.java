// Stand-in for the video player SDK's cookie store (the SDK is not served by any registry): the cookies of
// the ad and tracking requests, kept in shared preferences across launches.
package com.minevel.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class PersistentCookieStore implements CookieStore {
    private final CookieStore cookies = new CookieManager().getCookieStore();
    private final SharedPreferences preferences;

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences("minevel_player_cookies", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            String[] fields = String.valueOf(entry.getValue()).split("\n", -1);
            if (fields.length != 6) {
                continue;
            }
            long expiresAt = Long.parseLong(fields[5]);
            if (expiresAt >= 0 && expiresAt <= System.currentTimeMillis()) {
                preferences.edit().remove(entry.getKey()).apply();
                continue;
            }
            HttpCookie cookie = new HttpCookie(fields[1], fields[2]);
            cookie.setDomain(fields[3].isEmpty() ? null : fields[3]);
            cookie.setPath(fields[4].isEmpty() ? null : fields[4]);
            cookie.setMaxAge(expiresAt < 0 ? -1 : (expiresAt - System.currentTimeMillis()) / 1000);
            cookies.add(fields[0].isEmpty() ? null : URI.create(fields[0]), cookie);
        }
    }

    private static String key(URI uri, HttpCookie cookie) {
        return uri + "|" + cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        cookies.add(uri, cookie);
        if (cookie.getMaxAge() == 0) {
            preferences.edit().remove(key(uri, cookie)).apply();
            return;
        }
        long expiresAt = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        String fields = (uri == null ? "" : uri.toString()) + "\n" + cookie.getName() + "\n" + cookie.getValue() + "\n"
                + (cookie.getDomain() == null ? "" : cookie.getDomain()) + "\n"
                + (cookie.getPath() == null ? "" : cookie.getPath()) + "\n" + expiresAt;
        preferences.edit().putString(key(uri, cookie), fields).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return cookies.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return cookies.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return cookies.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        preferences.edit().remove(key(uri, cookie)).apply();
        return cookies.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        preferences.edit().clear().apply();
        return cookies.removeAll();
    }
}
