/*
 * Collects a problem description, a contact email and screenshot paths for a feedback screen, and
 * fills them from the host FeedbackActivity's fields and from any share intent that launched it.
 * onCreate takes state from the host and fills the ImageGridAdapter, which may be the host's own
 * instance, so onCreate must run before onCreateView uses it. onCreateView binds the editors,
 * loads shared text or images, and wires the back and submit buttons. Text watchers on both
 * editors keep submit enabled only while both fields hold non-blank text. Submitting runs a
 * network check, the host's onSubmitClicked, a permission request and then the host's
 * submitFeedback.
 */
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.feedbackhelper.utils.ImageGridAdapter;
import com.draberen.feedbackhelper.utils.NetworkUtils;
import com.mitara.notes.utils.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import smartisan.widget.editor.SimpleEditor;

public class ReportProblemDescriptionFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity captured in onCreate; later casts to FeedbackActivity assume this host type.
     */
    private Context activityContext;

    public SimpleEditor problemEditor;
    public SimpleEditor emailEditor;
    public TextView backButton;
    private TextView submitButton;
    /**
     * Copied from the host in onCreate and used only to prefill the editors and the first
     * submit-button state in onCreateView.
     */
    public String initialContent;
    public String initialEmail;
    private ImageGridAdapter screenshotAdapter;

    public ViewGroup rootContainer;

    public boolean isSubmitAllowed = true;
    private Toast toast;
    ArrayList<String> imagePaths;
    Handler handler;
    public static boolean sPermissionGranted = false;

    /**
     * Delegates to problemEditor, so it is only usable after onCreateView has run.
     */
    public EditText getEditText() {
        return problemEditor.getEditText();
    }

    public ImageGridAdapter getScreenshotAdapter() {
        return screenshotAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = getActivity();
        // When the host is another activity, these fields stay null and the check below creates a
        // fresh adapter.
        if (activityContext instanceof FeedbackActivity) {
            initialContent = ((FeedbackActivity) activityContext).feedbackContent;
            initialEmail = ((FeedbackActivity) activityContext).feedbackEmail;
            imagePaths = ((FeedbackActivity) activityContext).imagePaths;
            screenshotAdapter = ((FeedbackActivity) activityContext).screenshotAdapter;
            backButton = ((FeedbackActivity) activityContext).titleBar.getBackButton();
        }
        handler = new Handler();

        if (screenshotAdapter == null) {
            screenshotAdapter = new ImageGridAdapter(activityContext);
        }
        // Host-supplied paths are handed to the adapter before any shared images are added in
        // onCreateView.
        screenshotAdapter.addPaths(imagePaths);
    }

    public static String getPathFromUri(Context context, Uri uri)
    {
        if(uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String path = null;
        if(scheme == null)
            path = uri.getPath();
        else if(ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        }
        else if(ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ MediaStore.Images.ImageColumns.DATA }, null, null, null);
            // The query may return no cursor, no row or no DATA column; in each case path stays
            // null.
            if(null != cursor) {
                if(cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if(index > -1)
                        path = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Shared text replaces the description and the cursor moves to its end. Text of 1000
     * characters or more finishes the activity instead, so even exactly 1000 characters, which
     * addLengthLimit would allow, is refused here.
     */
    public void loadSharedText(Intent intent){
        String sharedText = intent.getStringExtra(intent.EXTRA_TEXT);
        if (sharedText != null) {
            int length = sharedText.length();
            // Shared text beyond the description limit is not accepted
            if (length >= 1000){
                getActivity().finish();
            }else {
                problemEditor.setText(sharedText);
                problemEditor.getEditor().setSelection(length);
            }
        }
    }

    /**
     * Resolves the single shared stream URI and adds its path unless it points inside this app's
     * own data directory.
     */
    public void loadSharedImage(Intent intent){
        Uri imageUri = intent.getParcelableExtra(intent.EXTRA_STREAM);
        if (imageUri != null) {
            String path = getPathFromUri(getActivity(), imageUri);
            if (isInAppDataDir(getActivity(), path)) {
                return;
            }
            screenshotAdapter.addPath(path);
        }
    }

    /**
     * Both paths are made canonical first, so ".." segments and symbolic links cannot hide where a
     * file really is. A null path returns false.
     */
    private static boolean isInAppDataDir(Context context, String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(context.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator suffix stops prefix matches on sibling folders: with dataDir
            // /data/data/pkg, /data/data/pkg/files/x gives true but /data/data/pkg2/x gives false.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // When a path cannot be resolved it counts as inside, so callers skip that image.
            return true;
        }
    }

    /**
     * Handles ACTION_SEND_MULTIPLE; more than 5 URIs shows the limit toast and finishes the
     * activity.
     */
    public void loadSharedImages(Intent intent){
        ArrayList<Uri> ul = intent.getParcelableArrayListExtra(intent.EXTRA_STREAM);
        if (ul.size() > 5){
            Toast.makeText(activityContext,R.string.feedback_add_pic_limit,Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // Each URI is resolved and filtered the same way as in loadSharedImage.
        for (Uri u : ul) {
            String path = getPathFromUri(getActivity(), u);
            if (isInAppDataDir(getActivity(), path)) {
                continue;
            }
            screenshotAdapter.addPath(path);
        }
    }

    /**
     * Resets both editors and drops every screenshot path held by the adapter.
     */
    public void clearContent(){
        problemEditor.setText("");
        emailEditor.setText("");
        screenshotAdapter.clearPaths();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_problem_description,
                container, false);
        // The parent of the activity's view_main is handed to the adapter and later to the
        // permission requests.
        rootContainer = (ViewGroup) getActivity().findViewById(R.id.view_main).getParent();
        screenshotAdapter.setParentGroup(rootContainer);

        submitButton = (TextView) view.findViewById(R.id.feedback_submit);
        // Submit starts disabled and is enabled up front only when both the prefilled description
        // and email are non-blank. After that the text watchers decide.
        submitButton.setEnabled(false);

        problemEditor = (SimpleEditor) view.findViewById(R.id.et_problem_description);
        problemEditor.setParagraphMode(true);
        if (initialContent != null && !initialContent.trim().equals("")) {
            problemEditor.setText(initialContent);
            if (initialEmail != null && !initialEmail.trim().equals("")) {
                submitButton.setEnabled(true);
            }
        }

        emailEditor = (SimpleEditor) view.findViewById(R.id.feedback_user_info_email);
        emailEditor.setSingleLine(true);
        if (initialEmail != null && !initialEmail.trim().equals("")) {
            emailEditor.setText(initialEmail);
        }

        // Share intents are read only after the editors exist, because loadSharedText writes into
        // problemEditor.
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("text/")) {
                loadSharedText(intent);
            } else if (type.startsWith("image/")) {
                loadSharedImage(intent);
            }
        }else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                loadSharedImages(intent);
            }
        }

        // The description editor takes focus, and showSoftInput then raises the keyboard after a
        // short delay.
        problemEditor.getEditor().setCursorVisible(true);
        problemEditor.getEditor().setFocusable(true);
        problemEditor.getEditor().setFocusableInTouchMode(true);
        problemEditor.getEditor().requestFocus();

        showSoftInput();

        problemEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                problemEditor.getEditor().requestFocus();
                showSoftInput();
            }
        });

        // Description is capped at 1000 characters and email at 40.
        addLengthLimit(problemEditor, 1000);
        addLengthLimit(emailEditor, 40);

        // The back button belongs to the host's title bar. It asks for confirmation only when
        // there is something to lose.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldConfirmExit()) {
                    showExitDialog();
                } else {
                    ((FeedbackActivity)activityContext).finish();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the network check comes first, the host's onSubmitClicked
                // runs on every click with a network, and only a non-empty description reaches the
                // permission request and startSubmission.
                if(!NetworkUtils.isNetworkAvailable(activityContext)){
                    Toast.makeText(activityContext, R.string.report_failed_notification, Toast.LENGTH_LONG).show();
                }else{
                    ((FeedbackActivity) activityContext).onSubmitClicked();
                    if (!hasProblemText()) {
                        return;
                    }
                    PermissionUtils.requestPermissions(getActivity(), rootContainer, PermissionUtils.permissions, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void passPermissions() {
                            startSubmission();
                        }

                        @Override
                        public void forbidPermissions() {
                            PermissionUtils.showPermissionDeniedDialog(getActivity(), PermissionUtils.permissions[0]);
                        }
                    });
                }
            }
        });

        GridView gridView = (GridView) view.findViewById(R.id.gd_problem_screen_shots);
        gridView.setAdapter(screenshotAdapter);
        gridView.setOnTouchListener(new View.OnTouchListener() {

            // Swallow move events so the screenshot grid does not scroll
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MotionEvent.ACTION_MOVE == event.getAction();
            }
        });
        return view;
    }

    /**
     * Each editor gets its own watcher, but every watcher recomputes the submit state from both
     * editors, so typing in either one updates the button. Over-long text is then cut back to the
     * limit. For example, pasting to reach 1005 characters in the description shows a toast, keeps
     * the first 1000 and puts the cursor at the end. The setText call fires the watcher again, but
     * by then the length equals the limit, so nothing more is cut.
     */
    private void addLengthLimit(final SimpleEditor simpleEditor, final int limit) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = problemEditor.getEditor().getText();
                Editable email = emailEditor.getEditor().getText();
                if (!TextUtils.isEmpty(editable.toString().trim()) &&
                   !TextUtils.isEmpty(email.toString().trim())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }

                // Truncation keeps the leading characters from index 0 up to the limit.
                int editStart = 0;
                Editable edt = simpleEditor.getEditor().getText();
                if (edt.length() > limit) {
                    showToast(getString(R.string.feedback_text_over));
                    CharSequence newStr = edt.subSequence(editStart, limit);
                    simpleEditor.getEditor().setText(newStr);
                    simpleEditor.getEditor().setSelection(newStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        simpleEditor.getEditor().addTextChangedListener(textWatcher);
    }

    /**
     * Does nothing unless context is an Activity. Once permissions are granted, it opens a chooser
     * over ACTION_GET_CONTENT for the given MIME type, optionally restricted to local content. The
     * resultCode argument becomes the request code that the host receives in its activity result.
     */
    public static void openFilePicker(final Context context, ViewGroup group, final int resultCode, final String mimeType, final boolean localOnly) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            PermissionUtils.requestPermissions(activity, group, PermissionUtils.permissions, new PermissionUtils.PermissionCallback() {
                @Override
                public void passPermissions() {
                    Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
                    picker.setType(mimeType);
                    if (localOnly) {
                        picker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    }
                    Intent chooser = Intent.createChooser(picker, null);
                    ((FeedbackActivity) context).startActivityForResult(chooser, resultCode);
                }

                @Override
                public void forbidPermissions() {
                    PermissionUtils.showPermissionDeniedDialog(activity, PermissionUtils.permissions[0]);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * True when the description has non-blank text or the adapter holds any screenshot. The email
     * field is not considered.
     */
    public boolean shouldConfirmExit() {
        String problemDescription = problemEditor.getEditor().getText().toString();
        return (problemDescription.length() != 0 && !problemDescription.trim().equals(""))
                || !screenshotAdapter.hasNoPaths();
    }

    /**
     * Only an exactly empty description counts as missing here, so whitespace alone passes, unlike
     * the blank check that controls the submit button.
     */
    private boolean hasProblemText() {
        return !(problemEditor.getEditor().getText().toString().equals(""))
        && problemEditor.getEditor().getText().toString() != null;
    }
    
    /**
     * The positive button leaves through exitFeedback; the negative button only closes the dialog
     * and keeps editing.
     */
    public void showExitDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activityContext);
        dialog.setMessage(R.string.problem_description_dialog_info);
        dialog.setPositiveButton(R.string.problem_description_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitFeedback();
            }
        });
        dialog.setNegativeButton(R.string.problem_description_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Leaving is delegated to the host's finishFeedback and only happens when the host is a
     * FeedbackActivity.
     */
    private void exitFeedback() {
        if (activityContext instanceof FeedbackActivity) {
            ((FeedbackActivity)activityContext).finishFeedback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending soft-input runnable so it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs 100 ms later on the main handler. toggleSoftInput flips the keyboard's current state,
     * so it opens the keyboard when it is hidden.
     */
    private void showSoftInput() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 100);
    }

    /**
     * Cursors are hidden in both editors before control passes to the host's submitFeedback.
     */
    private void startSubmission() {
        if (activityContext instanceof FeedbackActivity) {
            problemEditor.getEditor().setCursorVisible(false);
            emailEditor.getEditor().setCursorVisible(false);
            ((FeedbackActivity) activityContext).submitFeedback();
        }
    }

    /**
     * The previous toast is cancelled first, so repeated over-limit edits show one current message
     * instead of a queue.
     */
    private void showToast(String text) {
        if(toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(activityContext,text,Toast.LENGTH_SHORT);
        toast.show();
    }

}
