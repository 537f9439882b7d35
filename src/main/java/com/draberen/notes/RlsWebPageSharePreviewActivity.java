/*
 * Share-preview screen that supplies its own account provider and reacts to two sub-activity
 * results after the parent has handled them.
 */
package com.draberen.notes;

import android.content.Intent;

import com.mitara.notes.WebPageSharePreviewActivity;
import com.mitara.notes.share.webpage.AccountProvider;

public class RlsWebPageSharePreviewActivity extends WebPageSharePreviewActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // An OK result for request 0x3000 closes this screen, while an OK result for request 1
        // clicks nextButton again to carry on the step that was interrupted.
        if (0x3000 == requestCode) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else {
            if (resultCode == RESULT_OK && requestCode == 1) {
                nextButton.performClick();
            }
        }
    }

    @Override
    public AccountProvider createAccountProvider() {
        return new AccountWebpageShare();
    }
}
