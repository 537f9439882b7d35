/*
 * Defines an account source that can report its account, open a login screen, and fetch, store and
 * clear an access ticket and an account id.
 */
package com.mitara.notes.share.webpage;

import android.app.Activity;
import android.content.Context;

public interface AccountProvider {
    boolean isAccountChanged();

    Object getAccountObject();

    String getAccountName();

    String getTicket();

    void launchLogin(Activity activity);

    void requestTicket(Context context);

    void saveTicket(String ticket);

    void saveAccountId(String accountId);

    void clearTicket();
}
