/*
 * Previews a note before it is shared as a web page, filling two layouts: previewLayout always
 * receives each text or image block, while weiboPreviewLayout receives a second copy only while
 * the note's line count from the intent stays under the configured limit. Tapping next asks for
 * sync permission, then hands the note id to the presenter built in onCreate with this activity as
 * its host. The host methods here show and close a progress dialog, open the share chooser and
 * start other screens. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * replays a tap on next for one action and closes the screen for the other. For notes with more
 * than five image tags, scroll and layout listeners free the bitmaps of images scrolled out of
 * view and reload them from cached URIs when they come back.
 */
package com.mitara.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesProvider;
import com.mitara.notes.preview.Preview;
import com.mitara.notes.share.ShareChooserItems;
import com.mitara.notes.share.weibo.model.Bring2ShareActivityBean;
import com.mitara.notes.sync.SyncPermissionHelper;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesConstants;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.v2.share.Convert2PicturePreviewActivity;
import com.mitara.notes.v2.widget.ChooserDialog;
import com.mitara.notes.share.webpage.AccountProvider;
import com.mitara.notes.share.webpage.SmartisanAccountProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mitara.app.SmartisanProgressDialogCompat;

import unnamed.PicDragItem;
import unnamed.NotesStorage;
import unnamed.FileUriUtils;

public class WebPageSharePreviewActivity extends Convert2PicturePreviewActivity implements ActivityHost {

    /**
     * Public so the broadcast receiver can click it; it is the layout's long-weibo send button,
     * relabelled as next.
     */
    public TextView nextButton;
    private String webpageTitle;
    /**
     * Gets the note id in startShare, and gets onComplete whenever the progress dialog is
     * dismissed.
     */
    private ProgressListener presenter;
    /**
     * Holds the intent's note body at first, then the stored detail column once a share has
     * started; isLimitImageLoading counts the image tags in it.
     */
    private String content;
    private boolean finishedFlag = false;
    /**
     * Line count from the intent, 0 when absent; the second preview copy is built only while it is
     * under the configured maximum.
     */
    private int lineCount = 0;
    private ScrollView scrollView = null;
    /**
     * Created on the first cacheImage call and grows in call order; updateImagesInRect looks
     * entries up by the index kept in each image child's tag.
     */
    private ArrayList<Uri> cachedUris = null;
    /**
     * Stays -1 when the intent carries no note id, and queryDetail then selects _id = -1.
     */
    private long noteId = -1;
    private LinearLayout previewLayout;
    private LinearLayout weiboPreviewLayout;

    /**
     * 2 gives markdown previews and makes isSelectionMode true, 1 gives rich text when draw items
     * are supplied, and any other value gives plain text.
     */
    private int formatMode = 0;
    /**
     * Created lazily in refresh and reused for later shares.
     */
    private SmartisanProgressDialogCompat progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        IntentFilter intentFilter = new IntentFilter("com.mitara.notes.RECEVIVE_TICKET");
        intentFilter.addAction("share_action_send");
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(receiver, intentFilter);

