/*
 * The base for the single-instance network managers. Each subclass passes a base URL, a download
 * flag and an optional interceptor, and gets one Retrofit built over its own OkHttpClient. create
 * then returns service proxies from that Retrofit, with calls adapted to RxJava Observables.
 */
package com.mitara.notes.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 各个模块的Retrofit管理器, 负责从不同的url地址上获取数据
 */
public class RetrofitManager {

    private final static boolean DEBUG = false;

    private static final int DEFAULT_TIME_OUT = 5;
    private static final int DEFAULT_READ_TIME_OUT = 10;

    private Retrofit mRetrofit;

    /**
     * A non-download manager with no extra interceptor, so it gets the Gson converter.
     */
    RetrofitManager(String baseUrl) {
        this(baseUrl, false, null);
    }

    /**
     * 构造方法
     * @param baseUrl 服务器地址
     * @param downloadManager 是否为下载管理器，非下载管理器，创建Retrofit时使用GsonConverterFactory
     * @param interceptor okhttp client's interceptor
     */
    RetrofitManager(String baseUrl, boolean downloadManager, Interceptor interceptor) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // Request and response bodies are logged only when DEBUG is set to true.
        if (DEBUG) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            okHttpClientBuilder.addInterceptor(logInterceptor);
        }
        if (interceptor != null) {
            okHttpClientBuilder.addInterceptor(interceptor);
        }
        // Connecting may take 5 seconds; writing and reading may each take 10.
        okHttpClientBuilder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);

        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(baseUrl);
        // Without a converter, download services can return only Retrofit's built-in types, such
        // as ResponseBody; other managers parse replies with Gson.
        if (downloadManager) {  // no converter while download items
            mRetrofit = retrofitBuilder.build();
        } else {
            mRetrofit = retrofitBuilder.addConverterFactory(GsonConverterFactory.create()).build();
        }
    }

    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}
