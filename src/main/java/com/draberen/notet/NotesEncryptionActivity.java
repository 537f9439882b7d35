/*
 * The two buttons open AppEncryptionActivity with an operation type chosen from whether a password
 * is stored. When the account manager reports no account, the enable button instead shows a dialog
 * leading to the sync screen. onResume refreshes the button labels and the change-password state
 * so they match the stored password after returning from the encryption screen. Leaving through
 * the back label or the back key plays the left-in/right-out transition.
 */
package com.draberen.notet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.encryption.AppEncryptionActivity;
import com.draberen.notet.sync.MainSyncActivity;

/**
 * Settings screen to enable, disable or change the Notes password.
 */
public class NotesEncryptionActivity extends SettingStatusBarActivity implements View.OnClickListener{
    private TextView encryptionEnableButton;
    private TextView changePasswordButton;
    /**
     * Fetched once in onCreate; while it is null, refreshPasswordButtons leaves the buttons as
     * laid out, yet onClick still lets the enable button through.
     */
    private SmartisanAccountManager account = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_encryption_activity);
        encryptionEnableButton = (TextView) findViewById(R.id.encryption_enable_password);
        changePasswordButton = (TextView) findViewById(R.id.encryption_change_password);
        encryptionEnableButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        account = SmartisanAccountManager.getInstance(this);
        setupTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the labels reflect a password set or removed in the encryption
        // screen.
        refreshPasswordButtons();
    }

    private void setupTitleBar() {
        Resources resources = getResources();
        TextView backView = (TextView) findViewById(R.id.setting_titlebar_back);
        backView.setBackgroundResource(R.drawable.setting_back_arrow);
        backView.setText(resources.getString(R.string.title_activity_setting));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.setting_titlebar_title);
        titleView.setText(resources.getString(R.string.setting_encryption_txt));
    }

    private void refreshPasswordButtons() {
        if(null == account) {
            return;
        }
        // With no stored password the first button offers enabling and change is disabled; with
        // one it offers disabling and change is enabled.
        if(TextUtils.isEmpty(AppPrefs.getEncryptionPassword(this))) {
            String text = getResources().getString(R.string.encryption_password_enable_txt);
            encryptionEnableButton.setText(text);
            changePasswordButton.setEnabled(false);
        } else {
            String text = getResources().getString(R.string.encryption_password_disable_txt);
            encryptionEnableButton.setText(text);
            changePasswordButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void finish() {
        // Overridden so that closing through the back label gets the same transition as the back
        // key.
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        if(null == v) {
            return;
        }
        int ID = v.getId();
        if(ID == R.id.encryption_enable_password) {
            // The encryption screen opens when there is no account manager or it reports an
            // account; otherwise the dialog offers the sync screen.
            if(null == account || account.hasAccount()) {
                int operationType;
                // Operation type 2 is sent when no password is stored and 4 when one is; the
                // change button always sends 3.
                if(TextUtils.isEmpty(AppPrefs.getEncryptionPassword(this))) {
                    operationType = 2;
                } else {
                    operationType = 4;
                }
                launchEncryptionActivity(operationType);
            } else {
                showDisableDialog();
            }

        } else if(ID == R.id.encryption_change_password) {
            launchEncryptionActivity(3);
        }
    }

    private void launchEncryptionActivity(int type) {
        Intent intent = new Intent();
        intent.putExtra("smartisan.operation.type", type);
        intent.setClass(getApplicationContext(), AppEncryptionActivity.class);
        startActivity(intent);
        // Must come right after startActivity to apply pop_up_in to the incoming screen and
        // fake_anim to this one.
        overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    private void showDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.share_exceed_dialog_title_txt);
        builder.setMessage(R.string.encryption_dialog_message_txt);
        // Cancel only dismisses the dialog; the positive button opens the sync screen.
        builder.setNegativeButton(R.string.cancel,null);
        builder.setPositiveButton(R.string.encryption_dialog_Positive_txt, new
                DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSyncActivity();
            }
        });
        builder.create().show();
    }

    private void openSyncActivity() {
        Intent intent = new Intent(getApplicationContext(), MainSyncActivity.class);
        // MainSyncActivity receives the exit animation pair, an origin tag, the back label text
        // and enable_encryption set to true.
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", new int[]{R.anim.left_in,R.anim.right_out});
        intent.putExtra("smartisan_origin_app_tag", "login_sync");
        intent.putExtra("back_text", getResources().getString(R.string.activity_title_back));
        intent.putExtra("enable_encryption", true);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
