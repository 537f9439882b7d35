/*
 * Receives account checkbox toggles, account selection, and new values for numbered fields.
 */
package com.draberen.common.accounts;

import android.accounts.Account;

public interface AccountListener {
    void onAccountChecked(Account account, boolean toStatus);

    void onAccountSelected(Account account);

    void onFieldChanged(int fieldId, String value);
}
