package com.draberen.common.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class SmartisanAccountService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator is made on every bind, each one bound to this service.
        SmartisanAuthenticator authenticator = new SmartisanAuthenticator(this);
        return authenticator.getIBinder();
    }
}
