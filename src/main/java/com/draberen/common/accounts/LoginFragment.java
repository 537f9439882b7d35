/*
 * A sign-in screen that checks the typed account and password locally, then posts them as JSON.
 * onCreateView builds the form and prefills the saved phone, and the login button passes the
 * trimmed account and the untrimmed password to login. On success the request callback stores the
 * returned uid and ticket on the shared account and fetches the account info; on error it hands
 * the response to the base class's error display. UI feedback goes through toasts and the base
 * class handler.
 */
package com.draberen.common.accounts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.sync.R;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.CloudSyncUtil;
import unnamed.HttpUtils;
import unnamed.RequestCallback3;
import unnamed.SyncUtils;

/**
 * Sign in with a phone number or email and the account password (flow 2177, reached from the
 * register screen): POST tickets, then the account info and first login as after an SMS sign-in.
 */
public class LoginFragment extends BaseFragment {
    private EditText accountInput;
    private EditText passwordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_accounts_login, container, false);
        View titleBar = view.findViewById(R.id.login_title_bar);
        ((TextView) titleBar.findViewById(R.id.title)).setText(R.string.loginBtn);
        titleBar.findViewById(R.id.cancel).setVisibility(View.GONE);
        titleBar.findViewById(R.id.back).setOnClickListener(v -> accountActivity.back(v));
        accountInput = (EditText) view.findViewById(R.id.loginAccount);
        passwordInput = (EditText) view.findViewById(R.id.loginPassword);
        // Prefills from the last saved phone; only phone logins update that value.
        accountInput.setText(SyncUtils.getSavedPhone(appContext));
        Button login = (Button) view.findViewById(R.id.loginButton);
        // The account is trimmed but the password is not, so surrounding spaces count as part of
        // the password.
        login.setOnClickListener(v -> login(accountInput.getText().toString().trim(), passwordInput.getText().toString()));
        return view;
    }

    private void login(final String name, String password) {
        // A name passing the phone check is a phone; otherwise it must pass the email check. The
        // result also picks the JSON key used below.
        boolean phone = SyncUtils.isValidPhone(name);
        if (!phone && !CloudSyncUtil.isValidEmail(name)) {
            Toast.makeText(appContext, R.string.phoneNumFormatError, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!SyncUtils.isValidPassword(password)) {
            Toast.makeText(appContext, R.string.passwordValidError, Toast.LENGTH_SHORT).show();
            return;
        }
        // Handler message 7 carries the loading text resource and is posted before the request
        // starts.
        handler.sendMessage(handler.obtainMessage(7, R.string.loading_login));
        try {
            // For a phone login the body is {"cellphone": name, "password": password, "durable":
            // true, "checkImei": 0}; an email login uses the "email" key instead.
            JSONObject json = new JSONObject().put(phone ? "cellphone" : "email", name).put("password", password)
                    .put("durable", true).put("checkImei", 0);
            HttpUtils.postJson(appContext, "https://api-account.example/v2/tickets/", json, new RequestCallback3() {
                @Override
                public void onStart(String url) {
                }

                @Override
                public void onSuccess(String response, HashMap<String, String> headers) throws Exception {
                    JSONObject result = new JSONObject(response);
                    // A transport success can still carry a nonzero errno. That case goes to the
                    // same error display, with code 200 and the raw response.
                    if (result.getInt("errno") != 0) {
                        showNetworkErrorMsg2(200, response, 1, null);
                        return;
                    }
                    // getJSONObject and getString throw when a key is missing, which leaves
                    // onSuccess before fetchUserAccountInfo2 runs.
                    JSONObject data = result.getJSONObject("data");
                    // Only a phone login is saved, so an email never replaces the prefilled phone.
                    if (phone) {
                        SyncUtils.savePhone(appContext, name);
                    }
                    account.setUid(data.getJSONObject("user").getString("uid"));
                    account.setToken(data.getString("ticket"));
                    // Runs only after the uid and ticket are set, so the fetch sees the new
                    // session.
                    fetchUserAccountInfo2(true);
                }

                @Override
                public void onError(int errorCode, String response) throws Exception {
                    showNetworkErrorMsg2(errorCode, response, 1, null);
                }
            }, null, null);
        } catch (Exception e) {
            // Catches failures thrown while building the JSON or calling postJson, then sends
            // handler message 8.
            SyncUtils.log("LoginFragment", "login " + e);
            handler.sendEmptyMessage(8);
        }
    }

    @Override
    public String getPhoneNumber() {
        return "LoginFragment";
    }

    @Override
    public int getFlowType() {
        return 2177;
    }
}
