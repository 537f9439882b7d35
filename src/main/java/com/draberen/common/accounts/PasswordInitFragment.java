/*
 * Collects a new password twice during registration, checks both entries, then posts a
 * registration request built from the phone, email and code gathered earlier in the flow. Text
 * watchers on both fields call updateButtonState, which enables the done button only when both
 * entries are non-empty, equal and accepted by SyncUtils.isValidPassword. Focus-loss listeners
 * also set the two validity flags and show a toast for a bad entry. The done button needs both
 * flags before it stores the secret and calls registerAccount. onActivityCreated must have loaded
 * phone, email and code first, and onSaveInstanceState keeps them across recreation.
 */
package com.draberen.common.accounts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.sync.R;
import com.draberen.libcommon.LogHelper;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.HttpUtils;
import unnamed.RequestCallback3;
import unnamed.SyncUtils;

/**
 * Lets the user set a password during registration.
 */
@Deprecated
public class PasswordInitFragment extends BaseFragment {
    /**
     * Validity flags read by the done button. Each holds the last check of its own field, made
     * either by that field's text watcher or by its focus listener, so both must be true before
     * registration goes ahead.
     */
    private boolean passwordValid = false;
    private boolean confirmPasswordValid = false;

    private Button doneButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button cancelButton;
    private TextView titleView;

