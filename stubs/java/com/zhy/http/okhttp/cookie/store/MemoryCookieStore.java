/* Stand-in for the zhy "okhttputils" MemoryCookieStore (not the original library): an in-memory
 * cookie store kept per host; a new cookie replaces one with the same name, domain and path, and
 * expired cookies are dropped. */
package com.zhy.http.okhttp.cookie.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class MemoryCookieStore implements CookieStore {
    private final Map<String, List<Cookie>> byHost = new HashMap<>();

    @Override
    public synchronized void add(HttpUrl uri, List<Cookie> cookies) {
        List<Cookie> kept = byHost.get(uri.host());
        if (kept == null) {
            kept = new ArrayList<>();
            byHost.put(uri.host(), kept);
        }
        for (Cookie cookie : cookies) {
            for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            kept.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> get(HttpUrl uri) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> kept = byHost.get(uri.host());
        if (kept == null) {
            return result;
        }
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(uri)) {
                result.add(cookie);
            }
        }
        return result;
    }
}
