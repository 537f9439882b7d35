/*
 * Asks the signed-in user to re-enter a password, and sometimes an image captcha, in a dialog that
 * cannot be cancelled. It then logs in again and refreshes the stored account. Button clicks,
 * captcha downloads and HTTP callbacks all send their work through one Handler, whose message
 * codes show progress, toasts or network errors, or start the login. A successful login chains
 * three requests: a ticket post, a profile fetch that is merged into the local account, and a
 * first-login fetch whose flags are saved before an account broadcast goes out and the activity
 * finishes. Failures decode an error number, may reveal and reload the captcha, and toast a
 * message, while the dialog stays open for another try.
 */
package com.draberen.common.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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

import com.draberen.common.accounts.SmartisanAccountManager;
import com.draberen.common.accounts.UserInfo;
import com.draberen.common.sync.widget.PasswordEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AccountExtraKeys;
import unnamed.AccountUtil;
import unnamed.ErrorCodeResolver;
import unnamed.HttpUtils;
import unnamed.RequestCallback3;
import unnamed.SyncUtils;

public class ResetPasswordDialogActivity extends Activity {
	private static final String TAG = "ResetPasswordDialogActivity";

	/**
	 * Message codes handled by messageHandler. Code 28 has no constant; it starts login with the
	 * password carried in obj.
	 */
	private static final int SHOW_PROGRESS = 7;
	private static final int HIDE_PROGRESS = 8;
	private static final int SHOW_TOAST = 29;
	private static final int REFRESH = 20;
	private static final int SHOW_NETWORK_ERROR = 11;
	private static final int SHOW_PASSWORD_ERROR = 21;

	/**
	 * Set to true the first time refreshCaptcha reveals the captcha row. After that, a 1501 error
	 * reports a wrong password instead of asking for the code.
	 */
	private boolean captchaRequired = false;
	private ProgressDialog progressDialog;
	private Dialog errorDialog;
	private Dialog reloginDialog;
	private SmartisanAccountManager accountManager;
	private EditText verificationCodeEdit;
	private EditText passwordEditText;
	private View verificationCodeLayout;
	private ImageView verificationCodeIcon;
	private ImageButton refreshButton;
	private Button positiveButton;
	/**
	 * Trimmed captcha text, copied only when updateSubmitState enables the submit button. If the
	 * button is disabled, the earlier value is kept. Login sends it only when it is non-empty.
	 */
	private String captcha;
	/**
	 * Stops showReloginDialog from building a second dialog while one exists. It is cleared on
	 * cancel, and on a successful login just before finish.
	 */
	private boolean reloginPending = true;
	private ErrorCodeResolver errorCodeResolver;

