package com.draberen.applogdeviceid;

import com.bytedance.retrofit2.Call;

import java.util.List;
import java.util.Map;

import unnamed.Flag;
import unnamed.NetHeader;
import unnamed.Optional;
import unnamed.ParamMarker;
import unnamed.ParamOptional;
import unnamed.Path;
import unnamed.RequestBody3;
import unnamed.Sensitive;
import unnamed.Key;
import unnamed.MethodName;
import unnamed.Skip;

/**
 * Retrofit-style network interface for GET, raw-body POST and form POST requests, each taking a
 * cache time, URL, headers and a force-refresh flag.
 */
public interface NoteCommonApi {


    @Key
    Call<String> get(@ParamOptional int cacheTime, @Path String url, @ParamMarker List<NetHeader> list, @Flag boolean forceRefresh);

    @MethodName
    Call<String> postData(@ParamOptional int cacheTime, @Path String url, @Sensitive RequestBody3 body, @ParamMarker List<NetHeader> list, @Flag boolean forceRefresh);

    @Skip
    @MethodName
    Call<String> postForm(@ParamOptional int cacheTime, @Path String url, @Optional(true) Map<String, String> params, @ParamMarker List<NetHeader> list, @Flag boolean forceRefresh);
}
