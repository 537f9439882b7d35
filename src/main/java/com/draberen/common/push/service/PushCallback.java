/*
 * Receives the push client's events: single or batched messages, errors with an untyped payload,
 * and closure.
 */
package com.draberen.common.push.service;

import java.util.ArrayList;

import unnamed.PushMessage;

public interface PushCallback {
    void onMessage(PushMessage msg);

    void onMessages(ArrayList<PushMessage> msgs);

    void onError(Object obj);

    void onClosed();
}
