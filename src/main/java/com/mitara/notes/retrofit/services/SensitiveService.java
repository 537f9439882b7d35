/*
 * Retrofit interface that fetches one fixed JSON config path by GET and emits it parsed as a
 * VersionCheckBean.
 */
package com.mitara.notes.retrofit.services;

import com.mitara.notes.retrofit.bean.VersionCheckBean;

import retrofit2.http.GET;

import rx.Observable;

public interface SensitiveService {
    @GET("config/keyword_android.json")
    Observable<VersionCheckBean> checkVersion();
}
