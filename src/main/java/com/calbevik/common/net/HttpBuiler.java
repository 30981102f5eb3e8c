/*
 * Builds OkHttpUtils requests for the app's endpoints. The JSON-post, file-post and GET builders
 * add an accessToken header, read from SPUtils under "token" with "" as the default at the moment
 * each request is built. The JSON-post and GET builders also append the final URL and a comma to
 * CApplication's urls string. The form-post helper sends no header and executes the request
 * immediately.
 */
package com.calbevik.common.net;

import android.net.Uri;

import com.calbevik.common.CApplication;
import com.calbevik.common.util.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import java.util.Map;

import okhttp3.MediaType;

public class HttpBuiler {
    public static PostStringBuilder postStringBuilder(String url){
        CApplication.getInstance().urls += url+",";
        return OkHttpUtils.postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("accessToken", SPUtils.getParam("token","").toString());
    }

    /**
     * Builds and executes in one call and returns nothing, so results reach the caller only
     * through callback.
     */
    public static void postFormBuilder(String url, Map<String,String> params, GenericsCallback callback){

        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(callback);
    }

    public static PostFormBuilder postFileBuilder(String url){
        return OkHttpUtils.post()
                .url(url)
                .addHeader("accessToken", SPUtils.getParam("token","").toString());
    }

    public static GetBuilder getBuilder(String url, Map<String,Object> params){
        if(params!=null){
            url += "?";
            // Values are URL-encoded and joined in keySet order. For {a=1, b=2} this gives
            // "url?a=1&b=2".
            for(String key:params.keySet()){
                // Only the value is encoded; keys go into the query string exactly as given.
                url+=key+"="+Uri.encode(String.valueOf(params.get(key)))+"&";
            }
            // Drops the trailing "&". With an empty map it drops the "?" instead, so the URL comes
            // back unchanged.
            url = url.substring(0,url.length()-1);
        }
        CApplication.getInstance().urls += url+",";
        return OkHttpUtils.get()
                .url(url)
                .addHeader("accessToken", SPUtils.getParam("token","").toString());
    }
}
