/*
 * Runs a phone-number registration screen. The user picks a country, enters a number, asks for an
 * SMS code, types the code and confirms. One button carries the whole flow, and its current label
 * decides what a click does: "get code" or "resend" requests a code, while "next step" verifies
 * the typed code. The overridden hooks (onCodeSent, onCountdownTick, onAccountStateChanged,
 * setLoadingVisible) swap that label and its enabled state, and they share the needsRefresh,
 * timerCount, codeTimer and countdownSeconds fields with the two text watchers. After the code
 * checks out, or after an extra register step when the server answers 1075, onRegisterSuccess
 * reads the tickets response, fills the shared account and loads the account info.
 */
package com.draberen.common.accounts;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.common.accounts.choosecountry.ChooseCountryActivity;
import com.draberen.common.accounts.choosecountry.CountryItem;
import com.draberen.common.sync.R;
import com.draberen.common.sync.widget.TipsView;
import com.draberen.libcommon.LogHelper;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.ApiResponse2;
import unnamed.CancelRequestResult;
import unnamed.HttpRequestHelper;
import unnamed.LoginListener;
import unnamed.RequestCallback3;
import unnamed.SmsCodeManager;
import unnamed.SmsCodeParams;
import unnamed.SmsCodeTask;
import unnamed.SyncUtils;
import unnamed.ToastUtils;

