/*
 * Shows a share dialog docked at the bottom of the screen with six fixed target slots. Each slot
 * pairs a button, an enabled and a disabled icon, and a component to launch. On construction it
 * asks the package manager which activities accept an image send intent. It marks a slot as
 * installed when the package and the activity name match, and only those buttons are enabled.
 * Tapping an enabled button copies a bundled image into the app's external share folder, turns it
 * into a content URI and starts the chosen component. The slot arrays share indices, so their
 * order must stay aligned.
 */
package com.draberen.notet.sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.draberen.notet.R;
import com.mitara.notes.NotesApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import unnamed.FileUriUtils;
import unnamed.Tracker;

public class ShareView extends Dialog {

    /**
     * Computed once when the class loads, so the application context must already be set before
     * ShareView is first used.
     */
    private static final String shareDir = NotesApplication.getAppContext()
            .getExternalFilesDir(null)
            .getPath() + "/smartisan/notes/share/";
    /**
     * One image file is reused for every share; keepOnlyShareImage keeps this path and prunes
     * other files in shareDir.
     */
    public static final String shareImagePath = shareDir + "note_share_image.jpg";

    private Activity activity;
    private TextView[] shareButtons;
    private TextView cancelButton;
    /**
     * Indexed like shareButtons, shareComponents and both icon arrays, 0 to 5, in the order
     * initButtons binds the buttons; updateShareTargets resets and refills it.
     */
    private boolean[] installedFlags = new boolean[]{false, false, false, false, false, false};
    private int[] enabledIcons = new int[]{R.drawable.weibo, R.drawable.wx, R.drawable
            .twitter, R.drawable.qzone, R.drawable.pyq, R.drawable.fb};
    private int[] disabledIcons = new int[]{R.drawable.weibo_invail, R.drawable.wx_invail, R
            .drawable.twitter_invail, R.drawable.qzone_invail, R.drawable.pyq_invail, R.drawable
            .fb_invail};

    /**
     * Default target activity per slot; slots 1 and 4 share a package but name different
     * activities, so each is matched on its own, and updateComponent may replace an entry.
     */
    private ComponentName[] shareComponents = new ComponentName[]{
            new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde" +
                    ".ComposerDispatchActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
            new ComponentName("com.twitter.android", "com.twitter.android.composer" +
                    ".ComposerActivity"),
            new ComponentName("com.qzone", "com.qzonex.module.operation" +
                    ".ui.QZonePublishMoodActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
            new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent" +
                    ".ImplicitShareIntentHandlerDefaultAlias")};

    /**
     * A resolved activity in a slot's package whose name is any entry here also counts as
     * installed. The slot's component is then rewritten to that name. The list is not grouped per
     * slot, so an entry applies to whichever slot has the same package.
     */
    private String[] altActivityNames = new String[]{"com.sina.weibo.EditActivity", "com.sina" +
            ".weibo.ComposerDispatchActivity", "com.sina.weibo.composerinde" +
            ".ComposerDispatchActivity", "com.facebook.composer.shareintent" +
            ".ImplicitShareIntentHandlerDefaultAlias", "com.facebook.composer.shareintent" +
            ".ImplicitShareIntentHandler"};

