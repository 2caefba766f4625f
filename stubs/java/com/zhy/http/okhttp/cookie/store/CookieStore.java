/* Stand-in for the zhy "okhttputils" CookieStore (not the original library): where CookieJarImpl
 * keeps the cookies a server sets. */
package com.zhy.http.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    void add(HttpUrl uri, List<Cookie> cookies);

    /** The unexpired cookies that a request to uri must carry. */
    List<Cookie> get(HttpUrl uri);
}
