/*
 * Lets the user compose a long Weibo post from a note passed in the launching intent: the user
 * adds a short text, picks a signed-in account and sends the prepared article. onCreate builds the
 * article and wires the views and the account manager. onResume then starts SSO authorization
 * whenever no unexpired account is current, and refreshes the account header. The activity
 * registers as the account manager's listener, so onDone redraws the header when accounts change.
 * It also forwards every activity result to the Weibo SDK so authorization can finish. Sending
 * runs three checks in order (network, text length, account), then hands the article to
 * LongWeiboSharer and closes at once, leaving toasts to report the outcome.
 */
package com.mitara.notes.share.v2.weibo;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.mitara.notes.StatusBarActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.share.AccountPopupWindow;
import com.mitara.notes.share.BImageView;
import com.mitara.notes.share.weibo.model.Bring2ShareActivityBean;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.SimpleTextWatcher;

import unnamed.AccessTokenInfo;
import unnamed.AsyncCallbacks;
import unnamed.ShareContent;
import unnamed.WeiboTokenStore;

public class LongWeiboShareActivity extends StatusBarActivity implements View.OnClickListener, AsyncCallbacks.Callback {
    /**
     * Set to this activity in onCreate. The asynchronous share and auth callbacks use it for
     * resources and toasts.
     */
    private Context context;

    private TextView accountNameView;
    private BImageView profileImage;
    private WeiboUserManager accountManager;

    private TextView countText;
    private Button sendButton;

    private EditText contentEdit;

    /**
     * Built once in onCreate; its summary is filled in only when sending.
     */
    private ShareContent article;

    /**
     * The launching intent must carry a Bring2ShareActivityBean under bing_2_share_content,
     * because its getters are called with no null check.
     */
    private ShareContent buildArticle(Intent intent) {
        Bring2ShareActivityBean contentBean = intent.getParcelableExtra("bing_2_share_content");
        String title = contentBean.getTitle();
        // The body is the HTML form of the long content; the URL and image path are left as empty
        // strings.
        String content = contentBean.getLongWeiboContentWithHtml();
        ShareContent ac = new ShareContent();
        ac.setTitle(title);
        ac.setContent(content);
        ac.setUrl("");
        ac.setImagePath("");
        return ac;
    }

