/*
 * Hosts three fragments in one container: a folder list, an image grid and a single-image viewer.
 * It switches between them with hide/show transactions, and the title and back button follow the
 * current page. On creation it finds or adds each fragment by its class-name tag, then scans
 * images grouped by folder on a background task. When the scan finishes, the grid opens on the
 * camera folder if one is found, and the folder list is shown otherwise. The checked paths live in
 * selectedImages and are handed to the grid and viewer as they are shown; closing returns them as
 * content URIs in a ClipData, or RESULT_CANCELED.
 */
package com.mitara.notes.selectphoto;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.ViewFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileUriUtils;

public class SelectImageActivity extends Activity implements CheckBoxHolder {
    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    /**
     * Compared by exact string equality with the parent directory of each folder's cover image to
     * pick the camera folder.
     */
    public static final String cameraPath = dcimPath + "/Camera";

    private TextView selectCounterText;

    /**
     * Paths the user has checked. The capacity of 9 matches the grid's selection cap, and
     * setSelectedImages may replace this list with the caller's own list.
     */
    private List<String> selectedImages = new ArrayList<String>(9);
    /**
     * Single path returned by OK only when selectedImages is empty; it is set from outside through
     * setSelectedImagePath.
     */
    private String selectedImagePath;

    private FragmentManager fragmentManager;

    /**
     * Built from the selected paths on OK or system back: the first path creates it with
     * newRawUri, and later paths are appended as items.
     */
    private ClipData clipData;

    private CheckBox selectCheckBox;
    private TextView selectCheckBoxText;
    private Button cancelButton;
    private Button backButton;
    private Button okButton;
    private TextView titleText;
    private ImageFolderListFragment folderListFragment;
    private ImageGridFragment gridFragment;
    private ImageShowFragment imageShowFragment;