    /**
     * The layout is inflated before initButtons runs, because its view lookups only find views
     * after setContentView.
     */
    public ShareView(Activity context) {
        super(context, R.style.ShareDialogTheme);
        File file = new File(shareDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.activity = context;
        setContentView(R.layout.setting_share);
        configureWindow();
        initButtons();
        cancelButton = (TextView) findViewById(R.id.share_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isShowing())
                    dismiss();
            }
        });
        // Touching outside the dialog cancels it, just as the cancel button does.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Full width and content height at the bottom; FLAG_ALT_FOCUSABLE_IM inverts how the window's
     * focusability interacts with the input method.
     */
    private void configureWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initButtons() {
        // The order of these lookups fixes the slot index that every parallel array relies on.
        shareButtons = new TextView[6];
        shareButtons[0] = (TextView) findViewById(R.id.share_weibo);
        shareButtons[1] = (TextView) findViewById(R.id.share_weixin);
        shareButtons[2] = (TextView) findViewById(R.id.share_twitter);
        shareButtons[3] = (TextView) findViewById(R.id.share_qzone);
        shareButtons[4] = (TextView) findViewById(R.id.share_weixin_timeline);
        shareButtons[5] = (TextView) findViewById(R.id.share_facebook);
        // Query and view updates run on the main thread.
        loadShareTargetsAsync();
    }

    /**
     * runOnUiThread runs the scan at once when called on the UI thread and otherwise queues it, so
     * the package query itself runs on the UI thread.
     */
    public void loadShareTargetsAsync() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateShareTargets();
            }
        });
    }

    private void updateShareTargets() {
        // Cleared first so a re-scan drops targets that are no longer resolvable.
        Arrays.fill(installedFlags, false);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Flags 0 applies no extra filtering to the list of activities that accept an image send.
        List<ResolveInfo> resolveList = activity.getPackageManager().queryIntentActivities(intent,
                0);
        if (resolveList != null && resolveList.size() > 0) {
            int resolveCount = resolveList.size();
            for (int i = 0; i < resolveCount; i++) {
                ResolveInfo info = resolveList.get(i);
                ActivityInfo activity = info.activityInfo;
                for (int j = 0; j < shareComponents.length; j++) {
                    // Already-matched slots are skipped so that a later activity in the same
                    // package cannot overwrite the chosen component.
                    if (installedFlags[j]) {
                        continue;
                    }

                    String resolvePkgName = shareComponents[j].getPackageName();
                    String resolveActName = shareComponents[j].getClassName();
                    if (activity.packageName.equals(resolvePkgName)) {
                        // Marked installed only when the default or an alternate activity name
                        // matches; otherwise the slot stays open for a later entry.
                        if (!activity.name.equals(resolveActName)) {
                            // Example: if slot 0's package resolves only the EditActivity entry,
                            // slot 0 is marked installed and its component becomes that class.
                            for(int k=0;k<altActivityNames.length;k++){
                                if(activity.name.equals(altActivityNames[k])){
                                    installedFlags[j] = true;
                                    updateComponent(j, altActivityNames[k]);
                                    break;
                                }
                            }
                        } else {
                            installedFlags[j] = true;
                        }
                    }
                }
            }
        }

        // Installed slots get the colour icon and the shared listener. Others get the grey icon
        // and lose any listener left from an earlier scan.
        for (int i = 0; i < shareComponents.length; i++) {
            if (installedFlags[i]) {
                shareButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, enabledIcons[i], 0, 0);
                shareButtons[i].setOnClickListener(shareClickListener);
            } else {
                shareButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, disabledIcons[i], 0, 0);
                shareButtons[i].setOnClickListener(null);
            }
        }

        // Slots 2 and 5 share one visible position. When exactly one is installed, button 2 shows
        // that target and button 5 is hidden; when both are installed, the settings from the loop
        // above stand.
        if (installedFlags[2] && !installedFlags[5]) { // show twitter only
            shareButtons[2].setCompoundDrawablesWithIntrinsicBounds(0, enabledIcons[2], 0, 0);
            shareButtons[2].setText(R.string.twitter);
            shareButtons[2].setOnClickListener(shareClickListener);
            shareButtons[5].setVisibility(View.INVISIBLE);
        } else if (!installedFlags[2] && installedFlags[5]) { // show facebook only
            // Button 2 now shows slot 5's icon and text; the share_twitter click case checks
            // installedFlags[2] and sends to slot 5 instead.
            shareButtons[2].setCompoundDrawablesWithIntrinsicBounds(0, enabledIcons[5], 0, 0);
            shareButtons[2].setText(R.string.facebook);
            shareButtons[2].setOnClickListener(shareClickListener);
            shareButtons[5].setVisibility(View.INVISIBLE);
        } else if (!installedFlags[2] && !installedFlags[5]) { // show nothing
            shareButtons[2].setVisibility(View.INVISIBLE);
            shareButtons[5].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Out-of-range positions and empty names are ignored; otherwise the slot keeps its package and
     * only the activity class is swapped.
     */
    private void updateComponent(int pos, String clsName) {
        if (pos < 0 || pos >= shareComponents.length || TextUtils.isEmpty(clsName)) {
            return;
        }
        ComponentName com = new ComponentName(shareComponents[pos].getPackageName(), clsName);
        shareComponents[pos] = com;
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The image is prepared before the intent is built, whichever target was tapped, even
            // for a target that attaches no stream.
            Uri fileUri = prepareShareImage();
            String title = activity.getString(R.string.share_msg);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            intent.putExtra(Intent.EXTRA_TEXT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);

            // Setting an explicit component launches the target directly, with no chooser.
            switch (view.getId()) {
                case R.id.share_weibo:
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.setComponent(shareComponents[0]);
                    break;
                case R.id.share_weixin:
                    // This slot sends only the text extras as plain text, with no stream attached.
                    intent.setType("text/plain");
                    intent.setComponent(shareComponents[1]);
                    break;
                case R.id.share_twitter:
                    // This button also serves slot 5 when only that slot is installed, as set up
                    // in updateShareTargets.
                    if (installedFlags[2]) {
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        intent.setComponent(shareComponents[2]);
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        intent.setComponent(shareComponents[5]);
                    }
                    break;
                case R.id.share_qzone:
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(shareComponents[3]);
                    break;
                case R.id.share_weixin_timeline:
                    // Read access is granted to the target package directly, and again through the
                    // intent flag, before the content URI is handed over.
                    view.getContext().grantUriPermission("com.tencent.mm", fileUri, Intent
                            .FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("Kdescription", title);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    intent.setComponent(shareComponents[4]);
                    break;
                case R.id.share_facebook:
                    // Button 5 stays visible only when slots 2 and 5 are both installed, so only
                    // then is a component set here.
                    if (installedFlags[2] && installedFlags[5]) {
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        intent.setComponent(shareComponents[5]);
                    }
                    break;
            }
            // The dialog is dismissed before launching. Any exception from startActivity is only
            // logged, and the tracking event is then skipped.
            try {
                dismiss();
                activity.startActivity(intent);
                Tracker.reportEvent("share_noteApp");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * The legacy folder is cleared first. A non-empty existing image is reused; otherwise the
     * bundled asset is copied in. Copy errors are logged, and a URI for the path is still
     * returned.
     */
    public Uri prepareShareImage() {
        deleteLegacyFiles();
        String shareImagePath = this.shareImagePath;
        File shareImage = new File(shareImagePath);
        // The check also deletes every other entry in shareDir except .nomedia, so the folder is
        // pruned on each share.
        if (!keepOnlyShareImage(shareImagePath)) {
            InputStream is = null;
            BufferedOutputStream bos = null;
            try {
                File shareFolder = new File(shareDir);
                shareFolder.mkdirs();
                shareImage.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(shareImage));
                is = activity.getAssets().open("note_share_image.jpg");
                // Copies in 1 KB chunks until read reports the end of the stream.
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer)) > 0) {
                    bos.write(buffer, 0, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each stream is closed in its own try block, so a failure closing one still lets
                // the other close.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            }
        }
        return FileUriUtils.getUriForFile(getContext(), shareImage);
    }

    /**
     * Direct children are deleted first because File.delete fails on a non-empty directory; nested
     * folders that hold files keep the folder from being removed.
     */
    private void deleteLegacyFiles() {
        String shareDir = NotesApplication.getAppContext()
                .getExternalFilesDir(null)
                .getPath() + "/smartisan/note/";
        File suginoteDir = new File(shareDir);
        if (suginoteDir.exists()) {
            deleteFiles(suginoteDir);
            suginoteDir.delete();
        }
    }

    /**
     * Deletes each direct child of dir. listFiles returns null when dir is not a readable
     * directory, and that case is skipped.
     */
    private void deleteFiles(File dir) {
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Returns true only when imagePath exists in shareDir with a non-zero length, and deletes
     * every other entry except .nomedia. Example: a 0-byte image is deleted and false is returned,
     * so prepareShareImage copies it again.
     */
    private boolean keepOnlyShareImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }
        boolean exist = false;
        File shareDir = new File(this.shareDir);
        if (shareDir.exists()) {
            File[] files = shareDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getAbsolutePath().equals(imagePath) && file.length() != 0) {
                        exist = true;
                    } else if (!file.getName().equals(".nomedia")) {
                        file.delete();
                    }
                }
            }
        }
        return exist;
    }

}
