/* Stand-in for the zhy "okhttputils" GenericsCallback (not the original library): reads the
 * response text and converts it with the given IGenericsSerializator into T, the type argument
 * the (anonymous) subclass gives GenericsCallback. Used raw (no type argument) or with T = String,
 * it answers the response text itself. */
package com.zhy.http.okhttp.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T> {
    IGenericsSerializator mGenericsSerializator;

    public GenericsCallback(IGenericsSerializator serializator) {
        mGenericsSerializator = serializator;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        String text = response.body().string();
        Class<?> target = typeArgument();
        if (target == null || target == String.class) {
            return (T) text;
        }
        return (T) mGenericsSerializator.transform(text, target);
    }

    /** The class given for T by the nearest subclass that names it; null when used raw. */
    private Class<?> typeArgument() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == GenericsCallback.class) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                return arg instanceof Class ? (Class<?>) arg : null;
            }
        }
        return null;
    }
}
