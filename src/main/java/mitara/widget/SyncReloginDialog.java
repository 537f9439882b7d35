/*
 * Runs a re-login prompt for one account, named by a phone number or an email address. The user
 * enters a password and, if the server asks for it, an image captcha. Pressing login posts
 * MSG_RELOGIN to mHandler, which calls sendAccountInfoToServer. That POST returns a uid and
 * ticket, then fetchUserAccountInfo chains two GETs and, if both succeed, hands mAccount to the
 * AccountInfoCallback and dismisses. Failures at any stage go back through mHandler as toasts, the
 * loading spinner, the disconnect dialog or the captcha section, so mHandler is the single place
 * where network outcomes reach the views.
 */
package mitara.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.internal.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.draberen.common.sync.widget.PasswordEditText;

import unnamed.UserInfo2;
import unnamed.HttpRequestClient;
import unnamed.HttpCallback;
import unnamed.VerificationIconHelper;
import unnamed.CloudSyncUtil;

public class SyncReloginDialog extends AlertDialog{
	
	/**
	 * Used for strings, layout inflation, toasts, the helper dialogs and the keyboard helpers.
	 */
	private Context mContext;
	private final static String TAG = "SyncReloginDialog";
	private ProgressDialog mLoadingDialog;
	private AlertDialog mNetworkDisconnectDialog;
	private EditText mLoginPassword;
	/**
	 * Set only by refreshLoginValidStatus, and only when the inputs pass, so it holds the captcha
	 * text from the last valid state; sent as "captcha" when non-empty.
	 */
	private String mVerificationCodeValue;
	private ImageView mVerificationCodeIcon;
	private ImageButton mRefreshIcon;
	private EditText mVerificationCode;
	private View mVerification;
	private Button mPositiveBtn;
	/**
	 * Built in the constructor from the login name; later gains the captcha token, uid and
	 * signature (ticket), and is the object passed to addAccountInfo.
	 */
	private UserInfo2 mAccount;
	/**
	 * Becomes true the first time the captcha section is made visible; errno 1501 uses it to pick
	 * between the captcha prompt and the password error.
	 */
	private boolean mIsVerificationShown = false;
	private AccountInfoCallback mCallBack;
	
	/**
	 * Message codes for mHandler. Each network stage posts one of these rather than touching views
	 * directly.
	 */
	private static final int MSG_DIALOG_DIMISS = 0x002;
	private static final int MSG_DIALOG_FOR_NETWORK_DISCONNECTED = 0x005;
	private static final int MSG_SHOW_TOAST = 0x003;
	private static final int MSG_SERVER_NETWORK_ERROR_INFO = 0x007;
	private static final int MSG_RELOGIN = 0x004;
	private static final int MSG_SHOW_VERIFICATION_CODE = 0x006;
	private static final int MSG_DIALOG_SHOW = 0x001;
	/**
	 * Passed as the requestCode argument to showNetworkErrorMsg from the login request's error
	 * paths.
	 */
	private static final int BUSINESS_ERROR_FOR_CHECK_LOGIN = 6;
	/**
	 * Delay in milliseconds for both the error message and the spinner dismissal in
	 * showNetworkErrorMsg, so the spinner stays up briefly before the error appears.
	 */
	private static final int DELAY_MILLISECOND = 800;
	/**
	 * arg1 values that isHttpError writes into an error message; NETWORK_DISCONNECTED makes the
	 * handler drop the toast, because the disconnect dialog is shown instead.
	 */
	private static final int NETWORK_DISCONNECTED = 5;
	private static final int NETWORK_TIME_OUT = 6;
	
