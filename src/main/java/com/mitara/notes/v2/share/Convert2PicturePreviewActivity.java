/*
 * Shows a note laid out as a picture preview and turns it into an image file that is either saved
 * to the gallery or handed to a share chooser. onCreate inflates the body under a context whose
 * configuration sets densityDpi to 480, reads the note from the intent and hands the body view to
 * an ImageGenerator, which calls back into addViewToRootView and addImageViewToRootView to fill
 * it. Each of the two save buttons goes through a permission request, a click throttle and a
 * storage check. After that, generatePicture estimates free memory and starts a
 * GenerateImageFileTask. The task reports through messageHandler, which shows and dismisses the
 * progress dialog, and onPause cancels any running task.
 */
package com.mitara.notes.v2.share;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.notes.StatusBarActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.preview.Preview;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;
import com.mitara.notes.utils.ToastHelper;
import com.mitara.notes.widget.ImageGenerator;
import com.mitara.notes.widget.TwoSideAlignView;

import java.io.File;
import java.util.List;

import mitara.app.SmartisanProgressDialogCompat;

import unnamed.FileUriUtils;
import unnamed.PicDragItem;
import unnamed.PermissionTipHelper;
import unnamed.NotesStorage;
import unnamed.Tracker;

public class Convert2PicturePreviewActivity extends StatusBarActivity
        implements View.OnClickListener, ImageGenerator.ISubViewAdder {
    /**
     * Container that the ImageGenerator fills with text and image rows; its measured width and
     * height also size the memory estimate in generatePicture. Null until initViews runs.
     */
    private LinearLayout bodyView;
    private TextView savePicButton;
    private TextView saveLongWeiboButton;
    /**
     * The task currently running, if any; saveContent cancels it and clears the field before a new
     * one is started.
     */
    private GenerateImageFileTask generateTask;

    private ImageGenerator imageGenerator;

    private ViewGroup permissionDescParent;

    /**
     * Created on the first what 101 message and reused for later generations.
     */
    private SmartisanProgressDialogCompat progressDialog;

    private String content;
    /**
     * Defaults to 0; 2 selects markdown rows, 1 rich text rows, and any other value plain two-side
     * aligned text.
     */
    private int formatMode;
    /**
     * Only read from the intent when formatMode is 1, otherwise it stays null.
     */
    private String richTextStyle;

    /**
     * Runs task callbacks and ImageGenerator messages on the main thread: 101 shows the blocking
     * progress dialog, 102 (finished) and 103 (cancelled) dismiss it, and 1 makes both save
     * buttons clickable again. Other codes are ignored.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (savePicButton != null) {
                        savePicButton.setClickable(true);
                    }
                    if (saveLongWeiboButton != null) {
                        saveLongWeiboButton.setClickable(true);
                    }
                    break;
                case 102:
                case 103:
                    isSelectionMode();
                    break;
                case 101:
                    isEditing();
                    break;
            }
        }
    };

    private void savePicture() {
        generatePicture(false);
    }

    /**
     * A single-line caption is centered; once it wraps to two or more lines it is left-aligned so
     * the wrapped lines start at the same edge.
     */
    private static void updateGravity(TextView textView) {
        if (textView.getLineCount() > 1) {
            textView.setGravity(Gravity.LEFT);
        } else {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Picks bitmap settings from the heap headroom, then replaces any running task with a new one;
     * refresh true makes the task share the file, false makes it store the file in the gallery.
     */
    private void generatePicture(boolean refresh) {
        final Runtime runTime = Runtime.getRuntime();
        // bitmap size plus a 20 MB margin
        long minosNoteBitMapRGB_8888SizeInBytes = (long) (20971520 +
                bodyView.getWidth() * bodyView.getHeight() * 4);
        // Headroom is maxMemory minus totalMemory, how much further the heap may still grow;
        // memory already free inside the current heap is not counted.
        long releasedMBSize = runTime.maxMemory() - runTime.totalMemory();
        boolean outOfMemory;
        boolean needCompress;
        // Three bands for the 4-bytes-per-pixel estimate: above the headroom it does not fit,
        // below 80% of it it fits uncompressed, in between it fits but compressed. Example: a 1080
        // by 5000 body needs 21,600,000 plus 20,971,520 = 42,571,520 bytes; with 100,000,000 bytes
        // of headroom, 80% is 80,000,000, so both flags stay false.
        if (minosNoteBitMapRGB_8888SizeInBytes > releasedMBSize) {
            outOfMemory = true;
            needCompress = true;
        } else if (releasedMBSize * 0.8F > minosNoteBitMapRGB_8888SizeInBytes) {
            outOfMemory = false;
            needCompress = false;
        } else {
            outOfMemory = false;
            needCompress = true;
        }

        boolean outOfMemoryForPureColorBitmap = false;
        // When the 4-byte estimate fails, the same three bands are tried at 2 bytes per pixel;
        // this is the only place needCompress can be cleared again.
        if (outOfMemory) {
            long minosNoteBitMapRGB_565SizeInBytes = (long) (20971520 +
                    bodyView.getWidth() * bodyView.getHeight() * 2);
            if (minosNoteBitMapRGB_565SizeInBytes > releasedMBSize) {
                outOfMemoryForPureColorBitmap = true;
            } else if (releasedMBSize * 0.8F > minosNoteBitMapRGB_565SizeInBytes) {
                needCompress = false;
            } else {
                needCompress = true;
            }
        }
        // RGB_8888 and RGB_565 are not working, display error info to user.
        if (outOfMemory && outOfMemoryForPureColorBitmap) {
            ToastHelper.showToast(R.string.error_title, Toast.LENGTH_SHORT);
            return;
        }

        // Cancels the previous task first, so an earlier generation is stopped before the new one
        // starts.
        saveContent();
        generateTask = new GenerateImageFileTask(
                this, bodyView, refresh,
                new GenerateImageFileTask.Callback() {
                    @Override
                    public void onPreExecute2() {
                        messageHandler.sendEmptyMessage(101);
                    }

                    @Override
                    public void onCancelled2() {
                        messageHandler.sendEmptyMessage(103);
                    }

                    @Override
                    public void onPostExecute2() {
                        messageHandler.sendEmptyMessage(102);
                    }
                }
        );
        // The first argument is true only when the 4-bytes-per-pixel estimate fit; the task passes
        // both flags on to ImageGenerator.createSharedFile.
        generateTask.execute(!outOfMemory, needCompress);
    }

    private void refresh() {
        generatePicture(true);
    }

    /**
     * The dialog is made non-cancelable, so neither a touch outside nor back closes it while a
     * picture is generated; only what 102 or 103 dismisses it.
     */
    private void isEditing() {
        if (progressDialog == null) {
            progressDialog = new SmartisanProgressDialogCompat(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Cancels with interrupt and drops the reference; a task that is already cancelled is left in
     * the field. Called before each new generation and from onPause.
     */
    private void saveContent() {
        if (generateTask != null && !generateTask.isCancelled()) {
            generateTask.cancel(true);
            generateTask = null;
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void isSelectionMode() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A missing content extra leaves content null, and it is passed unchanged to the
     * ImageGenerator.
     */
    protected void readIntentExtras(final Intent intent) {
        formatMode = intent.getIntExtra("format_mode", 0);
        if (formatMode == 1) {
            richTextStyle = intent.getStringExtra("richtext_style");
        }
        content = intent.getStringExtra("content");
    }

    /**
     * Both save buttons start unclickable and become clickable again only on a what 1 message.
     */
    protected void initViews() {
        saveLongWeiboButton = (TextView) findViewById(R.id.button_save_and_send_long_weibo);
        savePicButton = (TextView) findViewById(R.id.button_save_pic);
        TextView cancelButton = (TextView) findViewById(R.id.button_cancel);
        bodyView = (LinearLayout) findViewById(R.id.weibo_body_view);
        saveLongWeiboButton.setOnClickListener(this);
        savePicButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveLongWeiboButton.setClickable(false);
        savePicButton.setClickable(false);
        if (!NotesHelper.isFooterNormal()) {
            bodyView.setBackgroundResource(R.drawable.weibo_background_nosignature);
        }
    }

    protected int getBodyLayoutRes() {
        return R.layout.layout_convert_to_picture_preview_body;
    }

    protected ViewGroup getBodyView() {
        return bodyView;
    }

    @Override
    public boolean isLimitImageLoading() {
        return false;
    }

    /**
     * Subview adder callback, registered through setSubViewAdder in onCreate. formatMode 1 with
     * null bodyItems falls through to the plain two-side aligned text item.
     */
    @Override
    public void addViewToRootView(LayoutInflater layoutInflater, String content, int index, List<PicDragItem> bodyItems) {
        if (formatMode == 2) {
            Preview tempText = (Preview) layoutInflater.inflate(R.layout.markdown_view_item, bodyView, false);
            tempText.setPlainText(content, index);
            bodyView.addView(tempText);
        } else if (formatMode == 1 && bodyItems != null) {
            Preview tempText = (Preview) layoutInflater.inflate(R.layout.rtftext_view_item, bodyView, false);
            tempText.setRichText(content, bodyItems);
            bodyView.addView(tempText);
        } else {
            TwoSideAlignView tempText = (TwoSideAlignView) layoutInflater.inflate(
                    R.layout.convert_to_picture_preview_weibo_text_item, bodyView, false);
            tempText.setText(content);
            bodyView.addView(tempText);
        }
    }

    @Override
    public void addImageViewToRootView(LayoutInflater layoutInflater, String imagePath,
                                       String imageDescription, int imageHeight) {
        // Inflated without a parent; the row is added to the body at the end of the method.
        View imageView = layoutInflater.inflate(
                R.layout.convert_to_picture_preview_weibo_image_item, null, false);
        ImageView noteImage = (ImageView) imageView.findViewById(R.id.weibo_note_image);
        // Height comes from the caller, so the row has its size before the image is loaded.
        noteImage.getLayoutParams().height = imageHeight;
        Uri uri;
        // Plain file names are resolved inside NotesStorage.ATTACH_FOLDER and turned into a URI by
        // FileUriUtils; anything else is parsed as a URI as given.
        if (NotesHelper.isFilePath(imagePath)) {
            File imageFile = new File(NotesStorage.ATTACH_FOLDER, imagePath);
            uri = FileUriUtils.getUriForFile(getApplicationContext(), imageFile);
        } else {
            uri = Uri.parse(imagePath);
        }
        // imageGenerator is assigned in onCreate before initRootView, so this check only skips
        // loading when the method runs before that.
        if (null != imageGenerator) {
            imageGenerator.displayImageView(noteImage, uri);
        }
        TextView textView = (TextView) imageView.findViewById(R.id.weibo_image_describe);
        textView.setText(imageDescription);

        // A TextView's line count is only known after layout, so the gravity choice is deferred to
        // a later pass of the view's message queue.
        textView.post(() -> updateGravity(textView));

        // An empty or null description hides the caption row.
        textView.setVisibility(TextUtils.isEmpty(imageDescription)
                ? View.GONE : View.VISIBLE);
        getBodyView().addView(imageView);
    }

    @Override
    public void cacheImage(Uri uri) {
        // do nothing here
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; Android rejects window features requested after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert_to_picture_preview_activity_layout);
        // Fake a context with the configuration
        Configuration configuration = new Configuration();
        configuration.densityDpi = 480;
        Context c = createConfigurationContext(configuration);
        permissionDescParent = findViewById(R.id.root);

        ViewGroup container = findViewById(R.id.body_container);
        // Only the body is inflated with the density context; the root and buttons come from the
        // activity's normal inflation.
        LayoutInflater.from(c).inflate(getBodyLayoutRes(), container);
        readIntentExtras(getIntent());
        initViews();

        // Needs content from readIntentExtras and bodyView from initViews, so both must run first.
        // The two flags select markdown (formatMode 2) or rich text (formatMode 1).
        imageGenerator = new ImageGenerator(getBodyView(), content, formatMode == 2,
                formatMode == 1, richTextStyle);
        imageGenerator.setMessageHandler(messageHandler);
        imageGenerator.setSubViewAdder(this);
        imageGenerator.setContext(c);
        // Called after the handler, the subview adder and the context have been set on the
        // generator.
        imageGenerator.initRootView();
    }

    @Override
    public ViewGroup getPermissionDescParent() {
        return permissionDescParent;
    }

    /**
     * Both save paths request PermissionUtils.permissions first and do their work only in
     * passPermissions; a denial shows the dialog for the first permission.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_save_and_send_long_weibo) {
            PermissionUtils.requestPermissions(Convert2PicturePreviewActivity.this, permissionDescParent, PermissionUtils.permissions, new PermissionUtils.PermissionCallback() {
                @Override
                public void passPermissions() {
                    NotesHelper.throttleClick(saveLongWeiboButton, 2000);
                    // A size below 50, as reported by DeviceUtils2.getSdCardSize, stops here with
                    // a toast and no task is started.
                    long sdCardSize = DeviceUtils2.getSdCardSize();
                    if (sdCardSize < 50L) {
                        Toast.makeText(getApplicationContext(), R.string.sdcard_size_too_small, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // refresh generates in share mode, which ends in the share chooser.
                    refresh();
                }

                @Override
                public void forbidPermissions() {
                    PermissionUtils.showPermissionDeniedDialog(Convert2PicturePreviewActivity.this, PermissionUtils.permissions[0]);
                }
            });
        } else if (id == R.id.button_cancel) {
            finish();
        } else if (id == R.id.button_save_pic) {
            PermissionUtils.requestPermissions(Convert2PicturePreviewActivity.this, permissionDescParent, PermissionUtils.permissions, new PermissionUtils.PermissionCallback() {
                @Override
                public void passPermissions() {
                    // Only the save path reports a tracking event.
                    Tracker.reportEvent("save_as_image");
                    NotesHelper.throttleClick(savePicButton, 2000);
                    long sdCardSize = DeviceUtils2.getSdCardSize();
                    if (sdCardSize < 50L) {
                        Toast.makeText(getApplicationContext(), R.string.sdcard_size_too_small, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Save mode ends with the picture stored in the gallery and a toast.
                    savePicture();
                }

                @Override
                public void forbidPermissions() {
                    PermissionUtils.showPermissionDeniedDialog(Convert2PicturePreviewActivity.this, PermissionUtils.permissions[0]);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any running task when the activity leaves the foreground; the task's onCancelled
        // then dismisses the dialog through what 103.
        saveContent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hides the current permission tip, then forwards the result to both the base class and
        // PermissionUtils.
        PermissionTipHelper.hideCurrent();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