    private void sendLongWeibo(ShareContent ac) {
        // Callers check hasAccount before calling this, so a current user is expected here.
        AccessTokenInfo atk = accountManager.getCurrentUser();
        String summary = contentEdit.getText().toString();
        // An empty edit box falls back to the weibo_share_article resource text instead of sending
        // an empty summary.
        if (TextUtils.isEmpty(summary)) {
            summary = getResources().getString(R.string.weibo_share_article);
        }
        ac.setSummary(summary);
        new LongWeiboSharer().shareLongWeibo(ac, atk.accessToken, new LongWeiboSharer.ShareCallback() {
            @Override
            public void onFailed(String info) {
                String errMsg = context.getResources().getString(R.string.sinaweibo_share_failed);
                if (TextUtils.isEmpty(info)) {
                    ToastHelper.showToast(errMsg, Toast.LENGTH_LONG);
                } else if (info.contains("21332")) {
                    ToastHelper.showToast(context.getResources().getString(R.string.send_long_weibo_failed_invalid_count), Toast.LENGTH_LONG);
                    startSsoAuth();
                } else {
                    errMsg = info;
                    ToastHelper.showToast(errMsg, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSuccess(String info) {
                String errMsg = context.getResources().getString(R.string.sinaweibo_share_success);
                ToastHelper.showToast(errMsg, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showAccount(AccessTokenInfo atk) {
        // A null account leaves the previously shown name and avatar in place.
        if (atk != null) {
            accountNameView.setText(atk.screenName);
            profileImage.setURL(atk.avatarUrl);
        }
    }

    private AccountPopupWindow accountPopup;

    // list other accounts
    private void showAccountPopup(View anchor) {
        // The popup is created once and reused. A fresh adapter and fresh listeners are installed
        // each time it opens, so the list reflects the current accounts.
        if (accountPopup == null) {
            accountPopup = new AccountPopupWindow(context);
        }

        final WeiboAccountAdapter adapter = new WeiboAccountAdapter();
        accountPopup.setAccountAdapter(adapter);

        accountPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setBackgroundDrawable(new BitmapDrawable());

        int height = computePopupHeight();
        accountPopup.setHeight(height);

        int offset_y = (int) getResources().getDimension(R.dimen.sinaweibo_share_popup_location_y);
        accountPopup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset_y);

        accountPopup.setOnListItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccessTokenInfo atk = adapter.getAccount(position);
                // Changes only the current UID, then closes the popup.
                accountManager.setCurrentUid(atk.userId);
                accountPopup.dismiss();
            }

        });
        accountPopup.setClickAccountSettingListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountPopup.dismiss();
                Intent intent = new Intent(context, WeiboAccountManagerActivity.class);
                // onActivityResult checks request code 1 to see whether a current account remains
                // after account management.
                NotesHelper.startActivityForResultWithAnim(context, intent, 1);
            }

        });
    }

    private void bindViews() {
        // top bar
        findViewById(R.id.btn_close).setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        // account
        accountNameView = (TextView) findViewById(R.id.account_name);
        profileImage = (BImageView) findViewById(R.id.profile_image);
        findViewById(R.id.account_manager).setOnClickListener(this);


    }

    /**
     * Returns true only for a current user whose isExpired reports false. Both onResume and the
     * send button rely on this check.
     */
    private boolean hasAccount() {
        AccessTokenInfo atk = accountManager.getCurrentUser();
        if (atk == null || atk.isExpired()) {
            return false;
        }
        return true;
    }

    // max len of long weibo is 140
    private void setupTextCounter() {
        countText = (TextView) findViewById(R.id.text_count);
        countText.setTextColor(Color.RED);

        contentEdit = (EditText) findViewById(R.id.text_content);
        contentEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter stays blank until the text exceeds 130 code points, then shows what
                // remains of 140. For example, 135 shows 5, 150 shows -10, and 100 shows nothing.
                if (s != null) {
                    int len = NotesHelper.countCodePoints(s.toString());
                    int text = 140;
                    if (len > text - 10) {
                        countText.setText(String.valueOf(text - len));
                    } else {
                        countText.setText("");
                    }
                }
            }
        });

    }

    /**
     * On success the token is saved, turned into a stored user and made current. An error or a
     * cancel finishes the activity, so declining authorization closes the screen.
     */
    private void startSsoAuth() {
        DebugLog.logDebug("LongWeiboShareActivity-do sso auth");
        WeiboManager.wbapi.authorize(this, new WbAuthListener() {

            @Override
            public void onComplete(Oauth2AccessToken token) {
                WeiboTokenStore.saveToken(context, token);
                AccessTokenInfo tokenInfo = accountManager.createUser(token);
                accountManager.saveUser(tokenInfo);
                accountManager.setCurrentUid(tokenInfo.userId);
                DebugLog.logDebug("LongWeiboShareActivity-do sso auth success");
            }

            @Override
            public void onError(UiError e) {
                DebugLog.logDebug("LongWeiboShareActivity-sso auth failed: errcode=" + e.errorCode + ", errmsg=" + e.errorMessage);
                finish();
            }

            @Override
            public void onCancel() {
                DebugLog.logDebug("LongWeiboShareActivity-sso auth canceled");
                finish();
            }

        });
    }

    private void ensureAccount() {
        if (!hasAccount()) {
            startSsoAuth();
        }
    }

    private boolean checkTextLimit() {
        String txt = contentEdit.getText().toString();
        // Exactly 140 code points passes. At 141 the difference is 1, which blocks the send with a
        // toast.
        int len = NotesHelper.countCodePoints(txt) - 140;
        if (len > 0) {
            ToastHelper.showToast(R.string.sinaweibo_share_text_limit_exceeded, Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    private void setupAccountManager() {
        accountManager = WeiboUserManager.getInstance(context);
        // Registers this activity for user-change callbacks, which arrive in onDone; onDestroy
        // removes the registration.
        accountManager.addOnUserChangedListener(this);
    }

    private int computePopupHeight() {
        Resources r = context.getResources();
        int amount = accountManager.getUsers().size();
        int h1 = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_list);
        int h2 = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_top_list);
        int h3 = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_center);
        int h4 = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_bottom);
        // One account needs only the top and bottom pieces. Two to four accounts add one center
        // piece per extra account, so three accounts give h2 + h4 + 2*h3. Zero accounts, or five
        // or more, use the fixed full height.
        if (amount == 1) { // center not show
            return h2 + h4;
        } else if (1 < amount && amount < 5) {
            return h2 + h4 + (amount - 1) * h3;
        } else {
            return r.getDimensionPixelSize(R.dimen.folder_popup_window_height);
        }
    }

    /**
     * Lists the manager's users in order, calling getUsers again in each method so the rows follow
     * account changes.
     */
    class WeiboAccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountManager.getUsers().size();
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        public AccessTokenInfo getAccount(int position) {
            return accountManager.getUsers().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            LayoutInflater inflater = getLayoutInflater();
            // The first row uses the top-item layout and every later row uses the middle-item
            // layout.
            if (position == 0) {
                view = inflater.inflate(R.layout.sinaweibo_share_accountmanage_top_item, null);
            } else {
                view = inflater.inflate(R.layout.sinaweibo_share_accountmanage_middle_item, null);
            }

            TextView screenNameView = (TextView) view.findViewById(R.id.weibo_account_screen_name);
            BImageView profileView = (BImageView) view.findViewById(R.id.weibo_account_profile);
            ImageView selectedView = (ImageView) view.findViewById(R.id.weibo_account_selected);

            AccessTokenInfo account = getAccount(position);

            if (account != null) {
                screenNameView.setText(account.screenName);
                profileView.setURL(account.avatarUrl);
                profileView.setCorners(4);

                boolean selected = false;
                // A null userId never matches, so that row shows no check mark.
                if (account.userId != null && account.userId.equals(accountManager.getCurrentUser().userId)) { // 选中当前
                    selected = true;
                }
                selectedView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }

            return view;
        }
    }

    // Call back
    @Override
    public void onDone() { // account list updated
        showAccount(accountManager.getCurrentUser());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Weibo SDK first, so an authorization started by startSsoAuth
        // can complete.
        WeiboManager.wbapi.authorizeCallback(this, requestCode, resultCode, data);

        // If no current user is left after returning from account management, the screen closes
        // with RESULT_OK.
        if (requestCode == 1) {
            if (accountManager.getCurrentUser() == null) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    // click handlers

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // account
        if (id == R.id.account_manager) {
            showAccountPopup(accountNameView);
        }
        // top bar
        if (id == R.id.btn_close) {
            NotesHelper.postHideKeyboard((View) contentEdit);
            setResult(RESULT_CANCELED);
            finish();
        }

        if (id == R.id.btn_send) {
        	if (!NotesHelper.isNetworkAvailable(context)) {
        		ToastHelper.showToast(R.string.toast_net_error, Toast.LENGTH_SHORT);
        		return;
        	}
        	// 长微博字数限制检测
        	if (!checkTextLimit()) {
        		return;
        	}
            // when send long weibo, ensure we have token
            if (!hasAccount()) {
                startSsoAuth();
                return;
            }
            // The send is asynchronous. The activity finishes and broadcasts share_action_send
            // right away, before the outcome is known, and the outcome is reported only through
            // toasts.
            sendLongWeibo(article);
            setResult(RESULT_OK);
            finish();
            Intent intent = new Intent("share_action_send");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_long_weibo_share);

        context = this;
        // Must run before the views are wired, since the send button passes this article to
        // sendLongWeibo.
        article = buildArticle(getIntent());

        bindViews();
        setupTextCounter();
        setupAccountManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back without a valid account starts authorization again.
        ensureAccount();
        showAccount(accountManager.getCurrentUser());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from setupAccountManager, so the manager stops calling onDone on
        // this destroyed activity.
        accountManager.removeOnUserChangedListener(this);
    }
}
