/*
 * Declares three request methods, a GET, a POST with a raw body and a form-encoded POST. Each
 * takes a max-length value, the full URL, a header list and a flag marked for common parameters.
 * Each returns a Call2 whose response is a String.
 */
package com.draberen.applogdeviceid;

import com.bytedance.retrofit2.Call2;

import java.util.List;
import java.util.Map;

import unnamed.AddCommonParam;
import unnamed.Body;
import unnamed.FieldMap;
import unnamed.FormUrlEncoded;
import unnamed.Get;
import unnamed.Header3;
import unnamed.HeaderList;
import unnamed.MaxLength;
import unnamed.Post;
import unnamed.RequestBody3;
import unnamed.Url;

public interface NoteCommonApi {


    @Get
    Call2<String> get(@MaxLength int cacheTime, @Url String url, @HeaderList List<Header3> list, @AddCommonParam boolean forceRefresh);

    @Post
    Call2<String> postData(@MaxLength int cacheTime, @Url String url, @Body RequestBody3 body, @HeaderList List<Header3> list, @AddCommonParam boolean forceRefresh);

    /**
     * Unlike postData, which sends a RequestBody3, this method sends the map entries as form
     * fields.
     */
    @FormUrlEncoded
    @Post
    Call2<String> postForm(@MaxLength int cacheTime, @Url String url, @FieldMap Map<String, String> params, @HeaderList List<Header3> list, @AddCommonParam boolean forceRefresh);
}
