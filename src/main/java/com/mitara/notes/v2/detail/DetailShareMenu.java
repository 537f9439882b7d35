/*
 * Builds and shows a share menu for one note, and runs whichever share path the user picks.
 * share() passes the note and its attachments to showShareMenu, which derives the text and image
 * paths once and binds them into each item's click listener. Most network-bound items first pass
 * checkGrantOrShowDialog. shareWebPage, shareLongWeibo and shareText then run a sensitive-word
 * check that shows the shared progress dialog, and each callback dismisses it before opening a
 * preview activity or a share chooser. The progress and error dialogs are created lazily and
 * reused across calls, while the grant dialog and action menu are rebuilt each time.
 */
package com.mitara.notes.v2.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.mitara.notes.WebpageSharePresenter;
import com.mitara.notes.base.R;
import com.mitara.notes.data.NotesData;
import com.mitara.notes.detail.AttInfoHelper;
import com.mitara.notes.share.SharePreviewLoader;
import com.mitara.notes.utils.GrantUtils;
import com.mitara.notes.utils.NotesConstants;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.TransitionUtils;
import com.mitara.notes.v2.share.Convert2PicturePreviewActivity;
import com.mitara.notes.widget.NotesActionMenu;
import com.mitara.notes.widget.SensitiveWordManager;

import java.util.ArrayList;
import java.util.List;

import mitara.app.SmartisanProgressDialogCompat;

import unnamed.AttInfo;
import unnamed.Tracker;

/**
 * Implements GrantCallback so it can pass itself to GrantUtils.getGrantDialog. Both callbacks are
 * empty, so a click that was stopped for a missing grant is not resumed and must be made again.
 */
public class DetailShareMenu implements GrantUtils.GrantCallback {

    private Context context;
    /**
     * Created on first use by showProgressDialog and kept for later calls, so the sensitive-word
     * checks and the preview loader all show and dismiss this one dialog.
     */
    private SmartisanProgressDialogCompat progressDialog;
    /**
     * Built once by showErrorDialog and shown again on later over-length attempts.
     */
    private AlertDialog errorDialog;
    /**
     * Replaced on every showShareMenu call; the cancel button dismisses whichever menu was built
     * last.
     */
    private NotesActionMenu actionMenu;
    private SensitiveWordManager sensitiveWordManager;
    private AlertDialog grantDialog;

    /**
     * Finds the Activity behind a context. An Activity is returned as is, and Application or
     * Service gives null. Any other ContextWrapper is unwrapped through getBaseContext until an
     * Activity turns up or the chain reaches a non-wrapper, which also gives null. For example, a
     * theme wrapper around an Activity yields that Activity after one step.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof Application || context instanceof Service) {
            return null;
        } else if (context instanceof ContextWrapper) {
            // Unwrap nested ContextWrappers until an Activity is found
            do {
                context = ((ContextWrapper) context).getBaseContext();
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            } while (context instanceof ContextWrapper);
        }
        return null;
    }

    public DetailShareMenu(Context context) {
        this.context = context;
        sensitiveWordManager = SensitiveWordManager.getInstance(context);
    }

    private void showSensitiveWordToast() {
        Toast.makeText(context, R.string.toast_sensitive_words, Toast.LENGTH_SHORT).show();
    }

    /**
     * The text must be non-null because it is trimmed straight away. EXTRA_TEXT is added only if
     * something remains after trimming, so whitespace-only content sends the intent with no text.
     * The intent is then wrapped by NotesHelper.buildShareChooser together with the listed package
     * names, and the result is started.
     */
    private void sendIntentWithText(Intent intent, String text) {
        text = text.trim();
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        // setFlags replaces any flags set earlier; NEW_TASK lets startActivity run when the
        // context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<String> packageList = new ArrayList<String>();
        packageList.add("com.android.nfc");
        packageList.add("com.alensw.PicFolder");
        packageList.add("com.estrongs.android.pop");
        packageList.add("com.alibaba.android.rimet");
        packageList.add("com.sina.weibo");
        packageList.add("com.android.bluetooth");
        intent = NotesHelper.buildShareChooser(context, intent, packageList, null);
        context.startActivity(intent);
    }