	/**
	 * A Handler built without an explicit Looper runs on the thread that constructs the dialog, so
	 * every branch below runs there, whichever thread posted the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			   case MSG_DIALOG_SHOW:
				   // obj carries a boxed string resource id, e.g. R.string.loading_login from
				   // sendAccountInfoToServer.
				   showLoadingDialog(mContext.getString((Integer) msg.obj));
		    	   break;
			   case MSG_DIALOG_DIMISS:
				    hideLoadingDialog();
				   break;
			   case MSG_SHOW_TOAST:
			    	// obj may be null, because getErrorNoticeStr returns null for unmapped codes;
			    	// then nothing is shown.
			    	if((String)msg.obj != null)
			    		showToast((String) msg.obj, Toast.LENGTH_SHORT);
			    	break;
			   case MSG_DIALOG_FOR_NETWORK_DISCONNECTED:
				   hideLoadingDialog();
			    	showNetworkDisconnectDialog();
			    	break;
			   case MSG_SERVER_NETWORK_ERROR_INFO:
			    	// For a disconnected network, isHttpError also posts
			    	// MSG_DIALOG_FOR_NETWORK_DISCONNECTED, so a toast here would duplicate that
			    	// dialog.
			    	if(msg.arg1 == NETWORK_DISCONNECTED){
			    		break;
			    	}
			    	if((String)msg.obj != null)
			    		showToast((String)msg.obj, Toast.LENGTH_SHORT);
			    	break;
			   case MSG_RELOGIN:
				    // obj is the password string read by the positive button's click listener.
				    sendAccountInfoToServer((String) msg.obj);
					break;
			   case MSG_SHOW_VERIFICATION_CODE:
				   showVerificationCode();
				   break;
			}
		}
	};
	
	/**
	 * addAccountInfo receives mAccount after the whole login chain succeeds; logOutAccount
	 * receives the literal "LogOutAccount" when the user cancels.
	 */
	public interface AccountInfoCallback {
		public void addAccountInfo(UserInfo2 addAccount);
		public void logOutAccount(String logOut);
	}
	
	/**
	 * The login name is tested as a phone number and as an email independently. If it matches
	 * neither, the notice text and the request JSON carry no account identifier.
	 */
	public SyncReloginDialog(Context context, String _loginAccount) {
		super(context);
		mContext = context;
		mAccount = new UserInfo2();
		if(validMobileNumber(_loginAccount)) {
			mAccount.setCellphone(_loginAccount);
		}
		if(CloudSyncUtil.isValidEmail(_loginAccount)) {
			mAccount.setEmail(_loginAccount);
		}
		Log.d(TAG, "SyncReloginDialog" + "  accountName " + _loginAccount);
	}
	
