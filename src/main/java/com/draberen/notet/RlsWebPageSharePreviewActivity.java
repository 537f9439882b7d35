/*
 * Adjusts the web-page share preview so it closes after a successful request 12288, retries
 * sharing after a successful login, and supplies WebPageLoginHandler as the account provider.
 */
package com.draberen.notet;

import android.app.Activity;
import android.content.Intent;

import com.mitara.notes.WebPageSharePreviewActivity;
import com.mitara.notes.share.webpage.AccountProvider;

public class RlsWebPageSharePreviewActivity extends WebPageSharePreviewActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (12288 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            shareButton.performClick();
        }
    }

    @Override
    public AccountProvider createAccountProvider() {
        return new WebPageLoginHandler();
    }
}
