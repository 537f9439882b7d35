/*
 * Lets the user write and send a share of a note to Weibo. The text box is filled from intent
 * extras or from the note's saved weibo_text column, attached pictures appear in a nine-picture
 * grid, and the user picks which stored account to post as. Account data comes from a
 * WeiboUserManager: its list is reloaded in onResume, and its change callback refreshes the
 * header. If no account with a token is present on resume, a login starts. Picture picking,
 * picture viewing and account management run as child activities whose results come back by
 * request code. Sending builds ShareParams, posts (first as a long weibo when a note bean was
 * passed), and finishes the activity without waiting for the outcome.
 */
package com.mitara.notes.share;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesDbUtils;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.data.TempFileProvider;
import com.mitara.notes.share.ShareController.LoginCallback;
import com.mitara.notes.share.ShareController.ResultCallback;
import com.mitara.notes.share.ShareController.ShareParams;
import com.mitara.notes.share.ShareController.ShareType;
import com.mitara.notes.share.WeiboUserManager.UserChangeListener;
import com.mitara.notes.share.v2.weibo.ShareException;
import com.mitara.notes.share.weibo.model.Bring2ShareActivityBean;
import com.mitara.notes.share.weibo.model.LongWeiboCreateBean;
import com.mitara.notes.share.weibo.model.LongWeiboCreateResultBean;
import com.mitara.notes.share.weibo.model.LongWeiboException;
import com.mitara.notes.share.weibo.model.TitleBean;
import com.mitara.notes.share.weibo.model.UserBean;
import com.mitara.notes.share.weibo.model.WeiboExceptionBean;
import com.mitara.notes.utils.BitmapWorkerTask;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.NotesLog;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.ChoosePictureBottomDialog;
import com.mitara.notes.widget.NinePicLayout;
import com.mitara.notes.widget.galleryview.ViewPagerActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.WeiboTokenStore;
import unnamed.WeiboUserStore;

public class ShareActivity extends ShareCenterActivity implements View.OnClickListener, UserChangeListener {

    /**
     * Note row id from the "id" extra, 0 when absent; it is the _id in the weibo_text load and
     * save queries and is also sent as the share's text field.
     */
    private long noteId = 0;
    private TextView textLimitView;
    private Button sendButton;
    private EditText editText;
    private LayoutInflater inflater;
    private TextView screenNameView;
    private BImageView avatarView;
    private LinearLayout accountContainer;
    /**
     * Number of users just before the account manager is opened; onActivityResult compares it with
     * the count afterwards to decide whether to close.
     */
    private int accountCountBefore = 0;
    private AccountPopupWindow accountPopupWindow;
    /**
     * Starts as the is_long_weibo extra, then follows whether imageUris is non-empty; it enables
     * Send without text, attaches images on send, and makes onStop persist the typed text.
     */
    private boolean hasImage;
    private String webpageUrl;
    private ImageView weiboImageView;
    private String longWeiboTitleUrl;
    /**
     * Columns read by loadWeiboText; only weibo_text is used.
     */
    public String[] projection = { "_id", "weibo_text" };
    private UserBean currentUser;
    /**
     * Cached copy of the manager's users, reloaded in onCreate and onResume; the popup adapter and
     * popup height read it live, and picking an account sorts it in place.
     */
    private List<UserBean> users;
    private NinePicLayout ninePicLayout;
    private ImageButton chooseImageButton;
    /**
     * Attached pictures in display order; on send, only the first one is decoded into a bitmap.
     */
    private List<Uri> imageUris;
    private ChoosePictureBottomDialog pictureDialog; 

    // To skip refreshing after WB accounts managed
    private boolean waitingAccountResult = false;
    /**
     * Limit in Unicode code points; the remaining-count label appears from 131 code points on.
     */
    private static final int MAX_WEIBO_TEXT_LENGTH = 140;
    private ShareType shareType = ShareType.WEIBO;
    private WeiboUserManager userManager;

