/*
 * OkHttp callback base that reads the response body as a string and has Gson turn it into the
 * subclass's type argument. It must be subclassed with a concrete type argument, as in an
 * anonymous class. Otherwise the ParameterizedType cast during the type lookup fails.
 */
package com.calbevik.common.net;

import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class GenericsCallback<T> extends Callback<T> {
    private JsonGenericsSerializator serializator;

    public GenericsCallback(JsonGenericsSerializator serializator) {
        this.serializator = serializator;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // A response body can be read only once, so it is read here in full.
        String string = response.body().string();
        // The type argument of the anonymous subclass, e.g. PublicData in new GenericsCallback<PublicData>(...) {}
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return serializator.transform(string, type);
    }
}
