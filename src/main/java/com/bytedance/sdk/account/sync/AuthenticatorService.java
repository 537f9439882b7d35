/*
 * Bound service that creates an AccountAuthenticator in onCreate and returns its binder to each
 * client that binds, which is how the account manager reaches it.
 */
package com.bytedance.sdk.account.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
