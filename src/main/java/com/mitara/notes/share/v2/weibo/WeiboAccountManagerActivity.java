/*
 * Shows the Weibo accounts kept by WeiboUserManager in a list. The user can remove an account
 * after a confirmation dialog, or add one through the Weibo SDK's web authorization. The activity
 * registers itself as a change listener on the shared manager in onCreate and unregisters in
 * onDestroy. Each save, removal or current-user change in the manager calls onDone, which
 * refreshes the list. The adapter reads the manager's user list on every call, so a refresh shows
 * whatever that list holds at that moment.
 */
package com.mitara.notes.share.v2.weibo;

import com.mitara.notes.utils.NotesHelper;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.mitara.notes.StatusBarActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.share.BImageView;
import com.mitara.notes.utils.DebugLog;

import mitara.app.MenuDialogCompat;

import unnamed.AccessTokenInfo;
import unnamed.AsyncCallbacks;
import unnamed.WeiboTokenStore;

public class WeiboAccountManagerActivity extends StatusBarActivity implements AsyncCallbacks.Callback, View.OnClickListener {
    private WeiboUserManager userManager;
    private ListView accountList;
    private AccountAdapter adapter;
    /**
     * Set to this activity in onCreate and used to inflate rows and to save the token, so it is
     * null before onCreate runs.
     */
    private Context context;

    /**
     * Binds one row to each entry in the manager's user list. A position is the list index, and
     * the item id is that same index.
     */
    class AccountAdapter extends BaseAdapter {

        public AccessTokenInfo getUser(int position) {
           return userManager.getUsers().get(position);
        }

        @Override
        public int getCount() {
            return userManager.getUsers().size();
        }

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated and its child views are cached in a
            // ViewHolder stored as its tag, while a reused row gets its holder back from that tag.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.sinaweibo_account_manager_item, null);
                holder = new ViewHolder();
                holder.profile =  (BImageView) convertView.findViewById(R.id.account_item_profile);
                holder.screenName = (TextView) convertView.findViewById(R.id.account_item_screen_name);
                holder.removeButton = (ImageView) convertView.findViewById(R.id.account_item_remove);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AccessTokenInfo user = getUser(position);
            holder.profile.setURL(user.avatarUrl);
            holder.screenName.setText(user.screenName);
            // The remove button's tag must be reset on every bind, because a recycled row would
            // otherwise still point at the user it showed before. The delete dialog reads the user
            // from this tag.
            holder.removeButton.setTag(user);
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the remove icon a quarter turn over 150 ms, and the dialog's dismiss
                    // listener turns it back to 0.
                    ObjectAnimator.ofFloat(v, View.ROTATION, 90F).setDuration(150).start();
                    showDeleteDialog(v);
                }
            });

            return convertView;
        }

    }

    /**
     * Asks for confirmation before removing the user held in the anchor's tag. Only the red
     * confirm button removes, and the manager's notification then refreshes the list. However the
     * dialog closes, the anchor's rotation is reset.
     */
    private void showDeleteDialog(View anchor) {
        MenuDialogCompat dialog = new MenuDialogCompat(this);
        dialog.setTitle(R.string.sinaweibo_delete_account_dialog_confirm);

        dialog.setPositiveRedButton(R.string.delete_note_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessTokenInfo user = (AccessTokenInfo) anchor.getTag();
                userManager.removeUser(user);
            }
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ObjectAnimator.ofFloat(anchor, View.ROTATION, 0F).setDuration(150).start();
            }
        });
    }

    static class ViewHolder {
        BImageView profile;
        TextView screenName;
        ImageView removeButton;
    }

    /**
     * Must run after setContentView, because it looks up the list and both buttons in that layout.
     * Clicks on both buttons are handled by this activity's onClick.
     */
    private void initViews() {
        accountList = (ListView) findViewById(R.id.account_list);
        adapter = new AccountAdapter();
        accountList.setAdapter(adapter);
        View btn = findViewById(R.id.btn_close);
        btn.setOnClickListener(this);
        btn = findViewById(R.id.btn_add);
        btn.setOnClickListener(this);
    }

    /**
     * Starts web authorization with the shared SDK instance. On success the token is stored,
     * turned into an account entry, merged into the saved list and made current. Both saveUser and
     * setCurrentUid notify listeners, so the list refreshes. Errors and cancellation are only
     * logged.
     */
    private void startSsoAuth() {
        DebugLog.logDebug("WeiboAccountManagerActivity-do sso auth");

        WeiboManager.wbapi.authorizeWeb(WeiboAccountManagerActivity.this, new WbAuthListener() {
            @Override
            public void onError(final UiError error) {
                DebugLog.logDebug("WeiboAccountManagerActivity-sso auth failed"
                        + ": errcode=" + error.errorCode
                        + ", errmsg=" + error.errorMessage);
            }

            @Override
            public void onComplete(Oauth2AccessToken token) {
                // save to preference
                WeiboTokenStore.saveToken(context, token);
                AccessTokenInfo user = userManager.createUser(token);
                userManager.saveUser(user);
                userManager.setCurrentUid(user.userId);
                DebugLog.logDebug("WeiboAccountManagerActivity-do sso auth success");
            }

            @Override
            public void onCancel() {
                DebugLog.logDebug("WeiboAccountManagerActivity-sso auth canceled");
            }

        });
    }

    @Override
    public void onDone() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the authorization screen's result back to the SDK, so it can call onComplete,
        // onError or onCancel on the listener given in startSsoAuth.
        WeiboManager.wbapi.authorizeCallback(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK here just as the close button does.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.btn_add) {
            // Authorization needs the network, so without it only a toast is shown.
            if (!NotesHelper.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
            } else {
                // The cookie sync singleton is created before CookieManager is used, as older
                // platform versions require.
                CookieSyncManager.createInstance(getApplicationContext());
                CookieManager cookieManager = CookieManager.getInstance();
                // clear web session cookies before authorizing
                cookieManager.removeAllCookie();
                startSsoAuth();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_account_manager);
        context = this;

        // The manager is a process-wide singleton and must be fetched before initViews builds the
        // adapter that reads from it.
        userManager = WeiboUserManager.getInstance(this);
        userManager.addOnUserChangedListener(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is needed because the singleton outlives this activity. Otherwise it would
        // keep a reference to a destroyed screen and keep calling onDone on it.
        userManager.removeOnUserChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