	/**
	 * Must run before super.onCreate (see onCreate) so the view and both buttons are registered
	 * before the AlertDialog builds its layout.
	 */
	private void initView() {
		 final View inputLayout = LayoutInflater.from(mContext).inflate(R.layout.sync_relogin_input_dialog, null);
	     setTitle(R.string.passwd_reset_title);
	     setView(inputLayout);
	     setCancelable(false);
	     // The positive button is given an empty Message instead of a listener; onCreate replaces
	     // the button's click listener, so pressing login does not fall into AlertDialog's default
	     // click-then-dismiss handling and the dialog stays open while the request runs.
	     final Message message = new Message();
	     setButton(AlertDialog.BUTTON_POSITIVE, mContext.getText(R.string.loginBtn), message);
	     // A negative click hides the keyboard and asks the callback to log the account out;
	     // AlertDialog then dismisses the dialog by its standard button handling.
	     setButton(AlertDialog.BUTTON_NEGATIVE, mContext.getText(R.string.relogin_cancel), 
	    		 new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CloudSyncUtil.hideKeyboard(mContext, mLoginPassword);
				mCallBack.logOutAccount("LogOutAccount");
				Log.d(TAG, "log out account");
			}
		});
	    // Resizes the window when the keyboard opens so the password and captcha fields stay
	    // reachable.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    mVerification = inputLayout.findViewById(R.id.account_verification_code);
		mVerificationCode = (EditText) inputLayout.findViewById(R.id.verification_code);
		// Each captcha keystroke re-evaluates whether login may be pressed.
		mVerificationCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refreshLoginValidStatus();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		mVerificationCodeIcon = (ImageView) inputLayout.findViewById(R.id.verification_code_icon);
		mRefreshIcon = (ImageButton) inputLayout.findViewById(R.id.refresh);
		// Tapping the captcha image fetches a new one off the UI thread using the current token,
		// then asks mHandler to display it.
		mVerificationCodeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
		            @Override
		            public void run() {
		                VerificationIconHelper.downloadVerificationIcon(mContext, mAccount.getToken());
		                if(null != mHandler){
		                	mHandler.sendEmptyMessage(MSG_SHOW_VERIFICATION_CODE);
		                }
		            }
		        }).start();
			}
		});
		// Same download-and-show path as tapping the image itself.
		mRefreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
		            @Override
		            public void run() {
		                VerificationIconHelper.downloadVerificationIcon(mContext, mAccount.getToken());
		                if(null != mHandler){
		                	mHandler.sendEmptyMessage(MSG_SHOW_VERIFICATION_CODE);
		                }
		            }
		        }).start();
			}
		});
		TextView loginNotice = (TextView) inputLayout.findViewById(R.id.relogin_notice_for_dialog);
		// The layout must inflate a PasswordEditText here, or this cast fails.
		mLoginPassword = (PasswordEditText) inputLayout.findViewById(R.id.input_pwd_edittext_for_dialog);
		((PasswordEditText) mLoginPassword).setEyePaddingRight(3);
		mLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		if (mAccount != null) {
			// The cellphone is preferred over the email; if both are empty, the notice keeps its
			// layout text.
			if(!TextUtils.isEmpty(mAccount.getCellphone())){
				loginNotice.setText(mContext.getString(R.string.passwd_reset_content, mAccount.getCellphone()));
			} else if(!TextUtils.isEmpty(mAccount.getEmail())){
				loginNotice.setText(mContext.getString(R.string.passwd_reset_content, mAccount.getEmail()));
			}
			mLoginPassword.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					refreshLoginValidStatus();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
		}
	}
	
	/**
	 * No-op when the spinner was never created or is already hidden.
	 */
	private void hideLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Sets arg1 first from connectivity (NETWORK_TIME_OUT when a network is available,
	 * NETWORK_DISCONNECTED otherwise) and overwrites it with RESULT_OK for any 2xx. For non-2xx it
	 * picks the text, schedules the message and returns true; for 2xx it returns false with
	 * message untouched apart from arg1.
	 */
	private boolean isHttpError(Handler handler, Message message,
			int httpStatus, String response, int requestCode) {
		message.arg1 = CloudSyncUtil.isNetworkAvailable(mContext, false) ? NETWORK_TIME_OUT : NETWORK_DISCONNECTED;
		// Integer division gives the status class: 200..299 map to 2; -1 maps to 0 and 9001 to 90,
		// so neither counts as success.
		int resultStatus = httpStatus / 100;
		if (resultStatus == 2) {
			message.arg1 = Activity.RESULT_OK;
		}
		if (resultStatus != 2) {
			switch (httpStatus) {
			case 9001:
				message.obj = mContext.getString(R.string.error_cert_not_yet);
				break;
			case 9002:
				message.obj = mContext
						.getString(R.string.error_cert_not_found);
				break;
			case -1:
				message.obj = mContext.getString(R.string.networkConnectError);
				break;
			// Example: 503 gives class 5, so serverGuard; 404 gives class 4, so
			// networkConnectError.
			default:
				if (resultStatus == 5) {
					message.obj = mContext.getString(R.string.serverGuard);
				} else {
					message.obj = mContext.getString(R.string.networkConnectError);
				}
			}
			// Sent even when disconnected; the MSG_SERVER_NETWORK_ERROR_INFO case then discards it
			// because arg1 is NETWORK_DISCONNECTED.
			handler.sendMessageDelayed(message,DELAY_MILLISECOND);
			if(message.arg1 == NETWORK_DISCONNECTED){
				mHandler.sendEmptyMessage(MSG_DIALOG_FOR_NETWORK_DISCONNECTED);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the error number from "errno", else "code", and stores data.captcha as the token. Any
	 * JSON failure is swallowed, keeping whatever errno was read so far (0 if none). The notice
	 * text for that errno goes into message.obj.
	 */
	private int parseBusinessErrorInfo(String response, Message message, Handler handler){
		JSONObject root = null;
		int errno = 0;
		try {
			root = new JSONObject(response);
			if (!root.isNull("errno")) {
				errno = root.getInt("errno");
			} else if (!root.isNull("code")) {
				errno = root.getInt("code");
			}
			// Read after errno, so a body without a data object still reports its errno; only the
			// token update is skipped.
			JSONObject data = root.getJSONObject("data");
			mAccount.setToken(data.getString("captcha"));
		} catch (Exception e) {}
		message.obj = getErrorNoticeStr(errno);
		return errno;
	}
	
	/**
	 * Disables login when the password is empty, fails CloudSyncUtil.isValidPassword, or the
	 * captcha section is visible with a blank (trimmed) code. Otherwise it enables login and
	 * records the code; with the section hidden that records "", so no captcha is sent.
	 */
	private void refreshLoginValidStatus() {
		String psw = mLoginPassword.getText().toString();
		String verifyCode = mVerificationCode.getText().toString().trim();
		boolean verificationEnabled = mVerification.getVisibility() == View.VISIBLE;
		if (TextUtils.isEmpty(psw) || !CloudSyncUtil.isValidPassword(psw)
				|| (verificationEnabled && TextUtils.isEmpty(verifyCode))) {
			mPositiveBtn.setEnabled(false);
		} else {
			mPositiveBtn.setEnabled(true);
			mVerificationCodeValue = verifyCode;
		}
	}
	
	/**
	 * Sends the login info to the server.
	 */
	private void sendAccountInfoToServer(String psw){
		// Shows the spinner through the handler; it stays up until a later MSG_DIALOG_DIMISS.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_SHOW, R.string.loading_login));
		 try {
             JSONObject json = new JSONObject();
             // Same preference as the notice text: cellphone first, then email.
             if (!TextUtils.isEmpty(mAccount.getCellphone())) {
            	 json.put("cellphone", mAccount.getCellphone());
             } else if (!TextUtils.isEmpty(mAccount.getEmail())) {
            	 json.put("email", mAccount.getEmail());
             }
             json.put("password", psw);
             json.put("durable", true);
             json.put("checkImei", 0);
             // Only a code stored by refreshLoginValidStatus is sent, i.e. one present when login
             // was last enabled.
             if (!TextUtils.isEmpty(mVerificationCodeValue)) {
                 json.put("captcha", mVerificationCodeValue);
             } 
             HttpRequestClient.postJson("https://api-account.cloudvendor.example/v2/tickets/", json,
                     new HttpCallback() {
                         @Override
                         public void onStart(String url) {
                             Log.d(TAG, "relogin onStart()");
                         }
                         @Override
                         public void onError(int n, String head) throws Exception {
                        	 Log.d(TAG, "relogin onError()");
                             showNetworkErrorMsg(n, head, BUSINESS_ERROR_FOR_CHECK_LOGIN);
                             showReloginSoftInput();
                         }
                         @Override
                         public void onEnd(String resultString, HashMap<String, String> respHead) throws Exception {
                        	 JSONObject root = new JSONObject(resultString);
                             if (root.getInt("errno") != 0) {
                            	 // Passing HTTP_OK makes isHttpError return false, so the body is
                            	 // handled as a business error (captcha, wrong password and so
                            	 // on).
                            	 showNetworkErrorMsg(HttpURLConnection.HTTP_OK, resultString, BUSINESS_ERROR_FOR_CHECK_LOGIN);
                                 showReloginSoftInput();
                                 return;
                             }
                             Log.d(TAG, "onEnd() result received");
                             JSONObject data = root.getJSONObject("data");
                             JSONObject userinfo = data.getJSONObject("user");
                             mAccount.setUid(userinfo.getString("uid"));
                             
                             String signature = null;
                             // A missing or null ticket leaves the signature null; it is still
                             // stored and later sent with both GETs.
                             if (!data.isNull("ticket")) {
                                 signature = data.getString("ticket");
                             }
                             mAccount.setSignature(signature);

                             // The spinner stays up; the next stage dismisses it on success or
                             // failure.
                             fetchUserAccountInfo();
                         }
                     }, null, null);
         } catch (Exception e) {
             // Reached when building the JSON or starting the request throws; the user sees the
             // generic network error and can retry.
             e.printStackTrace();
             Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
             message.obj = mContext.getString(R.string.networkConnectError);
             message.sendToTarget();
             mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
             showReloginSoftInput();
         }
	}
	
	/**
	 * Creates the spinner once and reuses it; hiding before show lets a new message replace one
	 * already on screen.
	 */
	private void showLoadingDialog(String message) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(new ContextThemeWrapper(
					mContext, R.style.BackgroundOnlyTheme));
			mLoadingDialog.setCancelable(false);
			mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		hideLoadingDialog();
		mLoadingDialog.setMessage(message);
		mLoadingDialog.show();
	}
	
	/**
	 * Built once and reused; its OK button only closes it.
	 */
	private void showNetworkDisconnectDialog() {
        if (mNetworkDisconnectDialog == null) {
            String message = mContext.getString(R.string.reconnectNetwork);
            mNetworkDisconnectDialog = new AlertDialog.Builder(new ContextThemeWrapper(
                    mContext, R.style.BackgroundOnlyTheme)).setTitle(R.string.networkDisconnected)
                    .setMessage(message).setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface v, int which) {
                                    mNetworkDisconnectDialog.dismiss();
                                }
                            }).create();
        }
        
        mNetworkDisconnectDialog.show();
    }
	
	/**
	 * Always schedules the spinner to close after 800 ms, then splits HTTP failures from business
	 * errors. Errno 1303, 1501 and 1502 fetch a fresh captcha on the calling thread and reveal the
	 * captcha section. Example: errno 1107 yields the passwordError text, shown as a toast 800 ms
	 * later.
	 */
	private void showNetworkErrorMsg(int httpStatus, String response, int requestCode) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_DIALOG_DIMISS);
			}
		}, DELAY_MILLISECOND);
		Message message = mHandler.obtainMessage(MSG_SERVER_NETWORK_ERROR_INFO);
		if(isHttpError(mHandler, message, httpStatus, response, requestCode)){
			return;
		}
		int errNo = parseBusinessErrorInfo(response, message, mHandler);
		// Errno 0 means no business error, so nothing is shown; getErrorNoticeStr(0) is null
		// anyway.
		if(errNo == 0){
			return;
		} else {
			switch (errNo) {
			case 1303:
				VerificationIconHelper.downloadVerificationIcon(mContext,mAccount.getToken());
				mHandler.sendEmptyMessage(MSG_SHOW_VERIFICATION_CODE);
				break;
			case 1501:
				// The first 1501 asks for the captcha, since the section was hidden; later ones
				// report a wrong password.
				message.obj = mContext.getString(mIsVerificationShown ? R.string.passwordError
                        : R.string.inputVerificationCode);
				VerificationIconHelper.downloadVerificationIcon(mContext,mAccount.getToken());
				mHandler.sendEmptyMessage(MSG_SHOW_VERIFICATION_CODE);
				break;
			case 1502:
				VerificationIconHelper.downloadVerificationIcon(mContext, mAccount.getToken());
				mHandler.sendEmptyMessage(MSG_SHOW_VERIFICATION_CODE);
				break;
			}
			
			// Codes without a mapping, e.g. 1001..1003 or unknown codes above 900, leave obj null
			// and show nothing.
			if (message.obj != null) {
				mHandler.sendMessageDelayed(message, DELAY_MILLISECOND);
			}
		}
	}
	
	/**
	 * Re-opens the keyboard only for whichever field still has focus, so the user can retype after
	 * a failure.
	 */
	private void showReloginSoftInput(){
		if(mVerificationCode != null && mVerificationCode.isFocused()){
			CloudSyncUtil.showKeyboard(mContext, mVerificationCode);
		}
		if(mLoginPassword != null && mLoginPassword.isFocused()){
			CloudSyncUtil.showKeyboard(mContext, mLoginPassword);
		}
	}
	
	/**
	 * Maps an error number to text, with -1 meaning none. Unlisted codes at or below 900
	 * (including negatives) become serverGuard; unlisted codes above 900 return null. For example,
	 * 404 gives serverGuard, 2000 gives null and 0 gives null.
	 */
	private String getErrorNoticeStr(int errno) {
		int errorNotice = -1;
		switch (errno) {
		case 0:
			break;
		case 9001:
			errorNotice = R.string.error_cert_not_yet;
			break;
		case 9002:
			errorNotice = R.string.error_cert_not_found;
			break;
		case 901:
		case 503999:
			errorNotice = R.string.serverGuard;
			break;
		case 400999:
		case 902:
			errorNotice = R.string.versionlow;
			break;
		case 1502:
			errorNotice = R.string.inputVerificationCode;
			break;
		case 1402:
		case 1302:case 1301:case 1303:
			errorNotice = R.string.erroVerificationCode;
			break;
		case 1304:
			errorNotice = R.string.verificationCodeMoreTimes;
			break;
		case 1602:
			errorNotice = R.string.ticket_not_yet;
			break;
		case 1106:
			errorNotice = R.string.no_account;
			break;
		case 1107:
			errorNotice = R.string.passwordError;
			break;
		case 1102:
			errorNotice = R.string.passwordFormatError;
			break;
		case 1001:
		case 1003:
		case 1002:
			break;
		default:
			if (errno <= 900) {
				errorNotice = R.string.serverGuard;
			}
			break;
		}
		return errorNotice == -1 ? null : mContext.getString(errorNotice);
	}
	
	private void showToast(String message, int duration) {
		Toast.makeText(mContext, message, duration).show();
	}
	
	/**
	 * Removes every "+86", then a leading "86", and accepts 11 digits starting with 1 whose second
	 * digit is 1..9. Example: "+8613912345678" becomes "13912345678" and matches; "8613912345678"
	 * has its first two characters cut, giving the same result.
	 */
	private boolean validMobileNumber(String phone_number){
		if (TextUtils.isEmpty(phone_number)) {
			return false;
		}
		Pattern pattern = Pattern.compile("^(1[1-9])\\d{9}$");
		String number = phone_number.replace("+86", "");
		if (number.startsWith("+86") || number.startsWith("86")) {
			int pos = number.indexOf("86") + 2;
			number = number.substring(pos);
		}
		Matcher m1 = pattern.matcher(number.trim());

		return m1.matches();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "  onCreate ");
		initView();
		super.onCreate(savedInstanceState);
		mPositiveBtn = this.getButton(AlertDialog.BUTTON_POSITIVE);
		mPositiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password is sent through the handler as MSG_RELOGIN rather than directly,
				// keeping all login steps on the handler's thread.
				CloudSyncUtil.hideKeyboard(mContext, mLoginPassword);
				String psw = mLoginPassword.getText().toString();
				Message msg = mHandler.obtainMessage(MSG_RELOGIN);
				msg.obj = psw;
				msg.sendToTarget();
			}
		});
		refreshLoginValidStatus();
	}
	
	 /**
	 * Fetches the account info for the current ticket.
	 */
	private void fetchUserAccountInfo() {
		Log.d(TAG, " fetchUserAccountInfo uid=" + mAccount.getUid());
		try {
			HttpRequestClient.get(
					"https://api-account.cloudvendor.example/v2/w/",
					new HttpCallback() {

						@Override
						public void onStart(String url) {
							Log.d(TAG, "fetchUserAccountInfo onStart()");
						}

						@Override
						public void onError(int n, String head)
								throws Exception {
							Log.d(TAG, "fetchUserAccountInfo onError()");
							int errno = 0;
							try {
								// The error text may carry a JSON errno or code; if it can't be
								// parsed errno stays 0 and getErrorNoticeStr(0) gives null, so no
								// toast appears.
								JSONObject errjson = new JSONObject(head);
								if (!errjson.isNull("errno")) {
									errno = errjson.getInt("errno");
								} else if (!errjson.isNull("code")) {
									errno = errjson.getInt("code");
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							String errorNotice = getErrorNoticeStr(errno);
							Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
							message.obj = errorNotice;
							message.sendToTarget();
							mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
							showReloginSoftInput();
						}

						@Override
						public void onEnd(String resultString, HashMap<String, String> resp)
								throws Exception {
							JSONObject root = new JSONObject(resultString);
							int errno = root.getInt("errno");
							if(errno != 0){
								String errorNotice = getErrorNoticeStr(errno);
								Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
								message.obj = errorNotice;
								message.sendToTarget();
								mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
								showReloginSoftInput();
								return;
							}
							Log.d(TAG, "fetchUserAccountInfo onEnd() result =" + resultString);
							JSONObject data = root.getJSONObject("data");
							// Only the uid of this parsed account is copied into mAccount; its
							// other fields go unused here.
							UserInfo2 account = UserInfo2.fromJson(data);
							if (account == null) {
								throw new Exception("from server info error");
							}
							if (!TextUtils.isEmpty(account.getUid())){
								mAccount.setUid(account.getUid());
							}
							// The path embeds mAccount's uid, so it must follow the uid update
							// just above.
							HttpRequestClient.get(
									"https://api-sync-cloud.cloudvendor.example/v2/"
											+ mAccount.getUid() + "/u/"
											+ "first-login/", new HttpCallback() {
										@Override
										public void onStart(String url) {
											Log.d(TAG,
													"fetchUserAccountInfo first-login  onStart()");
										}

										@Override
										public void onError(int n, String head)
												throws Exception {
											Log.d(TAG, "fetchUserAccountInfo first-login  onError()");
											int errno = 0;
											try {
												JSONObject errjson = new JSONObject(head);
												if (!errjson.isNull("errno")) {
													errno = errjson.getInt("errno");
												} else if (!errjson.isNull("code")) {
													errno = errjson.getInt("code");
												}
											} catch (Exception e1) {
												e1.printStackTrace();
											}
											String errorNotice = getErrorNoticeStr(errno);
											Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
											message.obj = errorNotice;
											message.sendToTarget();
											mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
											showReloginSoftInput();
										}

										@Override
										public void onEnd(String resultString, HashMap<String, String> resp)
												throws Exception {
											// Any parse failure of the first-login response falls
											// back to the generic network error, leaving the
											// dialog open.
											try {
												JSONObject root = new JSONObject(resultString);
												int errno = root.getInt("errno");
												if(errno != 0){
													String errorNotice = getErrorNoticeStr(errno);
													Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
													message.obj = errorNotice;
													message.sendToTarget();
													mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
													showReloginSoftInput();
													return;
												}
												Log.d(TAG, "fetchUserAccountInfo first-login  onEnd()"
																+ " resultString "
																+ resultString);
												// The callback receives mAccount with its
												// identifier, uid and signature before the dialog is
												// dismissed.
												mCallBack.addAccountInfo(mAccount);
												mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
												dismiss();
											} catch (Exception e) {
												e.printStackTrace();
												Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
												message.obj = mContext.getString(R.string.networkConnectError);
												message.sendToTarget();
												mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
												showReloginSoftInput();
											}
										}
									}, mAccount.getSignature(), null, true);
						}
					}, mAccount.getSignature(), null, true);
		} catch (Exception e2) {
			e2.printStackTrace();
			Message message = mHandler.obtainMessage(MSG_SHOW_TOAST);
			message.obj = mContext.getString(R.string.networkConnectError);
			message.sendToTarget();
			mHandler.sendMessage(mHandler.obtainMessage(MSG_DIALOG_DIMISS));
			showReloginSoftInput();
		}
	 }
	 
	 /**
	  * mCallBack is used without a null check on cancel and on success, so this must be set before
	  * the user can press either button.
	  */
	 public void setAddAccountCallback(AccountInfoCallback callback){
		mCallBack = callback;
	 }
	 
	 protected void showVerificationCode() {
			// Uses the downloaded image if its file exists, else a fallback drawable. The first
			// reveal sets mIsVerificationShown, and the refresh makes the code required before
			// login can be pressed.
			File iconFile = VerificationIconHelper.getVerificationIconFile(mContext);
			if (iconFile != null) {
				Drawable drawable = new BitmapDrawable(mContext.getResources(),iconFile.getAbsolutePath());
				mVerificationCodeIcon.setImageDrawable(drawable);
			} else {
				mVerificationCodeIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.relogin_code_fail));
			}
			if(mVerification.getVisibility()==View.GONE){
				mIsVerificationShown = true;
				mVerification.setVisibility(View.VISIBLE);
			}
			refreshLoginValidStatus();
		}
}
