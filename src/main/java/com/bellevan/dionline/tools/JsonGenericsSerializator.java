package com.bellevan.dionline.tools;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.IGenericsSerializator;

/** Turns a server answer into the bean a GenericsCallback asks for (JSON key = bean field name). */
public class JsonGenericsSerializator implements IGenericsSerializator {

    private final Gson mGson = new Gson();

    @Override
    public <T> T transform(String response, Class<T> classOfT) {
        return mGson.fromJson(response, classOfT);
    }
}
