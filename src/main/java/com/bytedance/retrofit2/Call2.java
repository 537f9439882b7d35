/*
 * A typed call that runs synchronously, cancels, exposes its request and copies itself.
 */
package com.bytedance.retrofit2;

import unnamed.Request2;

public interface Call2<T> extends Cloneable {
    Response<T> execute() throws Exception;


    void cancel();

    Request2 request();

    Call2<T> copy();
}
