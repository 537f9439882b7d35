/*
 * Declares the two request shapes the captcha SDK sends: a GET with a common-parameter switch,
 * query map and header list, and a POST that adds a body and has no such switch. Both return an
 * unexecuted Call2 over the raw response body.
 */
package com.bytedance.bdturing.ttnet;

import com.bytedance.retrofit2.Call2;

import java.util.List;
import java.util.Map;

import unnamed.AddCommonParam;
import unnamed.Body;
import unnamed.Get;
import unnamed.Header3;
import unnamed.HeaderList;
import unnamed.Post;
import unnamed.QueryMap;
import unnamed.RequestBody3;
import unnamed.ResponseBody;
import unnamed.Url;

/** The captcha SDK's raw GET/POST through the app's network stack (TtNetRequests). */
public interface INetworkApi {
    @Get
    Call2<ResponseBody> doGet(@AddCommonParam boolean addCommonParams, @Url String url,
                              @QueryMap Map<String, String> queryMap, @HeaderList List<Header3> headers);

    @Post
    Call2<ResponseBody> doPost(@Url String url, @QueryMap Map<String, String> queryMap, @Body RequestBody3 body,
                               @HeaderList List<Header3> headers);
}