	/**
	 * Built with the looper of the thread that creates the activity, so UI work sent from the
	 * download threads and HTTP callbacks runs on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				showProgress(getString((Integer) msg.obj));
				break;
			case HIDE_PROGRESS:
				dismissProgress();
				break;
			case SHOW_TOAST:
				if (msg.obj != null) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;
			case REFRESH:
				refreshCaptcha();
				break;
			case SHOW_NETWORK_ERROR:
				dismissProgress();
				showNetworkError();
				break;
			case SHOW_PASSWORD_ERROR:
				// arg1 5 marks an unavailable network. handleNetworkFailure already shows the
				// network error dialog in that case, so the toast is skipped.
				if (msg.arg1 == 5) {
					return;
				}
				if (msg.obj != null) {
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
				}
				break;
			// Sent by the positive button, so the request starts from the handler after the click
			// returns.
			case 28:
				login((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountManager = SmartisanAccountManager
				.getInstance(getApplicationContext());
		errorCodeResolver = new ErrorCodeResolver(getApplicationContext());
		// The dialog is the whole UI; the activity sets no content view of its own.
		showReloginDialog();
	}

	/**
	 * The spinner is created lazily and reused. Dismissing it first lets a new message replace one
	 * that is already showing.
	 */
	private void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(new ContextThemeWrapper(this,
					R.style.BackgroundOnlyTheme));
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dismissProgress();
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void dismissProgress() {
		// Skipped while the activity is finishing, so no dismiss is attempted on a window that is
		// being torn down.
		if (isFinishing()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showToast(String text, int length) {
		Toast.makeText(getApplicationContext(), text, length).show();
	}

	private void showNetworkError() {
		// Built once and reused. Its OK button only dismisses it and leaves the relogin dialog in
		// place.
		if (errorDialog == null) {
			String message = getString(R.string.reconnectNetwork);
			int title = R.string.networkDisconnected;
			errorDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
					R.style.BackgroundOnlyTheme))
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									errorDialog.dismiss();
								}
							}).create();
		}
		// show() runs on every call, so a repeated network failure reopens the same dialog.
		errorDialog.show();
	}

	private void showReloginDialog() {
		// Returns early if a dialog exists and is either visible or still pending. On the first
		// call reloginDialog is null, so the check passes even though reloginPending starts as
		// true.
		if (reloginDialog != null
				&& (reloginDialog.isShowing() || reloginPending)) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.sync_relogin_input_dialog, null);
		verificationCodeLayout = view.findViewById(R.id.account_verification_code);
		verificationCodeEdit = (EditText) view
				.findViewById(R.id.verification_code);
		// Both text watchers re-run updateSubmitState, so the positive button follows the current
		// inputs.
		verificationCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				updateSubmitState();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		verificationCodeIcon = (ImageView) view
				.findViewById(R.id.verification_code_icon);
		refreshButton = (ImageButton) view.findViewById(R.id.refresh);
		// Tapping the image or the refresh button downloads a new captcha image on a background
		// thread, keyed by the pin code stored on the account. It then posts REFRESH so
		// refreshCaptcha redraws on the handler thread.
		verificationCodeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						AccountUtil.downloadVerificationIcon(
								getApplicationContext(),
								accountManager.getSmartisanAccount().getPinCode());
						messageHandler.sendEmptyMessage(REFRESH);
					}
				}).start();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						AccountUtil.downloadVerificationIcon(
								getApplicationContext(),
								accountManager.getSmartisanAccount().getPinCode());
						messageHandler.sendEmptyMessage(REFRESH);
					}
				}).start();
			}
		});
		TextView exitNotice = (TextView) view
				.findViewById(R.id.exit_notice_for_dialog);
		passwordEditText = (PasswordEditText) view
				.findViewById(R.id.input_pwd_edittext_for_dialog);
		((PasswordEditText) passwordEditText).setEyePaddingRight(3);
		passwordEditText
				.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
		// With no stored account no dialog is built, and the activity shows nothing.
		UserInfo userInfo = accountManager.getSmartisanAccount();
		if (userInfo != null) {
			String tipContent = getString(R.string.passwd_reset_content,
					accountManager.getSmartisanAccount().getCellphone());
			exitNotice.setText(tipContent);

			// Not cancelable, so back presses and outside taps cannot close it; only the two
			// buttons leave it.
			reloginDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
					.setTitle(R.string.passwd_reset_title)
					.setView(view)
					.setCancelable(false)
					.setPositiveButton(R.string.loginBtn,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears Dialog's showing flag, so the AlertDialog's automatic
									// dismiss after this click does nothing. The dialog stays up
									// while login runs and for retries.
									setDialogShowing(false);
									SyncUtils.clearEditText(getApplicationContext(), passwordEditText);
									String password = passwordEditText.getText()
											.toString();
									Message msg = messageHandler.obtainMessage(28);
									msg.obj = password;
									msg.sendToTarget();
								}
							})
					.setNegativeButton(R.string.passwd_reset_btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SyncUtils.clearEditText(getApplicationContext(), passwordEditText);
									reloginDialog.cancel();
									reloginPending = false;
									SyncUtils.logDebug(TAG, "use other account login !!");
									// Signing in with another account: the stored account is
									// removed before the activity closes.
									SmartisanAccountManager.getInstance((Context) null)
											.removeAccount(false, null, new Object[0]);
									finish();
								}
							}).create();
			// Marked as pending before show, so a repeated call does not stack a second dialog.
			reloginPending = true;
			captchaRequired = false;
			// Resize mode shrinks the dialog window so the buttons stay above the soft keyboard.
			reloginDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			reloginDialog.show();
			// The positive button exists only after show(). It is fetched here, before the
			// password watcher and the first updateSubmitState call need it.
			positiveButton = ((AlertDialog) reloginDialog)
					.getButton(AlertDialog.BUTTON_POSITIVE);
			passwordEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					updateSubmitState();
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// The first call disables login until a valid password is typed.
			updateSubmitState();
		}
	}

	public ErrorCodeResolver getErrorMessageResolver() {
		return errorCodeResolver;
	}

	// Sets the dialog's private mShowing flag through reflection.
	private void setDialogShowing(boolean shown) {
		// mShowing is declared on Dialog, the superclass of AlertDialog, hence getSuperclass(). If
		// the lookup fails, the flag stays unchanged and only a stack trace is printed.
		Field field = null;
		try {
			field = reloginDialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		if (field != null) {
			field.setAccessible(true);
			try {
				field.set(reloginDialog, shown);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			// Access is reset after each write; the field is looked up again on every call.
			field.setAccessible(false);
		}
	}

	/**
	 * Enables submit when the password is non-empty and passes isValidPassword and, only while the
	 * captcha row is visible, the trimmed code is non-empty. Example: a valid password with the
	 * row visible and a code of "  " trims to empty, so the button stays disabled.
	 */
	private void updateSubmitState() {
		String password = passwordEditText.getText().toString();
		String code = verificationCodeEdit.getText().toString().trim();
		boolean captchaEnable = verificationCodeLayout.getVisibility() == View.VISIBLE;
		if (!TextUtils.isEmpty(password)
				&& SyncUtils.isValidPassword(password)
				&& (!captchaEnable || !TextUtils.isEmpty(code))) {
			positiveButton.setEnabled(true);
			captcha = code;
		} else {
			positiveButton.setEnabled(false);
		}
	}

	/**
	 * Reads errno, falls back to code, then to 0. A captcha value under data replaces the
	 * account's pin code. Parse failures are swallowed: a non-JSON body gives errno 0, and an
	 * errno read before a missing data field keeps its value. The resolved message is always
	 * stored in msg.obj.
	 */
	private int parseErrorResponse(String response, Message msg, Handler handler) {
		int errno = 0;
		try {
			JSONObject errorResponse = new JSONObject(response);
			if (!errorResponse.isNull("errno")) {
				errno = errorResponse.getInt("errno");
			} else if (!errorResponse.isNull("code")) {
				errno = errorResponse.getInt("code");
			} else {
				errno = 0;
			}
			JSONObject errorData = errorResponse.getJSONObject("data");
			accountManager.getSmartisanAccount().setPinCode(errorData.getString("captcha"));
		} catch (Exception err) {
		}
		String errorMessage = getErrorMessageResolver().getErrorMessage(errno);
		msg.obj = errorMessage;
		return errno;
	}

	private boolean handleNetworkFailure(Handler handler, Message msg, int code, String response, int requestType) {
		// arg1 records connectivity: 6 when a network is available, 5 when not, and -1 for any 2xx
		// code.
		msg.arg1 = SyncUtils.isNetworkAvailable(this, false) ? 6 : 5;
		// Integer division: 503 gives 5, 200 gives 2, and -1 gives 0, so -1 reaches its own case.
		int statusCode = code / 100;
		if (statusCode == 2) {
			msg.arg1 = -1;
		}
		if (statusCode != 2) {
			switch (code) {
			case -1:
				msg.obj = getString(R.string.networkConnectError);
				break;
			case 9001:
				msg.obj = getString(R.string.error_cert_not_yet);
				break;
			case 9002:
				msg.obj = getString(R.string.error_cert_not_found);
				break;
			default:
				if (statusCode == 5) {
					msg.obj = getString(R.string.serverGuard);
				} else {
					msg.obj = getString(R.string.networkConnectError);
				}
				break;
			}
			// The toast is delayed 800 ms, matching the delayed progress hide in handleLoginError.
			handler.sendMessageDelayed(msg, 800L);
			if (msg.arg1 == 5) {
				messageHandler.sendEmptyMessage(SHOW_NETWORK_ERROR);
			}
			// true means the failure was at the transport level and the body was not parsed.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called with the HTTP code from onError, or with 200 when a 2xx reply carries a non-zero
	 * errno. The 200 forces the body-parsing branch.
	 */
	private void handleLoginError(int code, String response, int requestType) {
		// Progress is hidden 800 ms later on every path, including errno 0.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				messageHandler.sendEmptyMessage(HIDE_PROGRESS);
			}
		}, 800L);
		Message message = messageHandler.obtainMessage(SHOW_PASSWORD_ERROR);
		if (!handleNetworkFailure(messageHandler, message, code, response, requestType)) {
			int errno = parseErrorResponse(response, message, messageHandler);
			// errno 0 means no usable error was found, so nothing is shown.
			if (errno == 0) {
				return;
			}
			// 1303, 1501 and 1502 all reload the captcha image with the pin code
			// parseErrorResponse just stored, and REFRESH then reveals the row if it is hidden.
			// For 1501 the resolver's text is replaced: it asks for the code the first time and
			// reports a wrong password once a captcha was already required.
			switch (errno) {
			case 1303:
				AccountUtil.downloadVerificationIcon(this, accountManager.getSmartisanAccount().getPinCode());
				messageHandler.sendEmptyMessage(REFRESH);
				break;
			case 1501:
				int msgId = captchaRequired ? R.string.passwordError : R.string.inputVerificationCode;
				message.obj = getString(msgId);
				AccountUtil.downloadVerificationIcon(this, accountManager.getSmartisanAccount().getPinCode());
				messageHandler.sendEmptyMessage(REFRESH);
				break;
			case 1502:
				AccountUtil.downloadVerificationIcon(this, accountManager.getSmartisanAccount().getPinCode());
				messageHandler.sendEmptyMessage(REFRESH);
				break;
			default:
				break;
			}
			if (message.obj != null) {
				messageHandler.sendMessageDelayed(message, 800L);
			}
		}
	}

	/**
	 * Shows the downloaded image file, or a failure drawable when getVerificationIconFile returns
	 * null. Revealing the row sets captchaRequired. updateSubmitState then requires a code, which
	 * disables submit until one is typed.
	 */
	protected void refreshCaptcha() {
		File file = AccountUtil.getVerificationIconFile(this);
		if (file != null) {
			verificationCodeIcon.setImageDrawable(new BitmapDrawable(
					getResources(), file.getAbsolutePath()));
		} else {
			verificationCodeIcon.setImageDrawable(getResources().getDrawable(R.drawable.relogin_code_fail));
		}
		if (verificationCodeLayout.getVisibility() == View.GONE) {
			captchaRequired = true;
			verificationCodeLayout.setVisibility(View.VISIBLE);
		}
		updateSubmitState();
	}

	/**
	 * Hides the keyboard for whichever input has focus; called after each failed attempt.
	 */
	private void hideKeyboard() {
		if (verificationCodeEdit != null && verificationCodeEdit.isFocused()) {
			SyncUtils.hideKeyboardFor(getApplicationContext(), verificationCodeEdit);
		}
		if (passwordEditText != null && passwordEditText.isFocused()) {
			SyncUtils.hideKeyboardFor(getApplicationContext(), passwordEditText);
		}
	}

	private void login(String password) {
		// obj carries a string resource id, which SHOW_PROGRESS resolves with getString.
		messageHandler.sendMessage(messageHandler.obtainMessage(SHOW_PROGRESS,
				R.string.loading_login));
		try {
			// Request body: the stored cellphone, the typed password, durable true, checkImei 0,
			// and the captcha only when a non-empty one was cached.
			JSONObject loginJson = new JSONObject();
			loginJson.put("cellphone", accountManager.getSmartisanAccount().getCellphone());
			loginJson.put("password", password);
			loginJson.put("durable", true);
			loginJson.put("checkImei", 0);
			if (!TextUtils.isEmpty(captcha)) {
				loginJson.put("captcha", captcha);
			}
			HttpUtils.postJsonWithLanguage(getApplicationContext(),
					"https://api-account.example/v2/tickets/",
					loginJson,
					new RequestCallback3() {
						@Override
						public void onStart(String taskName) {
							SyncUtils.logDebug(TAG, "relogin onStart()");
						}

						@Override
						public void onError(int resultCode, String response) throws Exception {
							SyncUtils.logDebug(TAG, "relogin onError()");
							handleLoginError(resultCode, response, 6);
							hideKeyboard();
						}

						@Override
						public void onSuccess(String response,
								HashMap<String, String> statusCode) throws Exception {
							JSONObject json = new JSONObject(response);
							// A 2xx reply can still report failure through errno.
							int errno = json.getInt("errno");
							if (errno != 0) {
								handleLoginError(200, response, 6);
								hideKeyboard();
							} else {
								SyncUtils.logDebug(TAG, "onEnd()");
								UserInfo userInfo = accountManager.getSmartisanAccount();
								// On success the account gets status 0, the uid, and the ticket
								// (null if absent), which also goes to updateTicket. The password
								// is stored as the secret before the profile fetch.
								userInfo.setStatus(0);
								JSONObject data = json.getJSONObject("data");
								JSONObject user = data.getJSONObject("user");
								userInfo.setUid(user.getString("uid"));
								String token = data.isNull("ticket") ? null : data.getString("ticket");
								userInfo.setToken(token);
								accountManager.updateTicket(token);
								userInfo.setSecret(password);
								fetchUserAccountInfo3();
							}
						}
					},
					null, null);
		} catch (Exception e) {
			// Failure to build or send the request toasts a generic network error and hides
			// progress.
			e.printStackTrace();
			Message message = messageHandler.obtainMessage(SHOW_TOAST);
			message.obj = getString(R.string.networkConnectError);
			message.sendToTarget();
			messageHandler.sendMessage(messageHandler.obtainMessage(HIDE_PROGRESS));
			hideKeyboard();
		}
	}

	/**
	 * Runs after a successful ticket post. It fetches the profile with the new token, merges it
	 * into the local account, then fetches first-login data for the uid. Every failure toasts a
	 * message, hides progress and hides the keyboard, and the dialog stays open.
	 */
	private void fetchUserAccountInfo3() {
		SyncUtils.logDebug(TAG, "fetchUserAccountInfo()");
		UserInfo info = this.accountManager.getSmartisanAccount();
		SyncUtils.logDebug(TAG, "ticket set=" + !TextUtils.isEmpty(info.getToken()) + " uid="
				+ info.getUid());
		try {
			HttpUtils.getRequest(getApplicationContext(),
					"https://api-account.example/v2/w/", new RequestCallback3() {
						@Override
						public void onStart(String taskName) {
							SyncUtils.logDebug(TAG, "fetchUserAccountInfo onStart()");
						}

						@Override
						public void onError(int errno, String errorStr) throws Exception {
							SyncUtils.logDebug(TAG,"fetchUserAccountInfo onError()");
							// Uses errno, then code, and stays 0 if neither can be read.
							int errorResponseErrno = 0;
							try {
								JSONObject errorResponse = new JSONObject(errorStr);
								if (!errorResponse.isNull("errno")) {
									errorResponseErrno = errorResponse.getInt("errno");
								} else if (!errorResponse.isNull("code")) {
									errorResponseErrno = errorResponse.getInt("code");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							String errorMessage = getErrorMessageResolver().getErrorMessage(errorResponseErrno);
							Message message = messageHandler.obtainMessage(SHOW_TOAST);
							message.obj = errorMessage;
							message.sendToTarget();
							messageHandler.sendMessage(messageHandler.obtainMessage(HIDE_PROGRESS));
							hideKeyboard();
						}

						@Override
						public void onSuccess(String response,
								HashMap<String, String> event) throws Exception {
							JSONObject userCenterUserInfoV3 = new JSONObject(response);
							int errno = userCenterUserInfoV3.getInt("errno");
							if (errno != 0) {
								String errorMessage = getErrorMessageResolver().getErrorMessage(errno);
								Message message = messageHandler.obtainMessage(SHOW_TOAST);
								message.obj = errorMessage;
								message.sendToTarget();
								messageHandler.sendMessage(messageHandler.obtainMessage(HIDE_PROGRESS));
								hideKeyboard();
							} else {
								SyncUtils.logDebug(TAG, "fetchUserAccountInfo onEnd() result =" + response);
								JSONObject data = userCenterUserInfoV3.getJSONObject("data");
								UserInfo userInfoV3 = UserInfo.fromJson(data);
								// A null parse is raised as an exception out of onSuccess.
								if (userInfoV3 == null) {
									throw new Exception("from server info error");
								}
								UserInfo localUser = accountManager.getSmartisanAccount();
								// Only non-empty server values overwrite the local ones; the two
								// active flags are always copied.
								if (!TextUtils.isEmpty(userInfoV3.getCellphone())) {
									localUser.setCellphone(userInfoV3.getCellphone());
								}
								if (!TextUtils.isEmpty(userInfoV3.getEmail())) {
									localUser.setEmail(userInfoV3.getEmail());
								}
								if (!TextUtils.isEmpty(userInfoV3.getUid())) {
									localUser.setUid(userInfoV3.getUid());
								}
								if (!TextUtils.isEmpty(userInfoV3.getNickname())) {
									localUser.setNickname(userInfoV3.getNickname());
								}
								if (!TextUtils.isEmpty(userInfoV3.getAvatarUrl())) {
									localUser.setAvatarUrl(userInfoV3.getAvatarUrl());
								}

								localUser.setPhoneActive(userInfoV3.isPhoneActive());
								localUser.setEmailActive(userInfoV3.isEmailActive());
								// The uid just merged selects the first-login resource, and the
								// request carries the local token.
								String userInfoUrl = "https://api-sync-cloud.example/v2/" + localUser.getUid() + "/u/first-login/";
								HttpUtils.getRequest(getApplicationContext(),
										userInfoUrl, new RequestCallback3() {
											@Override
											public void onStart(String taskName) {
											}

											@Override
											public void onError(int errno, String errorStr) throws Exception {
												SyncUtils.logDebug(TAG, "fetchUserAccountInfo onError()");
												int errorResponseErrno = 0;
												try {
													JSONObject errorResponse = new JSONObject(errorStr);
													if (!errorResponse.isNull("errno")) {
														errorResponseErrno = errorResponse.getInt("errno");
													} else if (!errorResponse.isNull("code")) {
														errorResponseErrno = errorResponse.getInt("code");
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												String errorMessage = getErrorMessageResolver().getErrorMessage(errorResponseErrno);
												Message message = messageHandler.obtainMessage(SHOW_TOAST);
												message.obj = errorMessage;
												message.sendToTarget();
												messageHandler.sendMessage(messageHandler.obtainMessage(HIDE_PROGRESS));
												hideKeyboard();
											}

											@Override
											public void onSuccess(String response, HashMap<String, String> event) throws Exception {
												try {
													JSONObject first_login_info_jsobj = new JSONObject(response);
													int errno = first_login_info_jsobj.getInt("errno");
													if (errno != 0) {
														String errorMessage = getErrorMessageResolver().getErrorMessage(errno);
														Message message = messageHandler.obtainMessage(SHOW_TOAST);
														message.obj = errorMessage;
														message.sendToTarget();
														messageHandler.sendMessage(messageHandler.obtainMessage(HIDE_PROGRESS));
														hideKeyboard();
													} else {
														UserInfo t = accountManager.getSmartisanAccount();
														JSONObject data = first_login_info_jsobj.getJSONObject("data");
														// protocol_time defaults to "0" when it is null.
														t.setAgree(data.isNull("protocol_time") ? "0" : data.getString("protocol_time"));
														SyncUtils.logMessage(!data.isNull("protocol_time") ? data.getString("protocol_time") : "0");
														// user_release_check defaults to false. It is forced
														// to false when user_android_id is present but empty
														// or "0"; a real id is saved instead. Example: check
														// true with id "0" leaves the account unregistered,
														// and requestSync runs.
														boolean userReleaseCheck = !data.isNull("user_release_check") ? data.getBoolean("user_release_check") : false;
														if (!data.isNull("user_android_id")) {
															String userAndroidId = data.getString("user_android_id");
															if (!TextUtils.isEmpty(userAndroidId) && !TextUtils.equals(userAndroidId, "0")) {
																SyncUtils.saveAndroidId(getApplicationContext(), userAndroidId);
															} else {
																userReleaseCheck = false;
															}
														}
														t.setUserPinRegistered(userReleaseCheck);
														// The saved release check uses the raw server value,
														// not the adjusted one.
														SyncUtils.saveReleaseCheck(getApplicationContext(), !data.isNull("user_release_check") ? data.getBoolean("user_release_check") : false);
														if (!t.isUserPinRegistered()) {
															SyncUtils.logDebug(TAG, "fetchUserAccountInfo UserPinRegistered is false");
															SyncUtils.requestSync(getApplicationContext(), 7);
														}

														// The broadcast is sent first, then progress hides
														// after 1 s.
														sendAddAccountBroadcast(t);
														messageHandler.sendMessageDelayed(
																messageHandler.obtainMessage(HIDE_PROGRESS), 1000L);
														if (reloginDialog != null) {
															reloginPending = false;
															// Restoring the showing flag lets dismiss actually
															// close the dialog; reloginPending is cleared first.
															setDialogShowing(true);
															reloginDialog.dismiss();
															finish();
														}
													}
												} catch (Exception e) {
													// Any JSON error in the first-login reply toasts a
													// generic network error.
													e.printStackTrace();
													Message message = messageHandler.obtainMessage(SHOW_TOAST);
													message.obj = getString(R.string.networkConnectError);
													message.sendToTarget();
													messageHandler.sendMessage(messageHandler.obtainMessage(HIDE_PROGRESS));
													hideKeyboard();
												}
											}
										}, localUser.getToken(), null, true);
							}
						}
					}, info.getToken(), null, true);
		} catch (Exception exc) {
			exc.printStackTrace();
			Message msg = messageHandler.obtainMessage(SHOW_TOAST);
			msg.obj = getString(R.string.networkConnectError);
			msg.sendToTarget();
			messageHandler.sendMessage(messageHandler.obtainMessage(HIDE_PROGRESS));
			hideKeyboard();
		}
	}

	/**
	 * Announces the added account to receivers that hold the given permission, sending uid,
	 * account type, phone, email and the decoded ticket. A null account sends nothing.
	 */
	private void sendAddAccountBroadcast(UserInfo info) {
		SyncUtils.logDebug(TAG, "sendAddAccountBrocast");
		if (info == null) {
			SyncUtils.logDebug(TAG, "sendAddAccountBrocast account = null");
			return;
		}
		Intent intent = new Intent("com.draberen.cloud.rls.account");
		intent.putExtra("smartisan_cloud_sync_rls_account_remove", false);
		intent.putExtra("smartisan_cloud_sync_rls_account_id_rls", info.getUid());
		intent.putExtra("smartisan_cloud_sync_rls_account_type_rls", AccountExtraKeys.ACCOUNT_TYPE);
		intent.putExtra("smartisan_cloud_sync_rls_account_phone_rls", info.getCellphone());
		intent.putExtra("smartisan_cloud_sync_rls_account_email_rls", info.getEmail());
		intent.putExtra("smartisan_cloud_sync_rls_account_ticket_rls", info.getDecodedToken());
		sendBroadcast(intent, "com.draberen.permission.READ_RLS_ACCOUNT");
	}
}
