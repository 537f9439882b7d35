/*
 * Retrofit interface that streams the body of a GET on any full URL as an RxJava Observable.
 */
package com.mitara.notes.retrofit.services;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface DownloadService {
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String fileUrl);
}
