/*
 * Declares two HTTP calls, each typed to a String result: a POST that carries a JSON body plus a
 * list annotated as query parameters, and a GET that carries a query map.
 */
package com.ss.android.update;

import com.bytedance.retrofit2.Call2;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import unnamed.Body;
import unnamed.Get;
import unnamed.Header3;
import unnamed.Post;
import unnamed.Query;
import unnamed.QueryMap;
import unnamed.Url;

public interface NetworkApi {
    @Post Call2<String> executePost(@Url String url, @Query List<Header3> headerList, @Body JsonObject object);

    @Get Call2<String> executeGet(@Url String url, @QueryMap Map<String, String> headers);
}
