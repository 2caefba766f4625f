/* Stand-in for the zhy "okhttputils" IGenericsSerializator (not the original library): turns a
 * response text into an object of the given class for GenericsCallback. */
package com.zhy.http.okhttp.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