/**
 * Implements OnClickListener so the cancel button, the country row and the verification button
 * share one onClick, which tells them apart by view id.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RegisterFragment";

    private TextView titleText;
    private Button cancelButton;

    // phone number layout
    private RelativeLayout countryLayout;

    private TextView countryTitle;
    private TextView stateCodeText;
    private TextView countryText;

    private ImageView phoneErrorIcon;
    private Button verificationButton;
    private TipsView verificationTips;
    private EditText phoneInput;
    private EditText verificationCodeInput;
    private TextView licenseText;
    private CheckBox licenseCheckBox;

    /**
     * Set from getFullPhoneNumber on each verification-button click, then passed through
     * removeChinaPrefix. For China it holds the bare number; for other countries it holds the
     * code, a blank and the number.
     */
    private String accountName; // phone number with stateCode
    /**
     * Only the code watcher sets this, when the typed code reaches six characters. A later,
     * shorter edit leaves the stored value as it was.
     */
    private String verificationCode;

    /**
     * Starts as null. The first ensureCountry call fills it with a default +86 entry, and later
     * calls only replace it with a non-null pick, so it is set from onCreateView onward.
     */
    private CountryItem selectedCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SyncUtils.logDebug(TAG, "onCreateView()");
        rootView = inflater.inflate(R.layout.common_accounts_register, container, false);

        // create titlebar
        View titleBarView = rootView.findViewById(R.id.register_title_bar);
        titleText = (TextView) titleBarView.findViewById(R.id.title);
        titleText.setText(getString(R.string.registerText));
        cancelButton = (Button) titleBarView.findViewById(R.id.cancel);
        // TextUtils.equals is null-safe, so any origin tag other than login_sync, including null,
        // shows the cancel button.
        if (TextUtils.equals(accountActivity.getOriginAppTag(), "login_sync")) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
        }
        cancelButton.setOnClickListener(this);

        countryTitle = (TextView) rootView.findViewById(R.id.title_country);
        countryText = (TextView) rootView.findViewById(R.id.txt_country);
        countryLayout = (RelativeLayout) rootView.findViewById(R.id.country_layout);
        countryLayout.setOnClickListener(this);
        stateCodeText = (TextView) rootView.findViewById(R.id.register_phone_state_code);
        // This must run before the first getFullPhoneNumber call below, because that method reads
        // selectedCountry.mStateCode.
        ensureCountry(null); // falls back to the default +86 country when none is selected
        phoneErrorIcon = (ImageView) rootView.findViewById(R.id.edit_phone_error);
        verificationTips = (TipsView) rootView.findViewById(R.id.verificationNotice);

        // phone number card
        phoneInput = (EditText) rootView.findViewById(R.id.editPhone);
        // Saved phone number
        String phone = SyncUtils.getSavedPhone(appContext);
        // Prefills the field with the saved number, limits the keyboard to digits and puts the
        // cursor at the end of the text.
        phoneInput.setText(phone);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setSelection(phoneInput.getText().toString().length());
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While needsRefresh is set, a countdown label is on the button, and phone edits
                // leave it alone so they do not overwrite it.
                if (RegisterFragment.this.needsRefresh) {
                    return;
                }
                String accountName = getFullPhoneNumber();
                phoneErrorIcon.setVisibility(View.GONE);
                // A valid number still goes through updateButtonState, which also requires the
                // license box to be checked. An invalid number disables the button at once.
                if (SyncUtils.isValidPhone(accountName)) {
                    phoneErrorIcon.setVisibility(View.GONE);
                    updateButtonState();
                } else {
                    verificationButton.setEnabled(false);
                    verificationButton.setAlpha(0.3f);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus forces the country code label back on, even if clearEmptyPhoneCode
                // has blanked it.
                if (hasFocus) {
                    updatePhoneCode(true);
                }

                String filledAccountName = phoneInput.getText().toString();
                String fullAccountName = getFullPhoneNumber();

                // The error icon appears only when focus leaves a field that holds an invalid
                // number. An empty field is never flagged here.
                if (!hasFocus && !TextUtils.isEmpty(filledAccountName)) {
                    if (!SyncUtils.isValidPhone(fullAccountName)) {
                        phoneErrorIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        verificationButton = (Button) rootView.findViewById(R.id.verificationBtn);
        verificationButton.setOnClickListener(this);
        // The check runs on the full number, which includes the code. With the default country and
        // an empty field the result is "+86", so this branch is not taken.
        if (TextUtils.isEmpty(getFullPhoneNumber())) {
            verificationButton.setEnabled(false);
            verificationButton.setAlpha(0.3f);
        }

        verificationCodeInput = (EditText) rootView.findViewById(R.id.editVerificationCode);
        verificationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = verificationCodeInput.getText().toString().trim();
                // The two branches differ only in how they handle a code shorter than six
                // characters. With timerCount above zero, the countdown label is restored, or
                // "resend" is shown once codeTimer is gone. With timerCount at zero, the label
                // goes back to "get code".
                if (timerCount > 0) {
                    // Six or more trimmed characters switch the button to "next step" (type 2 also
                    // hides the tips) and store the code. For example, "123456" is stored as
                    // typed. Clearing needsRefresh lets phone edits update the button again.
                    if (code.length() >= 6) {
                        onAccountStateChanged(2, false);
                        verificationCode = code;
                        needsRefresh = false;
                    } else {
                        if (codeTimer != null) {
                            // needsRefresh is set before onCountdownTick so the phone watcher
                            // cannot overwrite the countdown label that was just restored.
                            needsRefresh = true;
                            verificationTips.setVisibility(View.VISIBLE);
                            onCountdownTick();
                        } else {
                            verificationButton.setText(getString(R.string.resend));
                        }
                    }
                } else {
                    if (code.length() >= 6) {
                        onAccountStateChanged(2, false);
                        verificationCode = code;
                    } else {
                        verificationButton.setText(getString(R.string.getVerificationCode));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        licenseCheckBox = (CheckBox) rootView.findViewById(R.id.license_isChecked);
        licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateButtonState();
            }
        });
        //processing privacy content

        String agreement = getString(R.string.user_agreement);
        String privacy = getString(R.string.privacy_policy);
        String privacyContent = getString(R.string.has_read_primission, agreement, privacy);
        SpannableString privacyContentSpanStr = new SpannableString(privacyContent);

        // Both spans find their term with lastIndexOf in the formatted text, so each term must
        // appear in the has_read_primission string. Each span covers exactly the length of its
        // term.
        int agreementIndex = privacyContent.lastIndexOf(agreement);
        int agreementEndIndex = agreementIndex + agreement.length();
        // The URLSpan subclass overrides onClick, so a tap hides the keyboard and starts a view
        // intent. The span's own URL string is never opened.
        privacyContentSpanStr.setSpan(new URLSpan("user_agreement") {
            @Override
            public void onClick(View widget) {
                hideSoftInputFromFocus();
                //for user agreement
                Uri uri = Uri.parse("https://legal.example/notes/user_agreement.html");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK makes the view intent start in a task of its own.
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchBrowser);
            }
        }, agreementIndex, agreementEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyIndex = privacyContent.lastIndexOf(privacy);
        int privacyEndIndex = privacyIndex + privacy.length();

        privacyContentSpanStr.setSpan(new URLSpan("privacy_policy") {
            @Override
            public void onClick(View widget) {
                hideSoftInputFromFocus();
                //for privacy
                Uri uri = Uri.parse("https://legal.example/notes/privacy_policy.html");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchBrowser);
            }
        }, privacyIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        licenseText = (TextView) rootView.findViewById(R.id.license);
        licenseText.setClickable(false);
        licenseText.setText(privacyContentSpanStr);
        // Without LinkMovementMethod the spans would be drawn, but taps would never reach their
        // onClick.
        licenseText.setMovementMethod(LinkMovementMethod.getInstance());
        initCountry();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SyncUtils.logDebug(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        SyncUtils.logDebug(TAG, "onResume()");
        super.onResume();
        // The keyboard is hidden 300 ms after resume rather than at once, so the call acts on
        // whichever view holds focus at that moment.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideSoftInput(accountActivity.getCurrentFocus());
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.verificationBtn) {
            // With no network, a toast is shown and neither the code request nor the verification
            // runs.
            if(!HttpRequestHelper.isWifiAvailable(getActivity())){
                LogHelper.log("timeoutTracker: registerFragment verificationBtn clicked but no network");
                Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
                return;
            }

            // Recomputed on every click so a changed country or number takes effect. For example,
            // +86 with 13800000000 gives "+8613800000000", which removeChinaPrefix cuts to
            // "13800000000". +1 with 5551234 gives "+1 5551234" and stays as it is.
            accountName = getFullPhoneNumber();
            removeChinaPrefix();
            String btnText = verificationButton.getText().toString();
            // The button label, not a separate state field, picks the action.
            // onAccountStateChanged and onCountdownTick set these labels, and a countdown label
            // matches neither branch.
            if (getString(R.string.nextStep).equals(btnText)) {
                hideSoftInputFromFocus();
                checkVerificationCode(verificationCode);
            } else if (getString(R.string.getVerificationCode).equals(btnText) | getString(R.string.resend).equals(btnText)) {
                if (!TextUtils.isEmpty(accountName)) {

                    // Here the stripped number is validated, while the watchers validate the full
                    // number with its code.
                    if (SyncUtils.isValidPhone(accountName)) {
                        requestVerificationCode(new Object[]{accountName});
                        // The button is disabled right after the request. onPrepareError or
                        // onAccountStateChanged turns it back on.
                        verificationButton.setEnabled(false);
                        verificationButton.setAlpha(0.3f);
                    }
                }
            }
        } else if (i == R.id.cancel) {
            hideSoftInputFromFocus();
            accountActivity.back(null);
        } else if (i == R.id.country_layout) {
            Intent it = new Intent();
            it.setClass(accountActivity, ChooseCountryActivity.class);
            // onActivityResult matches request code 1 to handle the picked country.
            launchActivity(accountActivity, it, 1);
        }
    }

    private void checkVerificationCode(String verificaitonCode) {

        //check network connection
        if(!HttpRequestHelper.isWifiAvailable(getActivity())){
            LogHelper.log("timeoutTracker: checkVerificationCode verificationBtn clicked but no network");
            Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            return;
        }

        // Message 7, carrying a string id, starts the progress UI on the inherited handler. Every
        // failure path below sends message 8 to end it, while the success path goes on to
        // onRegisterSuccess without sending it.
        handler.sendMessage(handler.obtainMessage(7,
                Integer.valueOf(R.string.loading_login)));

        SmsCodeManager.getInstance().verifySmsCode(accountName, verificaitonCode, null, new SmsCodeTask(){
            @Override
            public void handleSuccess(ApiResponse2<SmsCodeParams> result) {
                SyncUtils.logDebug(TAG, "onEnd() checking verification is over...");
                if (!result.success) {
                    // end the progress ui
                    handler.sendEmptyMessage(8);
                    // An empty server message falls back to showNetworkErrorMsg2 with code 200 and
                    // type 1. A non-empty message is shown as a toast as it is.
                    if (TextUtils.isEmpty(result.message)) {
                        showNetworkErrorMsg2(200, result.message, 1, null);
                    } else {
                        ToastUtils.showToast(getActivity(), result.message);
                    }
                    return;
                }
                onRegisterSuccess();
            }

            @Override
            public void onSuccess(ApiResponse2<SmsCodeParams> result) {
                // Successful results are funneled into handleSuccess, so both paths share the same
                // success and failure handling.
                handleSuccess(result);
            }

            @Override
            public void onApiError(ApiResponse2<SmsCodeParams> result, int resultCode) {
                SyncUtils.logDebug(TAG, "onError()");
                // end the progress ui
                handler.sendEmptyMessage(8);
                // Result code 1075 leads to requestRegister, which receives the ticket from
                // parsedData. No error message is shown in that case.
                boolean noAccount = resultCode == 1075;
                if (noAccount) {
                    String thirdParty = result.parsedData.ticket;
                    requestRegister(thirdParty);
                    return;
                }

                if (!result.success) {
                    if (TextUtils.isEmpty(result.message)) {
                        showNetworkErrorMsg2(200, result.message, 1, null);
                    } else {
                        ToastUtils.showToast(getActivity(), result.message);
                    }
                }
            }
        });
    }

    private void requestRegister(String thirdPartyToken) {

        // showCancelDialog runs the register step with the ticket. On success, onSuccess goes
        // through onLoginSuccess to onRegisterSuccess. On error, code -1005 uses the network error
        // display and any other code toasts the message.
        showCancelDialog(thirdPartyToken, new LoginListener() {

            @Override
            public void onSuccess(CancelRequestResult result) {
                onLoginSuccess(result);
            }

            public void onLoginSuccess(CancelRequestResult entity) {
                onRegisterSuccess();
            }

            @Override
            public void onError(CancelRequestResult result, int resultCode) {
                if (resultCode == -1005) {
                    showNetworkErrorMsg2(200, result.message, 1, null);
                } else {
                    ToastUtils.showToast(getActivity(), result.message);
                }
            }
        });
    }

    private void onRegisterSuccess() {
        fetchTvTickets(new RequestCallback3(){

            @Override
            public void onStart(String url) {
            }

            @Override
            public void onSuccess(String url, HashMap<String, String> tvTickets) throws Exception {
                // Whatever its name, the first string argument is parsed as the JSON response, so
                // a malformed body throws JSONException out of this method.
                JSONObject jsonObject = new JSONObject(url);
                int resultCode = jsonObject.getInt("code");
                // A non-zero "code" passes the raw response text to showNetworkErrorMsg2 with type
                // 6 and stops there.
                if (resultCode != 0) {
                    showNetworkErrorMsg2(200, url, 6, null);
                    return;
                }

                SyncUtils.logDebug(TAG, "onEnd() result =" + jsonObject);

                jsonObject.put("app_account_name", accountName);
                // The number is saved as accountName holds it, for example without +86 for China.
                // onCreateView prefills the phone field from this saved value next time.
                if (SyncUtils.isValidPhone(accountName)) {
                    SyncUtils.savePhone(appContext, accountName);
                }

                // data.user.uid is required and throws if it is absent. ticket and avatar_url
                // become null when they are missing or JSON null, because isNull covers both
                // cases.
                JSONObject data = jsonObject.getJSONObject("data");
                account.setUid(data.getJSONObject("user").getString("uid"));
                account.setToken(data.isNull("ticket") ? null : data.getString("ticket"));
                account.setAvatarUrl(data.isNull("avatar_url") ? null : data.getString("avatar_url"));
                fetchUserAccountInfo2(true);
            }

            @Override
            public void onError(int resultCode, String errorMessage) throws Exception {
                showNetworkErrorMsg2(resultCode, errorMessage, 6, null);
            }
        });
    }

    @Override
    protected void onPrepareError() {

        // Re-enables the button whatever the phone number or the license box holds.
        verificationButton.setAlpha(1.0f);
        verificationButton.setEnabled(true);
    }

    @Override
    protected void onAccountStateChanged(int type, boolean hideTips) {
        SyncUtils.logDebug(TAG, "resumeVerificationBtn() " + type);

        // Enables the button only for a valid full number. An invalid number leaves the current
        // enabled state as it is, and the license box is not checked here.
        boolean enabled = SyncUtils.isValidPhone(getFullPhoneNumber());
        if (enabled) {
            verificationButton.setAlpha(1.0f);
            verificationButton.setEnabled(true);
        }

        String btnText = null;
        float textSize = 0.0f;

        // Type 0 shows "get code", type 1 shows "resend" in the smaller verification size, and
        // type 2 shows "next step" and hides the tips. Any other type leaves btnText null, which
        // empties the label.
        switch (type) {
            case 0:
                btnText = getString(R.string.getVerificationCode);
                textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
                break;

            case 1:
                btnText = getString(R.string.resend);
                textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_varification_size);
                break;

            case 2:
                btnText = getString(R.string.nextStep);
                textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_text_size);
                verificationTips.setVisibility(View.GONE);
                break;

            default:break;
        }

        float fontSize = SyncUtils.getScaledFontSize(appContext, textSize);
        verificationButton.setText(btnText);
        verificationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        verificationButton.setTextColor(Color.WHITE);

        if (hideTips) {
            verificationTips.setVisibility(View.GONE);
        }
    }

    @Override
    @Deprecated
    protected void onBlockedAccount() {

    }

    @Override
    protected void onCountdownTick() {
        verificationButton.setAlpha(0.3f);
        verificationButton.setEnabled(false);
        // countdownSeconds is read as it is at this moment, so the label only changes when this
        // method runs again after the count moves.
        String btnText = String.format(getString(R.string.resendCountDownTimer), countdownSeconds);
        verificationButton.setText(btnText);

        float textSize = getResources().getDimensionPixelSize(R.dimen.tab_button_varification_size);
        float fontSize = SyncUtils.getScaledFontSize(appContext, textSize);
        verificationButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }

    @Override
    public void onDestroy() {
        SyncUtils.logDebug(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SyncUtils.logDebug(TAG, "onDestroyView()");
        super.onDestroyView();
        // Stops the countdown along with the views, so the timer does not keep running against
        // destroyed widgets.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        SyncUtils.logDebug(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public String getPhoneNumber() {
        return TAG;
    }

    @Override
    protected void setLoadingVisible(boolean canVisible) {
        // Resets the whole code flow: it stops and drops the timer, sets timerCount to 0 and
        // countdownSeconds back to 59, then returns the button to "get code" (type 0). canVisible
        // only adds the phone error icon.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        timerCount = 0;
        countdownSeconds = 59;
        phoneInput.requestFocus();
        if (canVisible) {
            phoneErrorIcon.setVisibility(View.VISIBLE);
        }
        verificationTips.setVisibility(View.GONE);
        onAccountStateChanged(0, false);
    }

    @Override
    protected void onCodeSent() {
        verificationCodeInput.requestFocus();
        // The timer runs for 60 seconds with one-second ticks and is handed the code input field.
        codeTimer = new VerifyCodeTimer(60000L, 1000L, verificationCodeInput);
        codeTimer.start();
        // needsRefresh makes this first countdown label drawn only once. While it stays set, the
        // phone watcher leaves the button alone.
        if (!needsRefresh) {
            needsRefresh = true;
            onCountdownTick();
        }
        verificationTips.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onInvalidCode() {
        verificationCodeInput.requestFocus();
    }

    @Override
    public int getFlowType() {
        return 2180;
    }

    /**
     * Entering slides in from the bottom and leaving fades out. Popping back fades in and slides
     * out to the bottom.
     */
    @Override
    public int getEnterAnim() {
        return R.anim.in_from_bottom;
    }

    @Override
    public int getExitAnim() {
        return R.anim.fade_out;
    }

    @Override
    public int getPopEnterAnim() {
        return R.anim.fade_out;
    }

    @Override
    public int getPopExitAnim() {
        return R.anim.out_to_bottom;
    }

    /**
     * ensureCountry must run first so the name and the code label read the new pick.
     * updatePhoneCode(false) only refreshes a label that already shows a code.
     */
    private void applyCountry(CountryItem country) {
        ensureCountry(country);
        updateCountryText();
        updatePhoneCode(false);
    }

    /**
     * The first call installs the +86 default and ignores its argument. Later calls replace the
     * selection only with a non-null country, so null keeps the current one.
     */
    private void ensureCountry(CountryItem country) {
        if (selectedCountry == null) {
            selectedCountry = new CountryItem();
            selectedCountry.mCountryName =getString(R.string.countryName);
            selectedCountry.mHeaderLetter = "Z";
            selectedCountry.mStateCode = "+86";
            return;
        }

        if (country != null) {
            selectedCountry = country;
        }
    }

    private void updateCountryText() {
        countryText.setText(selectedCountry.mCountryName);
    }

    private void updatePhoneCode(boolean force) {
        // With force false, an empty label stays empty. For example, "+86" is written as "+86 ",
        // with a trailing blank, only when the label already shows text or focus forces it.
        if (force || !TextUtils.isEmpty(stateCodeText.getText())) {
            stateCodeText.setText(selectedCountry.mStateCode + " ");
        }
    }

    private String getFullPhoneNumber() {
        // codes other than +86 are separated from the number by a blank
        String stateCode = selectedCountry.mStateCode;
        // For example, "+86" with "138" gives "+86138", while "+44" with "7700" gives "+44 7700".
        if (!stateCode.startsWith("+86")) {
            stateCode = stateCode + " ";
        }
        return stateCode + phoneInput.getText().toString();
    }

    private void removeChinaPrefix() {
        // remove "+86" from the phone number
        if (!TextUtils.isEmpty(accountName)) {
            // Only accountName changes; the phone field and selectedCountry keep their values.
            // substring(3) drops the three characters of "+86", so "+8613800000000" becomes
            // "13800000000".
            if (accountName.startsWith("+86")) {
                accountName = accountName.substring(3, accountName.length());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the launch in onClick for the country picker. A picker closed
        // without a result returns no data and is ignored.
        if (requestCode == 1 && data != null) {
            CountryItem country = (CountryItem) data.getExtras().getSerializable("country");
            clearInputFocus(false);
            applyCountry((CountryItem) data.getExtras().getSerializable("country"));
            // Checks the button, the error icon and the code label again after a country change,
            // because a new code can make the same digits valid or invalid.
            onCountryChanged();
        }
    }

    private void initCountry() {
        // After the first call in onCreateView this changes nothing, and it only makes sure a
        // selection exists before its name is read.
        ensureCountry(null);
        countryText.setText(selectedCountry.mCountryName);
    }

    private void onCountryChanged() {
        updateButtonState();
        updatePhoneErrorState();
        clearEmptyPhoneCode();
    }

    private void updateButtonState() {
        String fullPhoneNumber = getFullPhoneNumber();
        // Enables the button only when all three conditions hold: the full number is non-empty, it
        // passes isValidPhone, and the license box is checked. For example, a valid number with
        // the box unchecked stays disabled at 0.3 alpha.
        if (TextUtils.isEmpty(fullPhoneNumber) || !SyncUtils.isValidPhone(fullPhoneNumber) || !licenseCheckBox.isChecked()) {
            verificationButton.setAlpha(0.3f);
            verificationButton.setEnabled(false);
        } else {
            verificationButton.setAlpha(1.0f);
            verificationButton.setEnabled(true);
        }
    }

    private void updatePhoneErrorState() {
        // The icon is hidden first so it reflects only the current state. An empty field never
        // shows it.
        phoneErrorIcon.setVisibility(View.GONE);

        String filledPhoneNumber = phoneInput.getText().toString();
        String fullPhoneNumber = getFullPhoneNumber();
        if (!TextUtils.isEmpty(filledPhoneNumber) && !SyncUtils.isValidPhone(fullPhoneNumber)) {
            phoneErrorIcon.setVisibility(View.VISIBLE);
        }
    }

    private void clearEmptyPhoneCode() {
        // Blanks the code label only when the field is empty and unfocused, for example after
        // picking a country before typing a number. updatePhoneCode(true) brings the label back on
        // focus.
        if (TextUtils.isEmpty(phoneInput.getText().toString()) && !phoneInput.isFocused()) {
            stateCodeText.setText("");
        }
    }

    private void clearInputFocus(boolean needsChange) {
        // Focus is cleared from both inputs only when needsChange is true. With false, focus stays
        // where it was.
        if (needsChange) {
            phoneInput.clearFocus();
            verificationCodeInput.clearFocus();
        }
    }
}
