/* Stand-in for the zhy "okhttputils" LoggerInterceptor (not the original library): an okhttp3
 * interceptor that logs each request (method, url, form params with password values hidden) and
 * its response (code, and up to 4 KB of a text body read with peekBody, so the body stays
 * unread for the caller) through android.util.Log under the given tag. */
package com.zhy.http.okhttp.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {
    private static final long MAX_LOGGED_BODY = 4096;
    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder sb = new StringBuilder(request.method()).append(' ').append(request.url());
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                String name = form.name(i);
                boolean secret = name.toLowerCase().contains("password");
                sb.append(i == 0 ? " " : "&").append(name).append('=').append(secret ? "***" : form.value(i));
            }
        }
        Log.i(tag, sb.toString());
        Response response = chain.proceed(request);
        String line = response.code() + " " + response.message() + " <- " + request.url();
        MediaType type = response.body() == null ? null : response.body().contentType();
        if (type != null && isText(type)) {
            line += "\n" + response.peekBody(MAX_LOGGED_BODY).string();
        }
        Log.i(tag, line);
        return response;
    }

    private static boolean isText(MediaType type) {
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }
}
