/*
 * Lists the share accounts held by a WeiboUserManager and lets the user add or remove them. The
 * activity registers itself as the manager's change listener, and each change posts message 1 to a
 * Handler, which reloads the shared `users` list and switches between the list and the empty-state
 * text. The row adapter reads that same `users` field, so the field must be replaced before the
 * adapter is notified. Adding an account checks the network, clears WebView cookies and starts
 * authorization through the ShareProvider built in onCreate, and activity results are passed back
 * to that provider. Close and back both finish with RESULT_OK.
 */
package com.mitara.notes.share;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.notes.StatusBarActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.share.weibo.model.UserBean;
import com.mitara.notes.utils.NotesHelper;

import java.util.List;

import mitara.app.MenuDialogCompat;

/**
 * "账号管理", manage the weibo share accounts
 */
public class AccountManagerActivity extends StatusBarActivity implements View.OnClickListener,
        WeiboUserManager.UserChangeListener {

    public ListView accountList;

    /**
     * Source of the user list. It is set to null in onDestroy, after its listener has been
     * removed.
     */
    private WeiboUserManager accountManager;

    /**
     * The adapter indexes this list in getCount and getView, so it must be non-null before the
     * adapter is attached in onCreate.
     */
    private List<UserBean> users;

    private BaseAdapter userAdapter;

    private LayoutInflater inflater;
    /**
     * Shared by the row's remove click, which rotates to 90 degrees, and the dialog dismiss, which
     * rotates back to 0. Each new animation replaces the stored reference.
     */
    private ObjectAnimator rotateAnimator;
    private TextView emptyView;
    /**
     * Provider for accountType, created in onCreate before any click listener is registered.
     * onClick calls it without a null check.
     */
    private ShareProvider resultHandler = null;
    private ShareController loginHelper;
    /**
     * Picks both the provider and the user manager in onCreate, so the two always refer to the
     * same service.
     */
    private ShareController.ShareType accountType = ShareController.ShareType.WEIBO;

    /**
     * A Handler built without a Looper binds to the thread that constructs it, here the activity's
     * main thread, so view updates in handleMessage run on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. Any other message is ignored.
            switch (msg.what) {
                case 1:
                    users = accountManager.getUsers();
                    // When the list is empty, only the visibility changes and the adapter is not
                    // notified. The next non-empty refresh notifies it.
                    if (users.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        accountList.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        accountList.setVisibility(View.VISIBLE);
                        userAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * `view` is the row's remove button. Its tag holds the UserBean bound in getView.
     */
    private void showDeleteDialog(final View view) {
        MenuDialogCompat builder = new MenuDialogCompat(this);

        builder.setTitle(R.string.sinaweibo_delete_account_dialog_confirm);
        builder.setPositiveRedButton(R.string.delete_note_confirm, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBean user = (UserBean) view.getTag();
                accountManager.addUser(user);
            }
        });
        builder.show();
        // The listener is attached after show(), but it still fires on the later dismissal. It
        // rotates the button back to 0 whichever way the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                rotateAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 0.0f).setDuration(150);
                rotateAnimator.start();
            }
        });
    }

    @Override
    public void onUserChanged() {
        // A message is posted instead of touching views directly, so the refresh runs on the
        // Handler's thread whatever thread reports the change.
        handler.sendEmptyMessage(1);
        accountManager.clearUsers();
    }

    /**
     * Row view holder, stored as the row's tag so that recycled rows skip findViewById.
     */
    static class UserItemViews {
        BImageView avatar;

        TextView screenName;

        ImageView removeButton;
    }

    /**
     * Reads the activity's `users` field on every call, so a list replaced in handleMessage shows
     * up after notifyDataSetChanged.
     */
    class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserItemViews itemViews;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sinaweibo_account_manager_item, null);
                itemViews = new UserItemViews();
                itemViews.avatar = (BImageView) convertView.findViewById(R.id.account_item_profile);
                itemViews.screenName = (TextView) convertView
                        .findViewById(R.id.account_item_screen_name);
                itemViews.removeButton = (ImageView) convertView
                        .findViewById(R.id.account_item_remove);
                convertView.setTag(itemViews);
            } else {
                itemViews = (UserItemViews) convertView.getTag();
            }
            UserBean user = users.get(position);
            itemViews.avatar.setURL(user.profileImageUrl);
            itemViews.screenName.setText(user.screenName);
            // The tag and the listener are set on every bind, because a recycled row may now show
            // a different user.
            itemViews.removeButton.setTag(user);
            itemViews.removeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // Turns the button 90 degrees over 150 ms before the confirm dialog opens. The
                    // dialog's dismiss listener turns it back.
                    rotateAnimator = ObjectAnimator.ofFloat(view, View.ROTATION, 90.0f).setDuration(
                            150);
                    rotateAnimator.start();
                    showDeleteDialog(view);
                }
            });
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        if (null != resultHandler){
            resultHandler.onActivityResult(this, arg0, arg1, arg2);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.weibo_account_close) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (id == R.id.weibo_account_add) {
            // Without a network, a toast is shown and the method returns before any cookies are
            // cleared.
            if (!NotesHelper.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // createInstance is called before CookieManager is used. removeAllCookie then drops
            // stored WebView cookies, so authorization starts without an earlier web session.
            CookieSyncManager.createInstance(getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            // The callback ignores the success flag.
            resultHandler.authorize(this, new ShareController.LoginCallback() {
                @Override
                public void onResult(boolean success) {
                }
            }, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sinaweibo_account_manager);
        Intent intent = getIntent();
        intent.getIntExtra("com.draberen.extra.user.TYPE", 1);
        // The provider is created before the views. After that, `users` is loaded before
        // setAdapter so getCount never sees null.
        loginHelper = new ShareController(this);
        resultHandler = loginHelper.createProvider(accountType);
        accountList = (ListView) findViewById(R.id.sinaweibo_account_list);
        accountManager = new WeiboUserManager(getApplicationContext(), accountType);
        users = accountManager.getUsers();
        inflater = LayoutInflater.from(this);
        userAdapter = new UserListAdapter();
        accountList.setAdapter(userAdapter);
        emptyView = (TextView) findViewById(R.id.sinaweibo_account_empty);
        if (accountType == ShareController.ShareType.WEIBO) {
            emptyView.setText(getResources().getString(R.string.sinaweibo_account_empty));
        } else {
            emptyView.setText(getResources().getString(R.string.twitter_account_empty));
        }
        accountList.setEmptyView(new TextView(this));
        findViewById(R.id.weibo_account_close).setOnClickListener(this);
        findViewById(R.id.weibo_account_add).setOnClickListener(this);

        // Registered last, because the handler message reads emptyView and userAdapter, which must
        // already exist.
        accountManager.setOnUserChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accountManager != null) {
            // Unregisters so the manager no longer calls into a destroyed activity.
            accountManager.setOnUserChangeListener(null);
            accountManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The shared flag is true between onStart and onStop, and false once this activity stops.
        NotesHelper.sInForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotesHelper.sInForeground = false;
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button and reports RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
