/*
 * Receives the Response of a call whose body type is T.
 */
package com.bytedance.retrofit2;

public interface Callback<T> {
    void onResponse(Response<T> response);
}