    /**
     * Hides the grid, shows the folder list with the given animations, resets the title and hides
     * back because the list is the top level. The guard matters because the load callback also
     * calls this, and it may arrive after the activity is closing.
     */
    private void showFolderList(int enterAnim, int exitAnim) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(enterAnim, exitAnim);
        trans
                .hide(gridFragment)
                .show(folderListFragment)
                .commit();
        titleText.setText(R.string.all_image_folder_list);
        backButton.setVisibility(View.GONE);
    }

    /**
     * First page after loading, so it is shown without animation and with the fixed title
     * "Camera".
     */
    private void showCameraFolder() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(0, 0);
        trans
                .hide(folderListFragment)
                .show(gridFragment)
                .commit();
        titleText.setText("Camera");
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only swaps the fragments; the title and back button are left to the caller,
     * showFolderImages.
     */
    private void showImageGrid() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(R.id.slide_in_from_right, R.id.slide_out_to_left);
        trans
                .hide(folderListFragment)
                .show(gridFragment)
                .commit();
    }

    @Override
    public CheckBox getCheckBox() {
        return selectCheckBox;
    }

    /**
     * Loads the image at location and the current selection into the viewer before showing it, so
     * it opens on that image with its checked state known.
     */
    public void showImageDetail(int location, ImageFolder folder) {
        imageShowFragment.show(location, folder, selectedImages);
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(R.id.slide_in_from_right, R.id.slide_out_to_left);
        trans
                .hide(gridFragment)
                .show(imageShowFragment)
                .commit();
    }

    /**
     * Called when a folder is picked: the grid gets the folder and the current selection, is
     * shown, and takes the folder's name as the title with back visible.
     */
    public void showFolderImages(ImageFolder folder) {
        gridFragment.setFolder(folder, selectedImages);
        showImageGrid();
        titleText.setText(folder.name);
        backButton.setVisibility(View.VISIBLE);
    }

    public void setSelectedImagePath(String path) {
        selectedImagePath = path;
    }

    /**
     * Stores the given list reference itself rather than a copy, then formats the counter with its
     * size, e.g. three paths give the counter string filled with "3".
     */
    public void setSelectedImages(List<String> images) {
        selectedImages = images;
        selectCounterText.setText(getString(R.string.select_image_counter, String.valueOf(selectedImages.size())));
    }

    @Override
    public void setPanelVisible(boolean visible) {
        // The checkbox pair and the counter are shown in turn: true shows the checkbox and its
        // label and hides the counter, and false does the reverse.
        if (visible) {
            selectCheckBox.setVisibility(View.VISIBLE);
            selectCheckBoxText.setVisibility(View.VISIBLE);
            selectCounterText.setVisibility(View.GONE);
        } else {
            selectCheckBox.setVisibility(View.GONE);
            selectCheckBoxText.setVisibility(View.GONE);
            selectCounterText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setChecked(boolean flag) {
        selectCheckBox.setChecked(flag);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish() to apply to this exit, so the activity slides down out.
        overridePendingTransition(R.anim.fake_anim, R.anim.slide_down_out);
    }

    @Override
    public void onBackPressed() {
        // gridFragment is assigned in onCreate, either created or restored. If it is still null,
        // back falls through to the default behavior.
        if (gridFragment == null) {
            super.onBackPressed();
        } else if (gridFragment.isVisible()) {
            // From the grid, back returns to the folder list, sliding left to right.
            showFolderList(R.id.slide_in_from_left, R.id.slide_out_to_right);
        } else if (imageShowFragment.isVisible()) {
            // From the viewer, back returns to the grid and pushes the current selection to it,
            // since the viewer may have changed it.
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(R.id.slide_in_from_left, R.id.slide_out_to_right);
            trans
                    .hide(imageShowFragment)
                    .show(gridFragment)
                    .commit();
            gridFragment.setSelectedPaths(selectedImages);
        } else {

            // On the folder list, back ends the activity: an empty selection cancels, and
            // otherwise the paths are returned as with OK.
            if (selectedImages.isEmpty()) {
                setResult(Activity.RESULT_CANCELED);
                super.onBackPressed();
            } else {
                for (String path : selectedImages) {
                    if (clipData == null) {
                        // The first path serves as both the clip's label and its first URI; each
                        // later path adds an item holding only its URI.
                        clipData = ClipData.newRawUri(path, FileUriUtils.getUriForFile(getApplicationContext(), new File(path)));
                    } else {
                        clipData.addItem(new ClipData.Item(FileUriUtils.getUriForFile(getApplicationContext(), new File(path))));
                    }
                }
                Intent intent = new Intent();
                intent.setClipData(clipData);
                setResult(RESULT_OK, intent);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_image_activity_layout);

        selectCounterText = (TextView) ViewFinder.findView(this, R.id.selectImageHasSelectCounter);
        // The list is still empty at this point, so the counter starts formatted with "0".
        selectCounterText.setText(getString(R.string.select_image_counter, String.valueOf(selectedImages.size())));

        selectCheckBox = (CheckBox) ViewFinder.findView(this, R.id.selectImageCheckBox);
        selectCheckBoxText = (TextView) ViewFinder.findView(this, R.id.selectImageCheckBoxText);
        cancelButton = (Button) ViewFinder.findView(this, R.id.selectImageCancel);
        backButton = (Button) ViewFinder.findView(this, R.id.selectImageBack);
        okButton = (Button) ViewFinder.findView(this, R.id.selectOKButton);
        titleText = (TextView) ViewFinder.findView(this, R.id.selectImageTitle);

        // Follows onBackPressed for the grid and viewer, but on the folder list this button always
        // cancels, even with images selected.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridFragment != null && gridFragment.isVisible()) {
                    showFolderList(R.id.slide_in_from_left, R.id.slide_out_to_right);
                } else if (imageShowFragment != null && imageShowFragment.isVisible()) {
                    if (gridFragment != null) {
                        FragmentTransaction trans = fragmentManager.beginTransaction();
                        trans.setCustomAnimations(R.id.slide_in_from_left, R.id.slide_out_to_right);
                        trans
                                .hide(imageShowFragment)
                                .show(gridFragment)
                                .commit();
                        gridFragment.setSelectedPaths(selectedImages);
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });
        // If nothing is checked but a single path was set, only that path is returned; otherwise
        // each selected path is added. When both are empty, no item is added before the intent is
        // built.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext().getApplicationContext();
                if (selectedImages.isEmpty() && !TextUtils.isEmpty(selectedImagePath)) {
                    clipData = ClipData.newRawUri(selectedImagePath, FileUriUtils.getUriForFile(context, new File(selectedImagePath)));
                } else {
                    for (String path : selectedImages) {
                        if (clipData == null) {
                            clipData = ClipData.newRawUri(path, FileUriUtils.getUriForFile(context, new File(path)));
                        } else {
                            clipData.addItem(new ClipData.Item(FileUriUtils.getUriForFile(context, new File(path))));
                        }
                    }
                }
                Intent intent = new Intent();
                intent.setClipData(clipData);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Each fragment is looked up by its class-name tag first, so after a recreation the
        // manager's restored instances are reused instead of being added twice. New ones are added
        // hidden, and the load callback decides which one to show.
        fragmentManager = getFragmentManager();
        folderListFragment = (ImageFolderListFragment) fragmentManager.findFragmentByTag(ImageFolderListFragment.class.getName());
        if (folderListFragment == null) {
            folderListFragment = new ImageFolderListFragment();
            Bundle data = new Bundle();
            folderListFragment.setArguments(data);
            fragmentManager.beginTransaction()
                    .add(R.id.imageFragmentContainer, folderListFragment, ImageFolderListFragment.class.getName())
                    .hide(folderListFragment)
                    .commit();
        }
        gridFragment = (ImageGridFragment) fragmentManager.findFragmentByTag(ImageGridFragment.class.getName());
        if (gridFragment == null) {
            gridFragment = new ImageGridFragment();
            Bundle data = new Bundle();
            gridFragment.setArguments(data);
            fragmentManager.beginTransaction()
                    .add(R.id.imageFragmentContainer, gridFragment, ImageGridFragment.class.getName())
                    .hide(gridFragment)
                    .commit();
        }
        imageShowFragment = (ImageShowFragment) fragmentManager.findFragmentByTag(ImageShowFragment.class.getName());
        if (imageShowFragment == null) {
            imageShowFragment = new ImageShowFragment(this);
            fragmentManager.beginTransaction()
                    .add(R.id.imageFragmentContainer, imageShowFragment, ImageShowFragment.class.getName())
                    .hide(imageShowFragment)
                    .commit();
        }
        // The scan runs on a background thread, and its result is handled on the main thread in
        // onPostExecute.
        new LoadFoldersTask().execute(getApplicationContext());
    }

    /**
     * doInBackground scans with only the first context argument, so execute needs at least one.
     */
    private class LoadFoldersTask extends AsyncTask<Context, Void, List<ImageFolder>> {

        @Override
        protected List<ImageFolder> doInBackground(Context... data) {
            return loadFolders(data[0]);
        }

        @Override
        protected void onPostExecute(List<ImageFolder> folders) {
            onFoldersLoaded(folders);
        }

        protected List<ImageFolder> loadFolders(Context context) {
            ImageScanner scanner = new ImageScanner(context);
            return scanner.groupByFolder();
        }

        protected void onFoldersLoaded(List<ImageFolder> folders) {
            super.onPostExecute(folders);
            // Null only if onCreate has not assigned the fragment, either created or restored
            // from the manager.
            if (folderListFragment == null) {
                return;
            }
            folderListFragment.setFolders(folders);

            // Open the camera folder directly when it exists, otherwise show the folder list.
            for (ImageFolder folder : folders) {
                // For example, a cover at cameraPath + "/IMG_1.jpg" has cameraPath as its parent
                // and matches. The first match wins, and the folder list is not shown.
                if (new File(folder.coverPath).getParent().equals(cameraPath)) {
                    gridFragment.setFolder(folder, selectedImages);
                    showCameraFolder();
                    return;
                }
            }

            showFolderList(0, 0);
        }
    }

}
