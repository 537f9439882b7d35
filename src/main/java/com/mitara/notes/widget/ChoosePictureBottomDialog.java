/*
 * A bottom action menu with two items for adding a picture: take one with the camera, or pick from
 * the in-app SelectImageActivity. The constructor stores the two request codes that every launched
 * activity is started with, so the host can tell camera results from gallery results. The camera
 * item first asks for the CAMERA permission through PermissionUtils and opens the camera only once
 * it is granted. goGalleryDirectly and goTabletGalleryDirectly skip the menu and send a system
 * ACTION_GET_CONTENT image request, with extras and a target package chosen by the DeviceUtils2
 * checks.
 */
package com.mitara.notes.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.mitara.notes.PermissionCheckActivity;
import com.mitara.notes.base.R;
import com.mitara.notes.data.TempFileProvider;
import com.mitara.notes.selectphoto.SelectImageActivity;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentExtras;

public class ChoosePictureBottomDialog extends NotesActionMenu {
    private int mGoGalleryToken;
    private int mGoCameraToken;
    private static final String KEY_MAX_GET_CONTENT = "max_get_content";
    private static final String KEY_DISABLE_MULTI_NUM = "disable_multi_number";

    public ChoosePictureBottomDialog(Context context, int goGalleryToken, int goCameraToken) {
        super(context);
        // The items are added before the tokens are set, which is harmless because the listeners
        // read the tokens only when clicked.
        addActionItem(buildActionItems());
        mGoGalleryToken = goGalleryToken;
        mGoCameraToken = goCameraToken;
    }

    private List<ActionItem> buildActionItems() {
        List<ActionItem> actionItems = new ArrayList<ActionItem>();
        actionItems.add(new ActionItem(R.string.choose_picture_gocamera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not a PermissionCheckActivity, tapping the camera item does
                // nothing.
                if (mContext instanceof PermissionCheckActivity) {
                    final PermissionCheckActivity activity = (PermissionCheckActivity) mContext;
                    PermissionUtils.requestPermissions(activity,
                            activity.getPermissionDescParent(), new String[]{Manifest.permission.CAMERA}, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void forbidPermissions() {
                                    // On denial a dialog is shown and no camera is opened.
                                    PermissionUtils.showPermissionDeniedDialog(activity, Manifest.permission.CAMERA);
                                }

                                @Override
                                public void passPermissions() {
                                    capturePicture(mContext, mGoCameraToken);
                                }
                            });
                }
            }
        }));

        actionItems.add(new ActionItem(R.string.choose_pitture_go_gallery, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMultiSelectPicForRlsVersion();
            }
        }));

        return actionItems;
    }

    private void capturePicture(Context context, int requestCode) {
        // Nothing starts for a non-activity context, since the request needs an Activity to return
        // a result to.
        if (context instanceof Activity) {
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // On Smartisan-or-notes devices the capture goes to the com.android.camera2 package
            // and writes to the fixed scrap URI. Elsewhere, a fresh image URI from
            // TempFileProvider is the output.
            if (DeviceUtils2.isSmartisanOrNotes()) {
                capture.setPackage("com.android.camera2");
                capture.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.SCRAP_SPACE_URI); // for smartisan.
            } else {
                capture.putExtra(MediaStore.EXTRA_OUTPUT, TempFileProvider.createNotesImageUri(context)); // for other phone.
            }
            NotesHelper.startActivityForResultWithAnim(context, capture, requestCode);
        }
    }

    private void goMultiSelectPicForRlsVersion() {
        Intent intent = new Intent(mContext, SelectImageActivity.class);
        NotesHelper.startActivityForResultWithAnim(mContext, intent, mGoGalleryToken);
    }

    private void selectImage(Context context, int requestCode) {
        if (!DeviceUtils2.isSmartisanOrNotes()) {
            selectMediaByType(context, requestCode,"image/*", false, null);
        } else {
            selectMediaByType(context, requestCode,"image/*", false, "com.android.gallery3d");
        }
    }

    private void selectMediaByType(Context context, int requestCode, String type,
                                   boolean withExtraFilter, String packageName) {
        // Defaults hidePhone to false, so the phone extra is added.
        selectMediaByType(context, requestCode, type, withExtraFilter, packageName, false);
    }

    private void selectMediaByType(Context context, int requestCode, String type,
                                   boolean withExtraFilter, String packageName, boolean hidePhone) {
        if (context instanceof Activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(type);
            // withExtraFilter limits the picker to local content. An empty or null packageName
            // leaves the intent open to any app that handles it.
            if (withExtraFilter) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            if (!hidePhone) {
                IntentExtras.putPhoneExtra(intent, "rev_launch_type", "phone");
            }

            // Only on Smartisan-or-notes devices that pass the vendor OS 14 check does the picker
            // allow multiple selection, capped at 100 items, and receive the caller package and a
            // title resource.
            if (DeviceUtils2.isSmartisanOrNotes() && DeviceUtils2.isVendorOs14()) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.putExtra(KEY_MAX_GET_CONTENT, 100);
                intent.putExtra("package_name", context.getPackageName());
                intent.putExtra("get_content_title_res", R.string.select_image_title_text);
            }
            NotesHelper.startActivityForResultWithAnim(context, intent, requestCode);
        }
    }

    /**
     * Targets com.android.gallery3d on Smartisan-or-notes devices and any handler elsewhere, with
     * single selection and the phone extra.
     */
    public void goGalleryDirectly() {
        selectImage(mContext, mGoGalleryToken);
    }

    /**
     * Targets com.android.gallery3d on every device and leaves out the phone extra.
     */
    public void goTabletGalleryDirectly() {
        selectMediaByType(mContext, mGoGalleryToken, "image/*", false, "com.android.gallery3d", true);
    }
}
