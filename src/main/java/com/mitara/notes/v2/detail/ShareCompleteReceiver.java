/*
 * Handles the broadcast sent after a share target is chosen. When the broadcast names the "Weibo"
 * target, it rebuilds the share as an explicit ACTION_SEND to the resolved activity. Text longer
 * than 140 counted units goes through DialogContainer, a dialog-only activity that lets the user
 * send anyway or convert the text to a picture. Other broadcasts only have their extras scanned
 * for a chosen ComponentName, which is reported as an analytics value and logged.
 */
package com.mitara.notes.v2.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mitara.notes.base.R;
import com.mitara.notes.share.ShareChooserItems;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.share.Convert2PicturePreviewActivity;
import com.mitara.notes.v2.widget.ChooserDialog;
import com.mitara.notes.widget.NotesActionMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.Tracker;

public class ShareCompleteReceiver extends BroadcastReceiver {

    /**
     * An Activity that exists only to host a dialog, so a dialog can appear from a receiver
     * context. It finishes as soon as its dialog is dismissed, or at once for an unknown dialog
     * type.
     */
    public static class DialogContainer extends Activity {

        /**
         * Always requests type 0, the length dialog. NEW_TASK is added when the context is not an
         * Activity, which is the case when the call comes from onReceive.
         */
        public static void startDialog(Context context, Intent intent, int textLength) {
            Intent dialogIntent = new Intent(context, DialogContainer.class);
            dialogIntent.putExtra("TextLength", textLength);
            dialogIntent.putExtra(Intent.EXTRA_INTENT, intent);
            dialogIntent.putExtra("DialogType", 0);
            if (!(context instanceof Activity)) {
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(dialogIntent);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A missing DialogType extra reads as -1 and falls to the default branch, which
            // finishes immediately.
            int dialogType = getIntent().getIntExtra("DialogType", -1);
            Intent shareIntent = (Intent) getIntent().getParcelableExtra(
                    Intent.EXTRA_INTENT);

            switch (dialogType) {
                case 0:
                    showLengthDialog(shareIntent, getIntent().getIntExtra("TextLength", 0));
                    break;
                case 1:
                    showChooser(shareIntent);
                    break;
                default:
                    finish();
                    break;
            }
        }

        /**
         * Shows the exceed chooser for the share intent and finishes the container when it closes,
         * so no empty activity stays behind.
         */
        private void showChooser(Intent shareIntent) {
            Dialog chooser = ChooserDialog.createExceedDialog(DialogContainer.this,
                        shareIntent, null);
            chooser.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DialogContainer.this.finish();
                }
            });
            chooser.show();
        }

        /**
         * The title reports textLength, the number of units over the limit. "Send with text"
         * starts the prepared intent unchanged. "Send with image" takes that intent's EXTRA_TEXT
         * and opens the picture preview. Any dismissal finishes the container.
         */
        private void showLengthDialog(final Intent intent, int textLength) {
            NotesActionMenu menu = new NotesActionMenu(this);
            menu.setMenuTitle(getResources().getString(R.string.weibo_length_too_long_msg, textLength));

            List<NotesActionMenu.ActionItem> list = new ArrayList<NotesActionMenu.ActionItem>();
            list.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(intent);
                }
            }));
            list.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = (String) NotesHelper.getExtra(intent, Intent.EXTRA_TEXT);
                    openPicturePreview(content);
                }
            }));
            menu.addActionItem(list);
            menu.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            menu.show();
        }

        /**
         * Passes only the text content, with no format mode or rich-text style.
         */
        private void openPicturePreview(String content) {
            Intent intent = new Intent();
            intent.putExtra("content", content);
            intent.setClass(this, Convert2PicturePreviewActivity.class);
            NotesHelper.startActivityWithAnim(this, intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored.
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        // Return type 2 carries the chosen target. Only "Weibo" resolves to a ResolveInfo, and any
        // other target leaves ri null, so nothing is sent.
        if (intent.getIntExtra("EXTRA_SHARE_ITEM_RETURN_TYPE", -1) == 2) {
            String target = intent.getStringExtra("EXTRA_SHARE_ITEM_RETURN_TARGET");
            ResolveInfo ri = null;
            if (TextUtils.equals("Weibo", target)) {
                ri = new ShareChooserItems(context).weiboItem();
                Tracker.reportEventValue("share_note_purpose", "dest", 1);
            }
            if (ri != null) {
                sendWeiboIntent(context, intent, ri);
            }
            return;
        }
        // Scans the extras for a ComponentName in one fixed package and reports dest 2 or 3
        // depending on which class name it contains. The loop breaks on that package whatever the
        // class, so the matching value is never logged; every other visited value is logged.
        Bundle bundles = intent.getExtras();
        if (bundles == null) {
            return;
        }
        String key;
        Iterator<String> iter = bundles.keySet().iterator();
        while (iter.hasNext()) {
            key = iter.next();
            Object value = intent.getExtras().get(key);
            if (value instanceof ComponentName) {
                ComponentName cp = (ComponentName) value;
                if (cp.getPackageName().equals("com.tencent.mm")) {
                    String className = cp.getClassName();
                    if (className.contains("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                        Tracker.reportEventValue("share_note_purpose", "dest", 2);
                    } else if (className.contains("com.tencent.mm.ui.tools.ShareImgUI")) {
                        Tracker.reportEventValue("share_note_purpose", "dest", 3);
                    }
                    break;
                }
            }
            DebugLog.logDebug("ShareCompleteReceiver -> " + value);
        }
    }

    /**
     * Copies the text, optional stream and MIME type into an explicit ACTION_SEND aimed at ri's
     * activity. The image extras and is_long_weibo=true are set only when a stream Uri is present.
     * The user TYPE extra is added when ShareChooserItems.isOwnWeiboShare accepts ri.
     */
    private void sendWeiboIntent(Context context, Intent intent, ResolveInfo ri) {
        String shareText = (String) NotesHelper.getExtra(intent,
                Intent.EXTRA_TEXT);
        Uri shareImage = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);

        Intent longWeiboIntent = new Intent(
                Intent.ACTION_SEND);
        longWeiboIntent.setComponent(new ComponentName(ri.activityInfo.packageName,
                ri.activityInfo.name));
        longWeiboIntent.setType(intent.getType());
        longWeiboIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        if (shareImage != null) {
            longWeiboIntent.putExtra(Intent.EXTRA_STREAM, shareImage);
            longWeiboIntent.putExtra("image_FileName", NotesHelper.getFilePathFromUri(
                    shareImage));
        }
        longWeiboIntent.putExtra("is_long_weibo", (shareImage != null));
        longWeiboIntent.putExtra("normal_weibo_content", shareText);
        longWeiboIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ShareChooserItems.isOwnWeiboShare(context, ri)) {
            longWeiboIntent.putExtra("com.draberen.extra.user.TYPE", 1);
        }
        if (shareText != null) {
            // Number of characters beyond the 140 allowed in a normal weibo
            int lengthExceeded = NotesHelper.countCodePoints(shareText) - 140;
            // For example, 150 counted units gives 10, so the length dialog opens with 10 in its
            // title; exactly 140 gives 0, and the intent is started directly.
            if (lengthExceeded > 0) {
                DialogContainer.startDialog(context, longWeiboIntent, lengthExceeded);
            } else {
                context.startActivity(longWeiboIntent);
            }
        } else {
            // Without text there is no length check, and the intent is started directly.
            context.startActivity(longWeiboIntent);
        }
    }

}
