/*
 * Retrofit interface that POSTs a caller-built request body to one fixed server path and emits the
 * parsed OnLineCheckResult.
 */
package com.mitara.notes.retrofit.services;

import com.mitara.notes.retrofit.bean.OnLineCheckResult;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface SensitiveOnLineService {
    @POST("/apps/note-share/index.php?r=dirt/check")
    Observable<OnLineCheckResult> checkOnline(@Body RequestBody params);
}
