/*
 * Drives a two-step screen for adding or changing the account's phone number or email. The user
 * types the new value in the first field, asks for a verification code, types the code in the
 * second field, then submits. The mode comes from the "modify_flag" entry of savedBundle, and
 * every listener branches on it. The next button's visible label doubles as the step marker:
 * onAccountStateChanged and onCountdownTick rewrite it, and the click handler compares it with the
 * getVerificationCode, resend and done strings to pick an action. Base-class callbacks start or
 * clear the 60-second resend countdown, and an email change is submitted by trading the code for a
 * token and then sending a PUT with that token.
 */
package com.draberen.common.accounts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.sync.R;
import com.draberen.common.sync.widget.TipsView;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.CloudSyncUtil;
import unnamed.RequestCallback3;
import unnamed.SyncUtils;
import unnamed.HttpUtils;

public class SettingAccountInfoFragment extends BaseFragment {
    private Button cancelButton;
    private TextView modifyHeader;
    private TipsView modifyFooter;
    /**
     * Either "modify_phone" or "modify_email". Any other value leaves the title, hints, input
     * types and button label unset, and makes each listener take no branch.
     */
    private String modifyFlag;
    private TextView titleView;
    private Button nextButton;
    private EditText inputInfo;
    private EditText confirmInfo;
    private TextView verificationNotice;
    private ImageView editError;
    /**
     * Holds the code from the second field once it reaches six characters; this is the value
     * submitted when the button reads done.
     */
    private String verificationCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SyncUtils.log("SettingAccountInfoFragment", "onCreateView()");
        rootView = inflater.inflate(R.layout.common_setting_account_info, container, false);
        View title = rootView.findViewById(R.id.setting_account_info_title_bar);
        // savedBundle must already be set before the view is created, because the mode is read
        // here before any of the checks below.
        modifyFlag = savedBundle.getString("modify_flag");
        titleView = (TextView) title.findViewById(R.id.title);
        modifyHeader = (TextView) rootView.findViewById(R.id.modify_header);
        modifyFooter = (TipsView) rootView.findViewById(R.id.modify_footer);
        modifyHeader.setVisibility(View.GONE);
        modifyFooter.setVisibility(View.GONE);
        if ("modify_phone".equals(modifyFlag)) {
            // With no phone on file the title asks for a phone number, otherwise for a new one;
            // the email branch makes the same choice with getEmail.
            titleView.setText(this.getString(TextUtils.isEmpty(account.getCellphone()) ? R.string.inputPhoneNumber
                    : R.string.inputNewPhoneNumber));
        } else if ("modify_email".equals(modifyFlag)) {
            titleView.setText(this.getString(
                    TextUtils.isEmpty(account.getEmail()) ? R.string.inputEmail : R.string.inputNewEmail));
            modifyHeader = (TextView) rootView.findViewById(R.id.modify_header);
            modifyFooter = (TipsView) rootView.findViewById(R.id.modify_footer);
            // The footer is formatted with the account's current cellphone, not with the email.
            modifyFooter.setText(this.getString(R.string.setemailfooter, account.getCellphone()));
            modifyHeader.setVisibility(View.VISIBLE);
            modifyFooter.setVisibility(View.VISIBLE);
            editError = (ImageView) rootView.findViewById(R.id.edit_error);
        }
        cancelButton = (Button) title.findViewById(R.id.cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountActivity.back(v);
            }
        });
        inputInfo = (EditText) rootView.findViewById(R.id.input_new_info);
        // nextButton is only assigned further down, but this watcher fires on later text edits, by
        // which time it is set. The setHint and setInputType calls at the end do not change the
        // text.
        inputInfo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Phone mode: a valid number enables the button at full opacity and resets its
                // label to request a code. An invalid one greys it to 0.3 alpha and leaves the
                // label as it was.
                if ("modify_phone".equals(modifyFlag)) {
                    if (SyncUtils.isValidPhone(inputInfo.getText().toString())) {
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1.0F);
                        nextButton.setText(getString(R.string.getVerificationCode));
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(0.3F);
                    }
                } else if ("modify_email".equals(modifyFlag)) {
                    // Email mode hides the error icon on every edit, then applies the same enable
                    // rule to the trimmed address and also sets accountLoaded and tokenRequested.
                    // The focus check below does not trim, so an address with trailing spaces
                    // passes here but fails there.
                    editError.setVisibility(View.GONE);
                    if (CloudSyncUtil.isValidEmail(inputInfo.getText().toString().trim())) {
                        accountLoaded = true;
                        tokenRequested = true;
                        nextButton.setEnabled(true);
                        nextButton.setAlpha(1.0F);
                        nextButton.setText(getString(R.string.getVerificationCode));
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(0.3F);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when the field loses focus and holds at least one
                // character; an empty field shows nothing.
                if (!hasFocus) {
                    if (inputInfo.getText().length() < 1) {
                        return;
                    }
                    if ("modify_phone".equals(modifyFlag)) {
                        if (!SyncUtils.isValidPhone(inputInfo.getText().toString())) {
                            // The error icon is only looked up in email mode
                            if (!viewDestroyed && editError != null) {
                                editError.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if ("modify_email".equals(modifyFlag)) {
                        if (!CloudSyncUtil.isValidEmail(inputInfo.getText().toString())) {
                            if (!viewDestroyed) {
                                // An invalid address on focus loss clears tokenRequested and shows
                                // a short toast, but only while viewDestroyed is false.
                                tokenRequested = false;
                                showToast(getString(R.string.emailValidError), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            }
        });
        inputInfo.requestFocus();

        confirmInfo = (EditText) rootView.findViewById(R.id.confirm_new_info);
        confirmInfo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Six or more characters always switch the button to done (state 2) and store the
                // code. Below six, with timerCount above zero, a live codeTimer brings back the
                // notice and the countdown label, while a null one shows resend. With timerCount
                // at zero the label goes back to getVerificationCode. Example: typing 123456 shows
                // done; deleting one digit while the timer runs shows the countdown again.
                if ("modify_phone".equals(modifyFlag)
                        || "modify_email".equals(modifyFlag)) {
                    String code = confirmInfo.getText().toString();
                    if (timerCount > 0) {
                        if (code.length() >= 6) {
                            onAccountStateChanged(2, false);
                            verificationCode = code;
                            needsRefresh = false;
                        } else {
                            if (codeTimer != null) {
                                needsRefresh = true;
                                verificationNotice.setVisibility(View.VISIBLE);
                                onCountdownTick();
                            } else {
                                nextButton.setText(getString(R.string.resend));
                            }
                        }
                    } else {
                        if (code.length() >= 6) {
                            onAccountStateChanged(2, false);
                            verificationCode = code;
                        } else {
                            nextButton.setText(getString(R.string.getVerificationCode));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (confirmInfo.getText().length() < 1) {

                    } else {

                    }

                }
            }
        });
        final Context appContext = this.getActivity().getApplicationContext();
        nextButton = (Button) rootView.findViewById(R.id.confirm_modify_nextstep);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SyncUtils.log("SettingAccountInfoFragment", "onClick() next button ..." + loading);
                // loading works as a latch: the first click sets it and every later click returns
                // early. In this class only onDestroy clears it.
                if (loading) {
                    SyncUtils.log("SettingAccountInfoFragment", "Modifying account information, please wait...");
                    return;
                } else {
                    loading = true;
                }
                if ("modify_phone".equals(modifyFlag)) {
                    String label = nextButton.getText().toString();
                    String phoneNumber = inputInfo.getText().toString();
                    // The label picks the step. getVerificationCode or resend requests a code for
                    // the typed number and greys the button until onAccountStateChanged re-enables
                    // it. done hides the keyboard and submits with the stored code.
                    if (getString(R.string.getVerificationCode).equals(label) || getString(R.string.resend).equals(label)) {
                        requestVerificationCode(new Object[] {
                                phoneNumber
                        });
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(0.3F);
                    } else if (getString(R.string.done).equals(label)) {
                        hideSoftInputFromFocus();
                        onModifyResult(phoneNumber, verificationCode);
                    }
                } else if ("modify_email".equals(modifyFlag)) {
                    String label = nextButton.getText().toString();
                    String newEmail = inputInfo.getText().toString();
                    if (getString(R.string.getVerificationCode).equals(label) || getString(R.string.resend).equals(label)) {
                        // Email mode requests its code through fetchProtectionSecret rather than
                        // passing the address, and done goes to submitEmailChange.
                        fetchProtectionSecret(appContext);
                        nextButton.setEnabled(false);
                        nextButton.setAlpha(0.3F);
                    } else if (getString(R.string.done).equals(label)) {
                        hideSoftInputFromFocus();
                        submitEmailChange(newEmail, verificationCode);
                    }
                }
            }
        });

        verificationNotice = (TextView) rootView.findViewById(R.id.confirm_verification_notice);
        // Phone mode gets a phone keypad for the number and a plain text field for the code. Email
        // mode gets an email keyboard and a numeric code field. Both start on the
        // getVerificationCode label.
        if ("modify_phone".equals(modifyFlag)) {
            inputInfo.setInputType(InputType.TYPE_CLASS_PHONE);
            inputInfo.setHint(R.string.phoneNum);
            confirmInfo.setInputType(InputType.TYPE_CLASS_TEXT);
            confirmInfo.setHint(R.string.verificationCode);
            nextButton.setText(getString(R.string.getVerificationCode));
        } else if ("modify_email".equals(modifyFlag)) {
            inputInfo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            inputInfo.setHint(R.string.newEmailAddress);
            confirmInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
            confirmInfo.setHint(R.string.verificationCode);
            nextButton.setText(getString(R.string.getVerificationCode));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        SyncUtils.log("SettingAccountInfoFragment", "onResume()");
        super.onResume();
        // Hides the soft keyboard 300 ms after resume, using whichever view the activity has
        // focused at that moment rather than at resume time.
        inputInfo.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(accountActivity.getCurrentFocus());
            }
        }, 300);
    }

    /**
     * Runs two chained requests. First it shows the loading message through handler message 7 and
     * trades the verification code for a token. On errno 0 the token is saved on the account and
     * sent with the new address as {"user":{"email":...},"ext":{"token":...}} in a PUT to the
     * user's email endpoint. A second errno 0 calls fetchUserAccountInfo2(true). Transport errors
     * go to showNetworkErrorMsg2 with 9, and a non-zero errno is reported there as status 200 with
     * the raw body.
     */
    protected void submitEmailChange(final String email, String vCode) {
        final Context appContext = this.getActivity().getApplicationContext();
        handler.sendMessage(handler.obtainMessage(7,
                R.string.loading_change_email));
        getTokenByPhoneVerifyCode2(vCode, new RequestCallback3() {
            @Override
            public void onStart(String result) {
            }

            @Override
            public void onSuccess(String data, HashMap<String, String> headers) throws Exception {
                SyncUtils.log("SettingAccountInfoFragment", "onEnd()");
                JSONObject responseJson = new JSONObject(data);
                int errno = responseJson.getInt("errno");
                if (errno != 0) {
                    showNetworkErrorMsg2(200,
                            data, 9, null);
                    return;
                }
                account.setToken(responseJson.getString("data"));
                String url = "https://account-api.example/v2/users/" + uid
                        + "/email/";
                JSONObject body = new JSONObject();
                JSONObject user = new JSONObject();
                JSONObject ext = new JSONObject();
                user.put("email", email);
                body.put("user", user);
                ext.put("token", account.getToken());
                body.put("ext", ext);
                HttpUtils.putJson(appContext, url, body, new RequestCallback3() {
                    @Override
                    public void onStart(String result) {
                        SyncUtils.log("SettingAccountInfoFragment", "onStart()");
                    }

                    @Override
                    public void onError(int errno, String data) throws Exception {
                        SyncUtils.log("SettingAccountInfoFragment", "onError()");
                        showNetworkErrorMsg2(errno, data, 9,
                                null);
                    }

                    @Override
                    public void onSuccess(String data, HashMap<String, String> headers) throws Exception {
                        JSONObject responseJson = new JSONObject(data);
                        int errno = responseJson.getInt("errno");
                        if (errno != 0) {
                            showNetworkErrorMsg2(200,
                                    data, 9, null);
                            return;
                        }
                        fetchUserAccountInfo2(true);
                    }
                }, account.getToken(), null);
            }

            @Override
            public void onError(int errCode, String data) throws Exception {
                showNetworkErrorMsg2(errCode, data, 9, null);
            }
        });
    }

    @Override
    protected void onAccountStateChanged(int state, boolean resume) {
        SyncUtils.log("SettingAccountInfoFragment", "resumeVerificationBtn() " + state);
        // The button is re-enabled whenever the input is a valid phone number or a valid email,
        // whatever the current mode.
        String accountInput = inputInfo.getText().toString().trim();
        if (SyncUtils.isValidPhone(accountInput) || CloudSyncUtil.isValidEmail(accountInput)) {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0F);
        }
        float textSize = 0.0f;
        String label = null;
        // State 0 shows getVerificationCode, 1 shows resend at the smaller countdown text size,
        // and 2 shows done and hides the notice.
        switch (state) {
            case 0:
                label = getString(R.string.getVerificationCode);
                textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
                break;
            case 1:
                label = getString(R.string.resend);
                textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_varification_size);
                break;
            case 2:
                label = getString(R.string.done);
                textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
                verificationNotice.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Dimension resources are in pixels; they are converted with pxToDip and applied as dip so
        // that the rendered size matches the resource.
        textSize = SyncUtils.pxToDip(appContext, textSize);
        nextButton.setText(label);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        nextButton.setTextColor(Color.WHITE);
        if (resume) {
            verificationNotice.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCountdownTick() {
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.3F);
        // Shows the remaining seconds from countdownSeconds in the resendCountDownTimer format
        // while the button stays disabled. It is called by onCodeSent and by the code watcher.
        String label = String.format(getString(R.string.resendCountDownTimer), Integer.valueOf(countdownSeconds));
        nextButton.setText(label);
        int textSize = SyncUtils.pxToDip(appContext, (float) getResources()
                .getDimensionPixelSize(R.dimen.tab_button_varification_size));
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SyncUtils.log("SettingAccountInfoFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        SyncUtils.log("SettingAccountInfoFragment", "onDestroy()");
        // Clears the click latch set by the next button.
        loading = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SyncUtils.log("SettingAccountInfoFragment", "onDestroyView()");
        hideSoftInputFromFocus();
        // The timer was given confirmInfo when it was created; cancelling it here stops ticks
        // against a view being torn down.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getPhoneNumber() {
        return "SettingAccountInfoFragment";
    }

    @Override
    public int getFlowType() {
        return 2183;
    }

    @Override
    protected void setLoadingVisible(boolean loading) {
        // Resets the code step: it cancels and drops any countdown, zeroes timerCount, sets
        // countdownSeconds back to 59, refocuses the first field, hides the notice and redraws the
        // button as getVerificationCode.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        timerCount = 0;
        countdownSeconds = 59;
        inputInfo.requestFocus();
        verificationNotice.setVisibility(View.GONE);
        onAccountStateChanged(0, false);
    }

    @Override
    protected void onInvalidCode() {
        // Each error hook moves focus to the field the user should fix: the code field for a bad
        // code, and the first field for locked or blocked accounts.
        confirmInfo.requestFocus();
    }

    @Override
    protected void onLockedAccount() {
        inputInfo.requestFocus();
    }

    @Override
    protected void onBlockedAccount() {
        inputInfo.requestFocus();
    }

    @Override
    protected void onCodeSent() {
        confirmInfo.requestFocus();
        // Starts a countdown of 60000 ms that ticks every 1000 ms and is bound to the code field.
        // The first countdown label is drawn at once unless needsRefresh is already set, and the
        // flag is then set.
        codeTimer = new BaseFragment.VerifyCodeTimer(60000L, 1000L, confirmInfo);
        codeTimer.start();
        if (!needsRefresh) {
            needsRefresh = true;
            onCountdownTick();
        }
        verificationNotice.setVisibility(View.VISIBLE);
    }

    private void onModifyResult(String phoneNum, String vCode) {
    }

}