    private String normalContent;
    private Context activityContext;
    private Bring2ShareActivityBean shareBean;
    /**
     * Decoded image_FileName extra, set only when the activity opens with an image; it feeds the
     * thumbnail task and is sent as the image path.
     */
    private String tempImagePath;
    /**
     * Registered in onCreate and unregistered in onDestroy; when the matching action arrives it
     * shows the keyboard for the focused view, and does nothing if no view has focus.
     */
    BroadcastReceiver keyguardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_keyguard_to_dismiss")) {
                View viewToShowKeyboard = getCurrentFocus();
                DebugLog.logDebug("mBroadcastReceiver_onReceiver");
                if (viewToShowKeyboard == null) {
                    return;
                }
                DebugLog.logDebug("mBroadcastReceiver_onReceiver_showKeyboard");
                NotesHelper.showKeyboard(viewToShowKeyboard);
            }
        }
    };

            /**
             * Without an authorized account this starts a login instead of opening the list. The
             * popup and its adapter are built once and reused, but the size, height and listeners
             * are set again on each show because the account count may have changed.
             */
            private void showAccountPopup(View anchorView) {

        if (!isWeiboAuthorized()) {
            login(shareType, null);
            return;
        }

        if (accountPopupWindow == null) {
            AccountListAdapter accountListAdapter = new AccountListAdapter();
            accountPopupWindow = new AccountPopupWindow(activityContext);
            accountPopupWindow.setAccountAdapter(accountListAdapter);

        }
        accountPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        accountPopupWindow.setFocusable(true);
        accountPopupWindow.setOutsideTouchable(true);
        accountPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        accountPopupWindow.setHeight(computePopupHeight());
        int offsetY = (int) getResources().getDimension(R.dimen.sinaweibo_share_popup_location_y);
        accountPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offsetY);

        accountPopupWindow.setOnListItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen account becomes current with a fresh lastUseTime, so sorting by
                // UserBean's natural ordering can reorder the list before it goes back to the
                // manager.
                screenNameView.setText(users.get(position).screenName);
                avatarView.setURL(users.get(position).profileImageUrl);
                currentUser = users.get(position);
                currentUser.lastUseTime = Calendar.getInstance().getTimeInMillis();
                Collections.sort(users);
                userManager.setUsers(users);
                userManager.addUsers(users);
                if (accountPopupWindow != null) {
                    accountPopupWindow.dismiss();
                }
            }

        });

        // Opens account management with request code 3, recording the current count and raising
        // waitingAccountResult so the next onResume does not start a login when returning.
        accountPopupWindow.setClickAccountSettingListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountPopupWindow != null) {
                    accountPopupWindow.dismiss();
                }
                Intent intent = new Intent(ShareActivity.this, AccountManagerActivity.class);
                if (shareType == ShareType.WEIBO) {
                    intent.putExtra("com.draberen.extra.user.TYPE", 1);
                }
                if (users != null)
                    accountCountBefore = users.size();
                waitingAccountResult = true;
                NotesHelper.startActivityForResultWithAnim(activityContext, intent
                        , 3);
            }
        });
    }

    /**
     * Posts the note as a long weibo first; only its success callback sends the ordinary post
     * built from sharePersonInfos, so a failed long post means the ordinary post is never sent.
     * The caller finishes the activity before either callback runs.
     */
    private void shareLongWeibo(Bring2ShareActivityBean shareBean, final ShareParams sharePersonInfos) {
        String longWbContent = shareBean.getLongWeiboContentWithHtml();
        DebugLog.logDebug("longWbContent: " + longWbContent);

        WeiboUserStore userStore = WeiboUserStore.getInstance(getApplicationContext());
        final ShareParams params = new ShareParams();

        LongWeiboCreateBean shareToNewLongWeibo = new LongWeiboCreateBean();
        String title = shareBean.getNotesTitle();
        shareToNewLongWeibo.setTitle(title);
        shareToNewLongWeibo.setContent(longWbContent);
        // Requires a current user in WeiboUserStore with a numeric UID; otherwise this throws
        // before anything is sent.
        shareToNewLongWeibo.setUid(Long.parseLong(userStore.getCurrentUser().UID));
        // Weibo app key
        shareToNewLongWeibo.setSource(Long.parseLong("0000000000"));

        TitleBean titleBean = new TitleBean();
        titleBean.setDisplay_name(title.trim());
        // The object field carries the trimmed note title serialized by Gson as a TitleBean.
        shareToNewLongWeibo.setObject((new Gson()).toJson(titleBean));
        shareToNewLongWeibo.setBiz_id(230927);
        // The note's long URL is used as the unique id of the long post.
        shareToNewLongWeibo.setUniq_id(shareBean.getLongUrl());

        params.setWeiboBean(shareToNewLongWeibo);
        shareWithListener(ShareType.LONG_WEIBO, params, new ResultCallback() {
            @Override
            public void onError(ShareException ex) {
                // The error message is parsed as a WeiboExceptionBean JSON; a 413 body gets an
                // extra size toast, and any parse failure falls back to a failure status with an
                // empty code.
                DebugLog.logMessage("onSharedFailed() Notes-Share-Weibo_Failed: " + ex.getMessage().trim());
                try {
                    WeiboExceptionBean entity = new Gson().fromJson(ex.getMessage(), WeiboExceptionBean.class);
                    if (entity.getError().contains("413 Request Entity Too Large")) {
                        Toast.makeText(ShareActivity.this, R.string.error_too_large, Toast.LENGTH_SHORT).show();
                    }
                    ToastHelper.showShareStatus(ToastHelper.ShareStatus.SHARED_FAILED, "" + entity.getError_code());
                } catch (Exception e) {
                    ToastHelper.showShareStatus(ToastHelper.ShareStatus.SHARED_FAILED, "");
                }
            }

            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                try {
                    // The reply is parsed only for logging: first as a create result, then as a
                    // LongWeiboException, and the ordinary share runs whichever shape matched or
                    // if neither did.
                    LongWeiboCreateResultBean resultBean = gson.fromJson(json, LongWeiboCreateResultBean.class);
                    DebugLog.logDebug("uniq_id get-> " + resultBean.getData().getUrl());
                } catch (Exception e) {
                    try {
                        LongWeiboException resultException = gson.fromJson(json, LongWeiboException.class);
                        DebugLog.logToCommon("createLongWeibo Error: code:" + resultException.getCode() + "  msg: "
                                + resultException.getMsg());
                    } catch (Exception e2) {
                        DebugLog.logToCommon("createLongWeibo Error: " + e2.getMessage());
                    }
                }

                // Sends with the activity's shareType, not LONG_WEIBO, so this is the ordinary
                // post following the long one.
                share(shareType, sharePersonInfos);
            }
        });
    }

    /**
     * Code points are counted, so a surrogate pair counts once. Send stays enabled while an image
     * is attached even with no text. For example, 135 code points shows "5", 150 shows "-10", and
     * 130 or fewer clears the label.
     */
    private void updateTextLimit(String s) {
        int length = NotesHelper.countCodePoints(s);
        sendButton.setEnabled(hasImage || length > 0);
        if (length > (MAX_WEIBO_TEXT_LENGTH - 10)) {
            textLimitView.setTextColor(Color.RED);
            textLimitView.setText(String.valueOf((MAX_WEIBO_TEXT_LENGTH - length)));
        } else {
            textLimitView.setText("");
        }
    }

    /**
     * A current user without a screen name is handed back to the manager through setCurrentUser
     * and not shown; the header changes only for a user that has a screen name.
     */
    private void refreshCurrentUser() {
        currentUser = userManager.getCurrentUser();
        if (currentUser != null) {
            if (TextUtils.isEmpty(currentUser.screenName)) {
                userManager.setCurrentUser(currentUser);
            } else {
                screenNameView.setText(currentUser.screenName);
                avatarView.setURL(currentUser.profileImageUrl);
            }
        }
    }

    /**
     * True only when at least one user is cached, the share type is WEIBO and a token is stored;
     * an empty list fails even with a token.
     */
    private boolean isWeiboAuthorized() {
        return !(users == null || users.isEmpty()) && shareType == ShareType.WEIBO && WeiboTokenStore.hasToken(activityContext.getApplicationContext());
    }

    /**
     * hasImage is recomputed from the list each time. INVISIBLE, not GONE, keeps the grid's space
     * in the layout when it empties.
     */
    private void updateNinePicLayout() {
        ninePicLayout.updateChildViews(imageUris);

        if (!imageUris.isEmpty()) {
            hasImage = true;
            ninePicLayout.setVisibility(View.VISIBLE);
        } else {
            hasImage = false;
            ninePicLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The text is read on the calling thread before the update is posted through NotesDbUtils, so
     * the database write works on a snapshot of the box.
     */
    private void saveWeiboText() {
        final String weiboText = editText.getEditableText().toString();
        NotesDbUtils.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("weibo_text", weiboText);
                getContentResolver().update(NotesProvider.notesFileUri, values, "_id =" + noteId, null);
            }
        });
    }

    /**
     * Runs synchronously. It returns the first matching row's weibo_text, or "" when the cursor is
     * null or no row matches; a NULL column value comes back as null.
     */
    private synchronized String loadWeiboText() {
        String text = "";
        Cursor cursor = getContentResolver().query(NotesProvider.notesFileUri, projection, "_id =" + noteId,
                null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("weibo_text");
                    text = cursor.getString(index);
                    break;
                }
            } finally {
                cursor.close();
            }
        }
        return text;
    }

    /**
     * Height follows the account count: 1 gives top+bottom, 2 to 4 add one center height per extra
     * row (3 users give top+bottom+2×center), and 0 or 5 or more use the fixed popup height.
     */
    private int computePopupHeight() {
        Resources r = activityContext.getResources();
        int len = users.size();
        int itLogicHeight = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_list);
        int itemHeightTop = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_top_list);
        int itemHeightCenter = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_center);
        int itemHeightBottom = r.getDimensionPixelSize(R.dimen.folder_popup_window_height_bottom);

        return len == 1 ? (itemHeightTop + itemHeightBottom)
                   : 1 < len && len < 5 ? (itemHeightTop + itemHeightBottom + itemHeightCenter * (len - 1))
                     : r.getDimensionPixelSize(R.dimen.folder_popup_window_height);
    }

    /**
     * Reads the activity's users list directly, so notifying it after the list changes shows the
     * new order. Row 0 uses the top layout and the others use the middle layout; convertView is
     * not reused.
     */
    class AccountListAdapter extends BaseAdapter {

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
            View itemView;
            if (position == 0) {
                itemView = inflater.inflate(R.layout.sinaweibo_share_accountmanage_top_item, null);
            } else {
                itemView = inflater.inflate(R.layout.sinaweibo_share_accountmanage_middle_item, null);
            }
            TextView screenName = (TextView) itemView.findViewById(R.id.weibo_account_screen_name);
            BImageView profileImg = (BImageView) itemView.findViewById(R.id.weibo_account_profile);
            ImageView selected = (ImageView) itemView.findViewById(R.id.weibo_account_selected);
            UserBean user = users.get(position);
            if (user != null) {
                screenName.setText(user.screenName);
                profileImg.setURL(user.profileImageUrl);
                profileImg.setCorners(4);
                // The check mark shows only when both UIDs exist and are equal; a missing UID or
                // no current user leaves it hidden.
                if (user.UID == null || currentUser == null) {
                    selected.setVisibility(View.INVISIBLE);
                } else if (user.UID.equals(currentUser.UID)) {
                    selected.setVisibility(View.VISIBLE);
                } else {
                    selected.setVisibility(View.INVISIBLE);
                }
            }
            return itemView;
        }
    }

    /**
     * Refreshes the header from the manager, then clears the manager's users.
     */
    @Override
    public void onUserChanged() {
        refreshCurrentUser();
        userManager.clearUsers();
    }

    /**
     * Request codes: 2 commits the temporary capture file as a .jpg, 1 takes the picked content
     * URI, 3 is the account manager, and 256 is the picture viewer. Anything other than RESULT_OK
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    Uri fileUri = TempFileProvider.commitTempFile(".jpg", null, this);
                    // The new URI goes both into imageUris and straight into the grid before
                    // updateNinePicLayout redraws it from the list.
                    imageUris.add(fileUri);
                    ninePicLayout.addImgUri(fileUri);
                    NotesLog.logInfo("ShareActivity", "SELECT_IMAGE: " + fileUri.toString());
                    updateNinePicLayout();
                    break;
                case 1:
                    imageUris.add(data.getData());
                    ninePicLayout.addImgUri(data.getData());
                    NotesLog.logInfo("ShareActivity", "SELECT_IMAGE: " + data.getData().toString());
                    updateNinePicLayout();
                    break;
                case 3:
                    int usersCountNow = userManager.getUsers().size();
                    // Closes only when accounts existed before the manager opened and none remain
                    // now; starting with no accounts never closes here.
                    if (accountCountBefore > 0 && usersCountNow == 0) {
                        finish();
                    }
                    break;
                case 256:
                    // The viewer's returned list replaces the attachments wholesale, so pictures
                    // removed there drop out; a missing nine_pic extra would throw in the loop.
                    imageUris.clear();
                    List<String> deleteUriStringList = data.getStringArrayListExtra("nine_pic");
                    for (String uri : deleteUriStringList) {
                        imageUris.add(Uri.parse(uri));
                        DebugLog.logDebug("File_2_Send: " + uri);
                    }
                    updateNinePicLayout();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The first two checks are independent ifs; Close and Send form their own else-if chain.
        int id = view.getId();
        if (id == R.id.share_account_content) {
            showAccountPopup(screenNameView);
        }
        if (id == R.id.chooseImgButton) {
            pictureDialog.show();
        }
        if (id == R.id.weibosdk_btnClose) {
            NotesHelper.postHideKeyboard(editText);
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.weibosdk_btnSend) {
            // Checks run in order: network first, then isReadyToShare, then the stored token; a
            // failure at any step stops the send.
            if (!NotesHelper.isNetworkAvailable(this)) {
                ToastHelper.showToast(R.string.toast_net_error, Toast.LENGTH_SHORT);
            } else if (isReadyToShare(shareType)) {
                if (shareType == ShareType.WEIBO
                        && !WeiboTokenStore.hasToken(activityContext.getApplicationContext())) {
                    // The login callback is empty, so the activity stays open and the user presses
                    // Send again after logging in.
                    login(shareType, new LoginCallback() {
                        @Override
                        public void onResult(boolean succeed) {
                        }
                    });
                    NotesLog.logInfo("ShareActivity", "start longin");
                } else {
                    NotesLog.logInfo("ShareActivity", "start share");
                    // For example, 141 code points gives 1 > 0, so a toast shows and nothing is
                    // sent; exactly 140 passes.
                    int wordCount = NotesHelper.countCodePoints(editText.getText().toString());
                    if (wordCount - MAX_WEIBO_TEXT_LENGTH > 0) {
                        ToastHelper.showToast(R.string.sinaweibo_share_text_limit_exceeded, Toast.LENGTH_LONG);
                        return;
                    }

                    if (imageUris.isEmpty()
                            && TextUtils.isEmpty(editText.getText().toString())) {
                        ToastHelper.showToast(R.string.share_to_weibo_content_null_error, Toast.LENGTH_LONG);
                        return;
                    }

                    // The note id travels as the text field and the typed words as content; empty
                    // text is replaced by the default string, which is only reachable with an
                    // image because the check above already stops when both are empty.
                    ShareParams shareNorParams = new ShareParams();
                    shareNorParams.setText(noteId + "");

                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        shareNorParams.setContent(getResources().getString(R.string.sinaweibo_share_default_text));
                    } else {
                        shareNorParams.setContent(editText.getText().toString());
                    }
                    // Only the first picture is decoded into a bitmap, and the image path list
                    // always holds tempImagePath, not the other grid URIs.
                    if (hasImage) {
                        if (!imageUris.isEmpty()) {
                            List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                            String path = Uri.decode(NotesHelper.getFilePathFromUri(imageUris.get(0)));
                            DebugLog.logDebug("File to Share : " + path + String.valueOf(imageUris.get(0)));
                            DebugLog.logDebug("File to Share : " + path);
                            bitmaps.add(BitmapFactory.decodeFile(path));
                            shareNorParams.setBitmaps(bitmaps);
                        }
                        List<String> imagePaths = new ArrayList<String>();
                        imagePaths.add(tempImagePath);
                        shareNorParams.setImagePaths(imagePaths);

                    }

                    // Share to new long weibo.
                    if (shareType == ShareType.WEIBO && shareBean != null) {
                        // The activity finishes right away; the ordinary post is sent later from
                        // the long post's success callback.
                        shareLongWeibo(shareBean, shareNorParams);
                        NotesHelper.postHideKeyboard(editText);
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        share(shareType, shareNorParams);
                        NotesHelper.postHideKeyboard(editText);
                        setResult(RESULT_OK);
                        finish();
                    }
                    // finish() does not end this method, so the broadcast is still sent after
                    // either branch.
                    sendBroadcast(new Intent("share_action_send"));
                }
            } else {
                // isReadyToShare returned false, so a login starts instead of a send.
                login(shareType, new LoginCallback() {
                    @Override
                    public void onResult(boolean succeed) {
                    }
                });
                NotesLog.logInfo("ShareActivity", "start longin");
            }
        }
    }

    /**
     * Order matters: imageUris exists before the intent's image is added. The box text is then set
     * in rising priority: normal content or saved text, then webpageUrl, then longWeiboTitleUrl,
     * each later one replacing the earlier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sinaweibo_share);
        activityContext = this;
        imageUris = new ArrayList<Uri>();
        Intent intent = getIntent();
        shareBean = intent.getParcelableExtra("bing_2_share_content");

        noteId = intent.getLongExtra("id", 0);
        // getExtras() is dereferenced, so the activity must be started with at least one extra.
        webpageUrl = intent.getExtras().getString("share_weibo_webpage");
        longWeiboTitleUrl = intent.getExtras().getString("long_weibo_title_url");
        // is_long_weibo decides the mode: true takes the image path and saved text, false takes
        // normal_weibo_content.
        hasImage = intent.getBooleanExtra("is_long_weibo", false);
        if (hasImage) {
            Uri uri;
            tempImagePath = (String) NotesHelper.getExtra(intent, "image_FileName");
            tempImagePath = Uri.decode(tempImagePath);
            uri = Uri.parse(tempImagePath);
            imageUris.add(uri);
        } else {
            normalContent = (String) NotesHelper.getExtra(intent, "normal_weibo_content");
        }

        ninePicLayout = (NinePicLayout) findViewById(R.id.ninePicRelativeLayout);

        // Tapping a grid picture opens the viewer on that index with request code 256; its reply
        // rebuilds imageUris in onActivityResult.
        ninePicLayout.setOnNinePicClickListener(new NinePicLayout.OnNinePicClickListener() {
            @Override
            public void onNinePicClick(List<String> strings, int i) {
                DebugLog.logDebug("SelestUri ID: " + i);

                Intent startIntent = new Intent(ShareActivity.this, ViewPagerActivity.class);
                startIntent.putStringArrayListExtra("nine_pic", (ArrayList<String>) strings);
                startIntent.putExtra("select_id", i);
                ShareActivity.this.startActivityForResult(startIntent, 256);

            }
        });
        weiboImageView = (ImageView) findViewById(R.id.weibosdk_ivImage);

        chooseImageButton = (ImageButton) findViewById(R.id.chooseImgButton);
        chooseImageButton.setOnClickListener(this);

        Button closeButton = (Button) findViewById(R.id.weibosdk_btnClose);
        closeButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.weibosdk_btnSend);
        sendButton.setOnClickListener(this);
        textLimitView = (TextView) findViewById(R.id.weibosdk_tv_text_limit);
        screenNameView = (TextView) findViewById(R.id.share_screen_name);
        avatarView = (BImageView) findViewById(R.id.share_profile_image);
        accountContainer = (LinearLayout) findViewById(R.id.share_account_content);
        accountContainer.setPadding(getResources().getDimensionPixelSize(R.dimen.weibo_account_content_padding), 0, 0, 0);
        accountContainer.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.weibosdk_etEdit);
        if (!hasImage) {
            // Without an image, normal_weibo_content must be present, because its length places
            // the cursor.
            editText.setText(normalContent);
            editText.setSelection(normalContent.length());
        } else {
            String savedText = loadWeiboText();
            editText.setText(savedText);
        }

        if (!TextUtils.isEmpty(webpageUrl)) {
            editText.setText(webpageUrl);
            editText.setSelection(webpageUrl.length());
        }

        if (!TextUtils.isEmpty(longWeiboTitleUrl)) {
            editText.setText(longWeiboTitleUrl);
            editText.setSelection(editText.getEditableText().toString().length());
        }

        // Keeps the counter and Send button in step with every edit.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    updateTextLimit(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The text was set before the watcher was attached, so the counter is updated once by hand
        // here.
        updateTextLimit(editText.getText().toString());
        // The manager is built after the views are bound because refreshCurrentUser writes to
        // screenNameView and avatarView.
        userManager = new WeiboUserManager(getApplicationContext(), shareType);
        userManager.setOnUserChangeListener(this);
        users = userManager.getUsers();
        refreshCurrentUser();

        // In image mode the single picture shows as a thumbnail loaded in the background, sized 50
        // and 60 pixels below the thumbnail dimension, and the grid is removed with GONE.
        if (hasImage) {
            BitmapWorkerTask task = new BitmapWorkerTask(weiboImageView, activityContext);
            task.setRequestedSize(
                    getResources().getDimensionPixelSize(R.dimen.sinaweibo_share_image_thumbnail_size) - 50,
                    getResources().getDimensionPixelSize(R.dimen.sinaweibo_share_image_thumbnail_size) - 60);
            task.execute(Uri.parse(tempImagePath));
            ninePicLayout.setVisibility(View.GONE);
        } else {
            ninePicLayout.setVisibility(View.INVISIBLE);
            weiboImageView.setVisibility(View.GONE);
        }

        inflater = LayoutInflater.from(this);
        // The two request codes passed here are the 1 and 2 handled in onActivityResult.
        pictureDialog = new ChoosePictureBottomDialog(this, 1, 2);

        IntentFilter colFilter = new IntentFilter();
        colFilter.addAction("action_keyguard_to_dismiss");
        registerReceiver(keyguardReceiver, colFilter);

    }

    /**
     * Detaching the listener and clearing the manager stops callbacks from reaching this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(keyguardReceiver);
        if (userManager != null) {
            userManager.setOnUserChangeListener(null);
            userManager = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden only when some view has focus.
        View focusView = getCurrentFocus();
        if (focusView != null) {
            NotesHelper.postHideKeyboard(focusView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Users are reloaded on each resume because the account manager or a login may have
        // changed them.
        users = userManager.getUsers();
        if (isWeiboAuthorized()) {
            editText.requestFocus();
        } else {
            // Returning from account management skips the login once; the flag is then cleared so
            // later resumes log in again. A failed login closes the activity.
            if (!waitingAccountResult) {
                login(shareType, new LoginCallback() {
                    @Override
                    public void onResult(boolean succeed) {
                        if (!succeed) {
                            refreshCurrentUser();
                            DebugLog.logDebug("onLoginFinished" + succeed);
                            finish();
                        }
                    }
                });
            }
            waitingAccountResult = false;
        }
        refreshCurrentUser();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // sFlagD is true only between onStart and onStop of this activity.
        NotesHelper.sFlagD = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        NotesHelper.sFlagD = false;
        // The text is saved only in image mode, matching onCreate, which restores saved text only
        // in that mode.
        if (hasImage) {
            saveWeiboText();
        }
    }
}