        // createAccountProvider is public and non-final, so a subclass can supply a different
        // provider here.
        presenter = new WebpageSharePresenter(getApplicationContext(), this,
                createAccountProvider());
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.layout_share_to_weibo_preview_body;
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Defaults when an extra is missing: note id -1, line count 0, format mode 0.
        noteId = intent.getLongExtra("notesid", -1);
        content = (String)NotesHelper.getExtra(intent, "content");
        lineCount = intent.getIntExtra("webpage_notes_line_count", 0);
        webpageTitle = (String)NotesHelper.getExtra(intent, "webpage_title");
        formatMode = intent.getIntExtra("format_mode", 0);
    }

    @Override
    protected void initViews() {
        nextButton = (TextView) findViewById(R.id.button_save_and_send_long_weibo);
        nextButton.setText(R.string.share_notes_next);
        nextButton.setOnClickListener(this);
        // The save-picture button is hidden, so only next and cancel are active, and onClick
        // handles both.
        findViewById(R.id.button_save_pic).setVisibility(View.GONE);
        findViewById(R.id.button_cancel).setOnClickListener(this);

        previewLayout = (LinearLayout) findViewById(R.id.webPagePreView);
        weiboPreviewLayout = (LinearLayout) findViewById(R.id.web_page_weibo_preview);

        // When the footer is not the normal one, both previews use the background without a
        // signature.
        if (!NotesHelper.isFooterNormal()) {
            previewLayout.setBackgroundResource(R.drawable.weibo_background_nosignature);
            weiboPreviewLayout.setBackgroundResource(R.drawable.weibo_background_nosignature);
        }
        scrollView = (ScrollView) findViewById(R.id.webpage_scrollview_edit);

        // Installs listeners only when isLimitImageLoading is true, which reads content, so the
        // intent extras must already be loaded.
        setupScrollListeners();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_save_and_send_long_weibo) {
            // The share starts only when the callback reports the permission as granted; a denial
            // leaves the screen unchanged.
            new SyncPermissionHelper().requestPermission(WebPageSharePreviewActivity.this, new PermissionCheckActivity.PermissionResultCallback() {
                @Override
                public void onRequestPermissionsResult(boolean granted) {
                    if (granted) {
                        NotesHelper.throttleClick(nextButton, 2000);
                        startShare();
                        // content is replaced with the stored detail only after the presenter has
                        // the id; queryDetail returns null if the row cannot be read.
                        content = queryDetail(noteId);
                    }
                }
            });
        } else if (id == R.id.button_cancel) {
            finish();
        }
    }

    protected void startShare() {
        presenter.onProgress(noteId);
    }

    private boolean isWithinLineLimit() {
        // The field read from the intent is compared with the integer resource, e.g. with a limit
        // of 40, 39 lines pass and 40 do not.
        return lineCount < getResources().getInteger(R.integer.config_longweibo_maxline);
    }

    @Override
    public void refresh() {
        // Reuses one dialog across calls, but the dismiss listener is set again on each call.
        if (null == progressDialog) {
            progressDialog = new SmartisanProgressDialogCompat(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        // Dismissal by saveContent or by the user cancelling, which setCancelable(true) allows,
        // both reach presenter.onComplete.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.onComplete();
            }
        });
        progressDialog.show();
    }

    @Override
    public void saveContent() {
        // Acts only on a dialog that is showing, so a call before refresh or a second call does
        // nothing; the dismissal fires the listener set in refresh.
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected ViewGroup getBodyView() {
        // The superclass gets the full preview, not the second copy.
        return previewLayout;
    }

    private void setupScrollListeners() {
        // Without a scroll view, or with five or fewer image tags, no listeners are added and
        // images are never recycled.
        if (scrollView != null && isLimitImageLoading()) {
            ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
            if (viewTreeObserver != null) {
                viewTreeObserver.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Every scroll re-checks which images are on screen.
                        updateVisibleImages();
                    }
                });

                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removes itself so this runs only after the first layout pass.
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateVisibleImages();

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                updateVisibleImages();
                            }
                        };
                        // A second check 500 ms later covers children whose size settles after
                        // that first layout.
                        scrollView.postDelayed(runnable, 500);
                    }
                });
            }
        }
    }

    @Override
    public boolean isLimitImageLoading() {
        // Six image tags give true, five give false.
        int count = NotesHelper.countImageTags(content);
        return count > 5;
    }

    @Override
    public void cacheImage(Uri uri) {
        if (null == cachedUris) {
            cachedUris = new ArrayList<Uri>();
        }
        cachedUris.add(uri);
    }

    @Override
    public void addImageViewToRootView(LayoutInflater inflater, String note, String imageDescription, int height) {
        // The second copy is added only within the line limit; the superclass call below runs
        // either way.
        if (isWithinLineLimit()) {
            View imageItem = inflater.inflate(R.layout.convert_to_picture_preview_weibo_image_item, null, false);
            ImageView imageView = (ImageView) imageItem.findViewById(R.id.weibo_note_image);
            imageView.getLayoutParams().height = height;

            Uri uri = null;
            // A file path is resolved against the attachment folder and turned into a URI through
            // FileUriUtils; any other string is parsed as a URI directly.
            if (NotesHelper.isFilePath(note)) {
                uri = FileUriUtils.getUriForFile(imageItem.getContext(), new File(NotesStorage.ATTACH_FOLDER, note));
            } else {
                uri = Uri.parse(note);
            }
            ImageLoader.getInstance().displayImage(uri.toString(), imageView);

            TextView description = (TextView) imageItem.findViewById(R.id.weibo_image_describe);
            description.setText(imageDescription);
            // TextUtils.isEmpty treats null and "" alike, so both hide the description.
            description.setVisibility(TextUtils.isEmpty(imageDescription) ? View.GONE : View.VISIBLE);
            weiboPreviewLayout.addView(imageItem);
        }
        super.addImageViewToRootView(inflater, note, imageDescription, height);
    }

    @Override
    public void addViewToRootView(LayoutInflater inflater, String inputResult, int lineCount, List<PicDragItem> drawItems) {
        // The lineCount parameter shadows the field: it goes to setPlainText only, while
        // isWithinLineLimit reads the field.
        if (formatMode == 2) {
            Preview markDownView = (Preview)inflater.inflate(R.layout.markdown_view_item, null, false);
            markDownView.setPlainText(inputResult, lineCount);
            previewLayout.addView(markDownView);
            // The markdown and plain branches return early once the limit is reached, and the
            // rich-text branch uses an if; all three skip the second copy in the same way.
            if (!isWithinLineLimit()) return;
            Preview weiboView = (Preview) inflater.inflate(R.layout.markdown_view_item, null, false);
            weiboView.setPlainText(inputResult, lineCount);
            weiboPreviewLayout.addView(weiboView);
        } else if (formatMode == 1 && drawItems != null) {
            Preview richTextView = (Preview)inflater.inflate(R.layout.rtftext_view_item, null, false);
            richTextView.setRichText(inputResult, drawItems);
            previewLayout.addView(richTextView);
            if (isWithinLineLimit()) {
                Preview weiboView = (Preview) inflater.inflate(R.layout.rtftext_view_item, null, false);
                weiboView.setRichText(inputResult, drawItems);
                weiboPreviewLayout.addView(weiboView);
            }
        } else {
            TextView textItem = (TextView)inflater.inflate(R.layout.convert_to_picture_preview_weibo_text_item, null, false);
            textItem.setText(inputResult);
            previewLayout.addView(textItem);
            if (!isWithinLineLimit()) return;
            TextView weiboTextItem = (TextView)inflater.inflate(R.layout.convert_to_picture_preview_weibo_text_item, null, false);
            weiboTextItem.setText(inputResult);
            weiboPreviewLayout.addView(weiboTextItem);
        }
    }

    private void updateVisibleImages() {
        Rect rect = new Rect();
        // The scroll view's hit rect is in its parent's coordinates.
        scrollView.getHitRect(rect);
        updateImagesInRect(rect);
    }

    private void updateImagesInRect(Rect hitRect) {
        // Only previewLayout children are checked; images in weiboPreviewLayout are loaded once
        // and are not recycled here.
        int count = previewLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = previewLayout.getChildAt(i);
            if (child == null) {
                continue;
            }
            // Children without this tag, such as text blocks, are skipped.
            Object tag = child.getTag(R.id.weibo_note_image);
            if (tag == null) {
                continue;
            }

            // bit 0x1000 marks a recycled image, the low bits index cachedUris
            int indicator = ((Integer) tag).intValue();
            // Trace for index 3: while it is on screen the tag is 3; once it scrolls off, the tag
            // becomes 0x1003 and the bitmap is freed; on return, 0x1003 & 0x1000 is nonzero, the
            // index 3 fetches cachedUris.get(3), and the tag goes back to 3. The mask caps the
            // index at 4095.
            int recycleIndicator = indicator & 0x1000;
            indicator &= 0xfff;
            ImageView imageView = (ImageView) child.findViewById(R.id.weibo_note_image);
            if (imageView == null) {
                continue;
            }

            if (recycleIndicator > 0) {
                // getLocalVisibleRect returns true when any part of the child is on screen.
                if (child.getLocalVisibleRect(hitRect)) {
                    Uri cachedUri = cachedUris.get(indicator);
                    if (imageView != null) {
                        child.setTag(R.id.weibo_note_image, Integer.valueOf(indicator));
                        loadImage(imageView, cachedUri);
                    }
                }
            } else {
                // A loaded image is recycled only when it is fully off screen, and it is marked so
                // the next pass reloads it.
                if (!child.getLocalVisibleRect(hitRect)) {
                    child.setTag(R.id.weibo_note_image, Integer.valueOf(0x1000 | indicator));
                    recycleImage(imageView);
                }
            }
        }
    }

    private void recycleImage(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only bitmap drawables are freed; other drawables are left in place.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    // The placeholder goes in before recycle, so the view never draws a recycled
                    // bitmap, which would throw.
                    imageView.setImageResource(R.drawable.scroll_image_bg);
                    bitmap.recycle();
                }
            }
        }
    }

    public void loadImage(ImageView imageView, Uri cachedUri) {
        // Logs and returns on a null view or URI.
        if (imageView == null || cachedUri == null) {
            DebugLog.logMessage("Fail to load image in web page, invalid parameters");
            return;
        }

        // The listener only logs failures; success and cancel need no action.
        ImageLoader.getInstance().displayImage(cachedUri.toString(), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DebugLog.logMessage("Fail to load image in web page, reason:" + failReason.toString());
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 12288 closes the screen only on RESULT_OK; other results keep it open.
        if (12288 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Request code 1 with RESULT_OK asks a new provider for a ticket, but only when it
            // reports an account.
            SmartisanAccountProvider accountProvider = new SmartisanAccountProvider();
            if (accountProvider.getAccount() != null) {
                accountProvider.requestTicket((Context) this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on the preview layout to hide the keyboard again on every resume.
        NotesHelper.postHideKeyboard(previewLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mitara.notes.RECEVIVE_TICKET".equals(intent.getAction())) {
                // Replays a tap, so the share goes through the permission request again.
                nextButton.performClick();
            } else if ("share_action_send".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private String queryDetail(long noteId) {
        Cursor cursor = null;
        String detail = null;
        try {
            String[] projection = {"_id", "detail"};
            // For note id 42 the selection is "( _id = 42 )".
            String selection = String.format("( %s = %s )", "_id", noteId);
            cursor = getApplicationContext().getContentResolver().query(NotesProvider.notesFileUri,
                    projection, selection, null, "_id DESC");
            if (cursor == null) {
                return null;
            }
            // On an empty cursor, moveToFirst returns false and getString throws; the catch logs
            // it and returns null.
            cursor.moveToFirst();
            detail = cursor.getString(cursor
                    .getColumnIndex("detail"));
        } catch (Exception e) {
            DebugLog.logException("WebPageSharePreviewActivity QUERY_DETAIL_ERROR: ", e);
            return null;
        } finally {
            if (cursor != null) {
                // Closed on every path, including the early null return and the exception.
                cursor.close();
                cursor = null;
            }
        }
        return detail;
    }

    public AccountProvider createAccountProvider() {
        return new SmartisanAccountProvider();
    }

    @Override
    public boolean isEditing() {
        // Stays true until finish has been called.
        return !isFinishing();
    }

    @Override
    public void updateTitle() {
        Intent intent = new Intent();
        // Starts the activity with this class name inside this app's package, using the pop-up
        // enter animation.
        intent.setComponent(new ComponentName(getApplicationContext().getPackageName(),
                "com.draberen.common.sync.ResetPasswordDialogActivity"));
        this.startActivity(intent);
        overridePendingTransition(R.anim.pop_up_in, R.anim.fake_anim);
    }

    @Override
    public boolean isSelectionMode() {
        // True only in markdown mode.
        return formatMode == 2;
    }

    @Override
    public void exitSelectionMode() {
    }

    @Override
    public void startIntent(Intent intent) {
        // The chooser lists the allowed packages and the built share items; the long-weibo item is
        // passed separately as the target.
        Bring2ShareActivityBean bean = intent.getParcelableExtra("bing_2_share_content");
        final ChooserDialog dialog = new ChooserDialog(this, intent, NotesConstants.allowedPackages,
                new ShareChooserItems(getApplicationContext()).buildShareItems(true));
        final ResolveInfo info = new ShareChooserItems(getApplicationContext()).longWeiboItem();
        showShareDialog(bean, dialog, info);
    }

    private void showShareDialog(Bring2ShareActivityBean bean, final ChooserDialog dialog, final ResolveInfo info) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("bing_2_share_content", bean);
        // When the bean reports QR codes, the user must confirm first; cancel closes the alert and
        // nothing is shared.
        if (bean.getMiSContainsQRcode() > 0) {
            AlertDialog containQRcodeDiag = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.restore_dialog_title_txt)
                    .setMessage(R.string.qrcode_message)
                    .setPositiveButton(R.string.action_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog1, int which) {
                            performShare(dialog, info, bundle);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create();
            containQRcodeDiag.show();
        } else {
            performShare(dialog, info, bundle);
        }
    }

    private void performShare(final ChooserDialog dialog, ResolveInfo info, final Bundle bundle) {
        // Shows the progress dialog before the network check.
        refresh();
        if (!NotesHelper.isNetworkAvailable(getApplicationContext())) {
            ToastHelper.showToast(R.string.toast_no_internet, Toast.LENGTH_SHORT);
            // Returns before saveContent, so the progress dialog stays up until the user cancels
            // it.
            return;
        }
        // Closing the progress dialog fires presenter.onComplete before the chooser is dismissed
        // and the share is sent to the target.
        saveContent();
        dialog.dismiss();
        dialog.shareToTarget(info, bundle);
    }

    @Override
    public Activity getActivity() {
        // Lets the host interface hand out this activity.
        return this;
    }
}
