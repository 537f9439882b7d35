/*
 * AsyncHttpClient whose logging is switched off when it is constructed.
 */
package com.mitara.notes.http;

import com.loopj.android.http.AsyncHttpClient;

public class SmartAsyncHttpClient
extends AsyncHttpClient {
    public SmartAsyncHttpClient() {
        setLoggingEnabled(false);
    }
}
