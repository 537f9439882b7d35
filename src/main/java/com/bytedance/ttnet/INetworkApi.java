/*
 * Declares four generic request shapes, each returning the response body as a String call: one GET
 * and three POSTs that differ by body encoding. The parameter annotations tell the request builder
 * where each argument goes. The url is the request path, queryMap becomes query parameters, and
 * the header list is added to the request.
 */
package com.bytedance.ttnet;

import com.bytedance.retrofit2.Call2;

import java.util.List;
import java.util.Map;

import unnamed.AddCommonParam;
import unnamed.Body;
import unnamed.ExtraInfo;
import unnamed.FieldMap;
import unnamed.FormUrlEncoded;
import unnamed.Get;
import unnamed.Header3;
import unnamed.HeaderList;
import unnamed.MaxLength;
import unnamed.Multipart;
import unnamed.PartMap;
import unnamed.Post;
import unnamed.QueryMap;
import unnamed.RequestBody3;
import unnamed.Url;

/**
 * The generic service the SDKs create with {@code RetrofitManager.createService(baseUrl,
 * INetworkApi.class)}: a url relative to the base, query, headers, and a form, raw or multipart body.
 */
public interface INetworkApi {
    /**
     * Only doGet carries the common-parameter switch, and only doGet and doPost carry the extra
     * info object.
     */
    @Get
    Call2<String> doGet(@AddCommonParam boolean addCommonParams, @MaxLength int maxLength, @Url String url,
                        @QueryMap Map<String, String> queryMap, @HeaderList List<Header3> headers,
                        @ExtraInfo Object extraInfo);

    /**
     * The fields map is form-encoded into the request body.
     */
    @FormUrlEncoded
    @Post
    Call2<String> doPost(@MaxLength int maxLength, @Url String url, @QueryMap Map<String, String> queryMap,
                         @FieldMap Map<String, String> fields, @HeaderList List<Header3> headers,
                         @ExtraInfo Object extraInfo);

    /**
     * The body is sent as given, without form or multipart encoding.
     */
    @Post
    Call2<String> postBody(@MaxLength int maxLength, @Url String url, @QueryMap Map<String, String> queryMap,
                           @Body RequestBody3 body, @HeaderList List<Header3> headers);

    /**
     * Each map entry becomes one part of the multipart body, named by its key.
     */
    @Multipart
    @Post
    Call2<String> postMultiPart(@MaxLength int maxLength, @Url String url, @QueryMap Map<String, String> queryMap,
                                @PartMap Map<String, RequestBody3> parts, @HeaderList List<Header3> headers);
}