    /**
     * Registration inputs loaded in onActivityCreated, from the saved bundle or the activity
     * helper, and sent by registerAccount; code goes into the ext entry cellphone_code.
     */
    private String phone;
    private String email;
    private String code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        SyncUtils.log("PasswordInitFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.common_accounts_password, container, false);

        // title
        View titleBar = rootView.findViewById(R.id.init_password_title_bar);
        titleView = (TextView) titleBar.findViewById(R.id.title);
        cancelButton = (Button) titleBar.findViewById(R.id.cancel);
        titleView.setText(getString(R.string.setPassword));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves through the activity's back handling without sending any request.
                accountActivity.back(null);
            }
        });

        // doneBt
        doneButton = (Button) rootView.findViewById(R.id.doneBtn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled state only reflects the latest watcher call, so both flags are
                // checked again here; otherwise a toast reports the password error and nothing is
                // sent.
                if (confirmPasswordValid && passwordValid) {
                    hideSoftInputFromFocus();
                    // The trimmed confirmation text is stored on the helper, while registerAccount
                    // reads the field again without trimming.
                    accountActivity.getHelper().setSecret(
                            confirmPasswordEdit.getText().toString().trim());
                    registerAccount();
                } else {
                    showToast(getString(R.string.passwordValidError), Toast.LENGTH_SHORT);
                }
            }
        });

        passwordEdit = (EditText) rootView.findViewById(R.id.editPassword);
        // The regular typeface is set explicitly before masking, so the masked field keeps the
        // normal font.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // false routes the result to passwordValid only; confirmPasswordValid keeps its
                // last value.
                updateButtonState(false);
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checked only when focus leaves the field; an empty field returns early, so
                // leaving it blank shows no toast and keeps the flag as it was.
                if (!hasFocus) {
                    if (passwordEdit.getText().toString().length() < 1) {
                        return;
                    }
                    if (SyncUtils.isValidPassword(passwordEdit.getText().toString())) {
                        passwordValid = true;
                    } else {
                        // viewDestroyed, from BaseFragment, stops the toast when focus is lost
                        // during teardown, and the flag is then left unchanged.
                        if (viewDestroyed) {
                            return;
                        }
                        passwordValid = false;
                        showToast(getString(R.string.passwordValidError), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        // Focus starts in the password field, but onResume hides the keyboard about 300 ms later.
        passwordEdit.requestFocus();

        confirmPasswordEdit = (EditText) rootView.findViewById(R.id.editConfirmPassword);
        confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // true routes the result to confirmPasswordValid only.
                updateButtonState(true);
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Same rule as the password field: blank is ignored, an invalid entry clears the
                // flag and shows a toast unless the view is gone.
                if (!hasFocus) {
                    if (confirmPasswordEdit.getText().toString().length() < 1) {
                        return;
                    }
                    if (SyncUtils.isValidPassword(confirmPasswordEdit.getText().toString())) {
                        confirmPasswordValid = true;
                    } else {
                        if (viewDestroyed) {
                            return;
                        }
                        confirmPasswordValid = false;
                        showToast(getString(R.string.passwordValidError), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SyncUtils.log("PasswordInitFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so the values written by
        // onSaveInstanceState are restored; otherwise they come from the activity helper, with
        // code taken from getLastLoginName.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
            email = savedInstanceState.getString("email");
            code = savedInstanceState.getString("code");
        } else {
            phone = accountActivity.getHelper().getCellphone();
            email = accountActivity.getHelper().getEmail();
            code = accountActivity.getHelper().getLastLoginName();
        }
    }

    @Override
    public void onResume() {
        SyncUtils.log("PasswordInitFragment", "onResume()");
        super.onResume();
        // Runs about 300 ms after resume, after the requestFocus in onCreateView, and hides the
        // keyboard for whichever view holds focus at that moment.
        passwordEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(accountActivity.getCurrentFocus());
            }
        }, 300L);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SyncUtils.log("PasswordInitFragment", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        outState.putString("code", code);
        outState.putString("phone", phone);
        outState.putString("email", email);
    }

    /**
     * Recomputes legality from both fields on every keystroke. For example, "abc123" against
     * "abc124" disables the button at alpha 0.3 and clears the flag chosen by isConfirm. Matching
     * entries enable it at full alpha only if isValidPassword accepts them.
     */
    private void updateButtonState(boolean isConfirm) {
        String confirmPasswordStr = confirmPasswordEdit.getText().toString();
        String passwordStr = passwordEdit.getText().toString();
        boolean inputLegal = !TextUtils.isEmpty(passwordStr)
                && !TextUtils.isEmpty(confirmPasswordStr)
                && confirmPasswordStr.equals(passwordStr)
                && SyncUtils.isValidPassword(passwordEdit.getText().toString())
                && SyncUtils.isValidPassword(confirmPasswordEdit.getText().toString());
        if (inputLegal) {
            doneButton.setEnabled(true);
            doneButton.setAlpha(1.0f);
            if (isConfirm) {
                confirmPasswordValid = true;
            } else {
                passwordValid = true;
            }
        } else {
            doneButton.setEnabled(false);
            doneButton.setAlpha(0.3f);
            if (isConfirm) {
                confirmPasswordValid = false;
            } else {
                passwordValid = false;
            }
        }
    }

    private void registerAccount() {
        // Posts message 7 with the loading_register string to the inherited handler before the
        // body is built or the request starts.
        handler.sendMessage(handler.obtainMessage(7,
                R.string.loading_register));
        // Body shape: {user:{password, cellphone, email}, ext:{cellphone_code, login:true,
        // durable:true}}.
        JSONObject params = new JSONObject();
        JSONObject userParams = new JSONObject();
        JSONObject ext = new JSONObject();
        // Final so the success callback stores exactly the text that was sent as the account
        // secret.
        final String password = confirmPasswordEdit.getText().toString();
        try {
            userParams.put("password", password);
            userParams.put("cellphone", phone);
            userParams.put("email", email);
            params.put("user", userParams);
            ext.put("cellphone_code", code);
            ext.put("login", true);
            ext.put("durable", true);
            params.put("ext", ext);
            HttpUtils.postJsonWithLanguage(getActivity().getApplicationContext(),
                    "https://api-account.example/v2/users/", params, new RequestCallback3() {
                        @Override
                        public void onStart(String url) {
                            SyncUtils.log("PasswordInitFragment", "onStart()");
                        }

                        @Override
                        public void onError(int responseCode, String errorInfo) throws Exception {
                            SyncUtils.log("PasswordInitFragment", "onError()");
                            // Transport errors and a non-zero errno both reach
                            // showNetworkErrorMsg2 with 5 and null; only the code and text differ.
                            showNetworkErrorMsg2(responseCode, errorInfo,
                                    5, null);
                        }

                        @Override
                        public void onSuccess(String result,
                                HashMap<String, String> headerFields) throws Exception {
                            JSONObject jo = new JSONObject(result);
                            // errno 0 means success. The uid and ticket are copied into the
                            // inherited account, with a JSON null ticket becoming a null token,
                            // and the password is kept as the secret. fetchUserAccountInfo2(true)
                            // then continues the flow. Any other errno passes the whole body with
                            // code 200 to the error display.
                            if (jo.getInt("errno") == 0) {
                                JSONObject data = jo.getJSONObject("data");
                                account.setUid(data.getJSONObject("user").getString("uid"));
                                account.setToken(data.isNull("ticket") ? null : data.getString("ticket"));
                                account.setSecret(password);
                                fetchUserAccountInfo2(true);
                            } else {
                                showNetworkErrorMsg2(200, result,
                                        5, null);
                            }
                        }
                    }, null, null, new String[0]);
        } catch (Exception e) {
            // Catches failures while building the body or starting the request; no server reply
            // exists then, so a generic network-error toast is shown.
            e.printStackTrace();

            LogHelper.trackError("timeoutTracker: finishRegister exception, " + e);
            showToast(getString(R.string.networkError), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDestroy() {
        SyncUtils.log("PasswordInitFragment", "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SyncUtils.log("PasswordInitFragment", "onDestroyView()");
        // Hides the keyboard while the focused view still exists, before the superclass tears the
        // view down.
        hideSoftInputFromFocus();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        SyncUtils.log("PasswordInitFragment", "onDetach()");
        super.onDetach();
    }

    @Override
    public String getPhoneNumber() {
        return "PasswordInitFragment";
    }

    @Override
    public int getFlowType() {
        return 2179;
    }
}