    /**
     * Checks the note's full detail, not the built menu text. All three outcomes dismiss the
     * progress dialog that checkSensitiveWords opened, and only onSuccess goes on to the webpage
     * preview.
     */
    private void shareWebPage(final NotesData data, View view) {
        checkSensitiveWords(new SensitiveWordManager.OnCheckCallback() {
            @Override
            public void onDisable(int requestId) {
                dismissProgressDialog();
                Toast.makeText(context, R.string.sensitive_check_disable,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                dismissProgressDialog();
                openWebPagePreview(data, view);
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
                showSensitiveWordToast();
            }
        }, data.getDetail());
    }

    /**
     * With no images, the content is sent at once as a message/rfc822 intent. With images, the
     * progress dialog stays up until SharePreviewLoader reports onPreviewReady. One image then
     * goes out as a single EXTRA_STREAM on ACTION_SEND, and two or more go as a Uri list on
     * ACTION_SEND_MULTIPLE. onDetailLoaded does no work.
     */
    private void shareNoteContent(final NotesData data, final String content, final List<String> imagePaths) {
        if (imagePaths.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra("mitara.intent.extra.NOTE_RAW_TEXT", content);
            sendIntentWithText(intent, content);
        } else {
            SharePreviewLoader loader = new SharePreviewLoader(context);
            // Format mode 2 is treated as markdown here, the same test openWebPagePreview uses for
            // its markdown_tag extra.
            final boolean markdown = (data.getFormatMode() == 2);
            showProgressDialog();
            loader.start(data.getNoteId(), markdown, new SharePreviewLoader.DetailCallback() {
                @Override
                public void onDetailLoaded(WebpageSharePresenter.WebpageShareParams params) {
                }

                @Override
                public void onPreviewReady(WebpageSharePresenter.WebpageShareParams params) {
                    dismissProgressDialog();
                    Intent intent;
                    if (imagePaths.size() == 1) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePaths.get(0)));
                    } else {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        ArrayList<Uri> list = new ArrayList<Uri>();
                        for (String path : imagePaths) {
                            list.add(Uri.parse(path));
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                        intent.setType("message/rfc822");
                    }
                    intent.putExtra("mitara.intent.extra.NOTE_RAW_TEXT", content);
                    // The visible text gets its image tags replaced by newlines, while the
                    // NOTE_RAW_TEXT extra keeps the unmodified content.
                    String text = NotesHelper.replaceImageTags(content, "\n");
                    sendIntentWithText(intent, text);
                }
            });
        }
    }

    /**
     * The progress dialog is shown before the check starts, so every callback must call
     * dismissProgressDialog; the dialog cannot be cancelled by the user and would otherwise stay
     * on screen.
     */
    private void checkSensitiveWords(SensitiveWordManager.OnCheckCallback callback,
            String content) {
        showProgressDialog();
        sensitiveWordManager.checkSensitiveWords(context, callback, content);
    }

    /**
     * Null or empty text does nothing. A RuntimeException from the clipboard is caught and logged
     * with the text length, and in that case no toast is shown.
     */
    private void copyText(String noteText) {
        if (TextUtils.isEmpty(noteText)) {
            return;
        }
        try {
            @SuppressWarnings("deprecation")
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null,
                    noteText));

            Toast.makeText(context, R.string.toast_text_copied,
                    Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            e.printStackTrace();
            DebugLog.logMessage("copyCurrentText too long, content.length: " + noteText.length());
            DebugLog.logException("copyCurrentText()", e);
        }
    }

    /**
     * The dialog cannot be cancelled by back press or an outside touch, so only
     * dismissProgressDialog removes it.
     */
    private SmartisanProgressDialogCompat createProgressDialog() {
        SmartisanProgressDialogCompat dialog = new SmartisanProgressDialogCompat(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Items are inserted in a fixed order. The webpage item goes in at index 0, and then the copy
     * item is also inserted at index 0, ahead of it. Send-with-text, send-with-image and email are
     * appended after those. Each click reports share_note with a type from 1 to 5 naming the item.
     * The menu is constructed with anchor != null, and the same anchor is later used for the
     * preview transition.
     */
    private void showShareMenu(final View anchor, final NotesData data, final List<AttInfo> attInfos) {
        actionMenu = new NotesActionMenu(context, anchor != null);
        List<NotesActionMenu.ActionItem> itemList = new ArrayList<NotesActionMenu.ActionItem>();
        final List<String> imagePaths = AttInfoHelper.collectImagePaths(attInfos);
        final String text = AttInfoHelper.buildText(attInfos, data.getFormatMode(), true, true);
        boolean hasImages = !imagePaths.isEmpty();
        // The webpage-share item is offered only when NotesHelper reports a Chinese-only locale.
        if (NotesHelper.isChineseOnlyLocale(context)) {
            itemList.add(0, new NotesActionMenu.ActionItem(R.string.share_link_to_sina_long_weibo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.reportEventValue("share_note", "type", 1);
                    // Stops here if the network grant is missing. The grant dialog is shown
                    // instead, and nothing is retried afterwards.
                    if (!checkGrantOrShowDialog()) {
                        return;
                    }
                    shareWebPage(data, anchor);
                }
            }));
        }
        // replaced is the menu text with image tags turned into newlines. copyValue is that text
        // trimmed, so a note that holds only images and whitespace offers no copy item.
        String replaced = NotesHelper.replaceImageTags(text, "\n");
        final String copyValue = (replaced != null ? replaced.trim() : null);
        if (!TextUtils.isEmpty(copyValue)) {
            itemList.add(0, new NotesActionMenu.ActionItem(R.string.share_dialog_copy_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyText(copyValue);
                    Tracker.reportEventValue("share_note", "type", 5);
                }
            }));
        }
        // Plain-text sending is offered only when the note has no images; notes with images can
        // still use the image and email items.
        if (!hasImages && replaced != null) {
            itemList.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.reportEventValue("share_note", "type", 2);
                    if (!checkGrantOrShowDialog()) {
                        return;
                    }
                    shareText(replaced);
                }
            }));
        }
        itemList.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_with_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.reportEventValue("share_note", "type", 3);
                if (!checkGrantOrShowDialog()) {
                    return;
                }
                shareLongWeibo(data, anchor);
            }
        }));
        itemList.add(new NotesActionMenu.ActionItem(R.string.share_dialog_send_via_email, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.reportEventValue("share_note", "type", 4);
                // The email path skips the network-grant check that the other share items perform.
                shareNoteContent(data, text, imagePaths);
            }
        }));
        actionMenu.addActionItem(itemList);
        actionMenu.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.dismiss();
            }
        });
        actionMenu.show(anchor);
    }

    /**
     * data.state is compared with the config_longweibo_maxline integer resource before anything
     * else; openWebPagePreview sends the same field as the line count. If the resource were 300, a
     * state of 301 shows the error dialog and no check runs. On success the note opens in the
     * picture preview.
     */
    private void shareLongWeibo(final NotesData data, final View view) {
        if (data.state > context.getResources()
                .getInteger(R.integer.config_longweibo_maxline)) {
            showErrorDialog();
            return;
        }
        checkSensitiveWords(new SensitiveWordManager.OnCheckCallback() {
            @Override
            public void onDisable(int requestId) {
                dismissProgressDialog();
                Toast.makeText(context, R.string.sensitive_check_disable,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                dismissProgressDialog();
                openPicturePreview(data, view);
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
                showSensitiveWordToast();
            }
        }, data.getDetail());
    }

    /**
     * Checks the given text rather than the note detail. On success it sends that text as
     * text/plain through NotesHelper.showShareChooser with NotesConstants.sharePackages.
     */
    private void shareText(final String text) {
        checkSensitiveWords(new SensitiveWordManager.OnCheckCallback() {
            @Override
            public void onDisable(int requestId) {
                dismissProgressDialog();
                Toast.makeText(context, R.string.sensitive_check_disable,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                dismissProgressDialog();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                NotesHelper.showShareChooser(context, intent, NotesConstants.sharePackages);
            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
                showSensitiveWordToast();
            }
        }, text);
    }

    /**
     * Does nothing when no dialog exists yet or it is already hidden, so every callback can call
     * it without checking.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the note detail and format mode to Convert2PicturePreviewActivity, plus the rich-text
     * style only for format mode 1. With an anchor view it starts through a transition from that
     * view, and otherwise with NotesHelper's plain animated start.
     */
    private void openPicturePreview(NotesData data, View view) {
        Intent intent = new Intent();
        intent.putExtra("content", data.getDetail());
        int formatMode = data.getFormatMode();
        intent.putExtra("format_mode", formatMode);
        if (formatMode == 1) {
            intent.putExtra("richtext_style", data.getRtfStyle());
        }
        intent.setClass(context, Convert2PicturePreviewActivity.class);

        if (view != null) {
            TransitionUtils.startTransition(context, intent, view, 0);
        } else {
            NotesHelper.startActivityWithAnim(context, intent);
        }
    }

    /**
     * The isShowing guard keeps a second show from being issued while the shared dialog is already
     * up.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Passes everything the webpage preview needs, including id, title, line count and the
     * markdown flag. The target activity is addressed by class-name string rather than a class
     * literal. The start mode follows the same anchor rule as openPicturePreview.
     */
    private void openWebPagePreview(NotesData data, View view) {
        int formatMode = data.getFormatMode();
        boolean markdown = (formatMode == 2);
        Intent intent = new Intent();
        intent.putExtra("content", data.getDetail());
        intent.putExtra("notesid", data.getNoteId());
        intent.putExtra("markdown_tag", markdown);
        intent.putExtra("format_mode", formatMode);
        intent.putExtra("webpage_title", data.getTitle());
        intent.putExtra("webpage_notes_line_count", data.state);
        if (formatMode == 1) {
            intent.putExtra("richtext_style", data.getRtfStyle());
        }
        intent.setClassName(context, "com.draberen.notes.RlsWebPageSharePreviewActivity");
        if (view != null) {
            TransitionUtils.startTransition(context, intent, view, 0);
        } else {
            NotesHelper.startActivityWithAnim(context, intent);
        }
    }

    /**
     * The "yes" button has no listener, so it just closes the dialog through AlertDialog's default
     * dismissal.
     */
    private void showErrorDialog(){
        if (errorDialog == null) {
            errorDialog = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(R.string.error_title)
            .setMessage(R.string.error_message)
            .setNegativeButton(R.string.action_yes, null)
            .create();
        }
        errorDialog.show();
    }

    /**
     * Returns true only when NotesHelper reports the network as granted. Otherwise it builds a
     * grant dialog for the hosting Activity with this object as callback. The dialog is shown only
     * if it was built and that Activity is not finishing, and false is returned so the caller
     * abandons its action.
     */
    private Boolean checkGrantOrShowDialog() {
        if (NotesHelper.isNetworkGranted()) {
            return true;
        } else {
            grantDialog = GrantUtils.getGrantDialog(getActivity(context), this);
            if (grantDialog != null && !getActivity(context).isFinishing()) {
                grantDialog.show();
            }
            return false;
        }
    }

    /**
     * Public entry point; a null note is ignored. A null view is allowed and makes later previews
     * start without a transition.
     */
    public void share(View view, NotesData data, List<AttInfo> attInfos) {
        if (data == null) {
            return;
        }

        showShareMenu(view, data, attInfos);
    }

    @Override
    public void agreeGrant() {}

    @Override
    public void disagreeGrant() {}

}
