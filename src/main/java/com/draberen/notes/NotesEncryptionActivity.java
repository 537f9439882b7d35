/*
 * Settings screen for the app password. onResume checks whether a password is stored, then
 * relabels the enable button and enables or disables the change button to match. Clicks start
 * AppEncryptionActivity with an operation type chosen from that state. When the account manager
 * reports no account, a dialog offers to open the sync activity with enable_encryption set
 * instead. Every finish, including back, plays the left-in and right-out transition.
 */
package com.draberen.notes;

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
import com.draberen.notes.sync.MainSyncActivity;

public class NotesEncryptionActivity extends SettingStatusBarActivity implements View.OnClickListener {
    private TextView enablePasswordView;
    private TextView changePasswordView;
    private SmartisanAccountManager account = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_encryption_activity);
        enablePasswordView = (TextView) findViewById(R.id.encryption_enable_password);
        changePasswordView = (TextView) findViewById(R.id.encryption_change_password);
        enablePasswordView.setOnClickListener(this);
        changePasswordView.setOnClickListener(this);

        // If the manager is null, refreshPasswordState leaves the views as the layout defines them
        // and clicks skip the account check.
        account = SmartisanAccountManager.getInstance(this);
        setupTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPasswordState();
    }

    /**
     * The back label calls finish, so it leaves with the same transition as the back key.
     */
    private void setupTitleBar() {
        Resources res = getResources();
        TextView titleBack = (TextView) findViewById(R.id.setting_titlebar_back);
        titleBack.setBackgroundResource(R.drawable.setting_back_arrow);
        titleBack.setText(res.getString(R.string.title_activity_setting));
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.setting_titlebar_title);
        title.setText(res.getString(R.string.setting_encryption_txt));
    }

    private void refreshPasswordState() {
        if (account == null)
            return;

        // An empty stored password means none is set: the button offers enabling and the change
        // button is disabled; otherwise it offers disabling.
        if (TextUtils.isEmpty(AppPreferences.getAppPassword(this))) {
            String enablePassword = getResources().getString(R.string.encryption_password_enable_txt);
            enablePasswordView.setText(enablePassword);
            changePasswordView.setEnabled(false);
        } else {
            String disablePassword = getResources().getString(R.string.encryption_password_disable_txt);
            enablePasswordView.setText(disablePassword);
            changePasswordView.setEnabled(true);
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
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;
        int id = v.getId();
        if (id == R.id.encryption_enable_password) {
            // Enabling needs an account; with one, type 2 is sent when no password is stored and
            // type 4 when one is.
            if (account != null && !account.hasAccount()) {
                showExceedDialog();
            } else {
                int enterType = TextUtils.isEmpty(AppPreferences.getAppPassword(this)) ? 2 : 4;
                startEncryptionOperation(enterType);
            }
        } else if (id == R.id.encryption_change_password) {
            // Type 3 is sent for changing the password, reachable only while the change button is
            // enabled.
            startEncryptionOperation(3);
        }
    }

    private void startEncryptionOperation(int type) {
        Intent intent = new Intent();
        intent.putExtra("smartisan.operation.type", type);
        intent.setClass(getApplicationContext(), AppEncryptionActivity.class);
        startActivity(intent);
        // pop_up_in replaces the default opening animation for the encryption screen.
        overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    private void showExceedDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.share_exceed_dialog_title_txt);
        dialog.setMessage(R.string.encryption_dialog_message_txt);
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.encryption_dialog_Positive_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSyncActivity();
            }
        });
        dialog.create().show();
    }

    private void startSyncActivity() {
        Intent intent = new Intent(getApplicationContext(), MainSyncActivity.class);
        // The two animations are passed to the sync activity as an extra, left-in then right-out.
        int anims[] = { R.anim.left_in, R.anim.right_out };
        intent.putExtra("mitara.intent.extra.ANIM_RESOURCE_ID", anims);
        intent.putExtra("smartisan_origin_app_tag", "login_sync");
        intent.putExtra("back_text", getResources().getString(R.string.activity_title_back));
        intent.putExtra("enable_encryption", true);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

}
