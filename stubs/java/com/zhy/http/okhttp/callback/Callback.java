// Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: the caller's side of
// a request; parseNetworkResponse runs in the background, the other two on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Unlike okhttputils, this stub has no onBefore, onAfter or inProgress hooks.
 */
public abstract class Callback<T> {

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
