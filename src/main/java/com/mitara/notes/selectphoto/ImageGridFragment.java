/*
 * Shows one folder's images in a selectable grid and reports taps and selection changes to the
 * hosting SelectImageActivity. The grid exists only after onViewCreated, so setFolder and
 * setSelectedPaths must come after the view is made.
 */
package com.mitara.notes.selectphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.base.R;

import java.util.List;

public class ImageGridFragment extends AnimatorFragment {
    private SelectImageGridView gridView;
    private ImageFolder folder;

    /**
     * Keeps the folder so a tapped grid position can be mapped back to its image path.
     */
    public void setFolder(ImageFolder folder, List<String> selectedImagePaths) {
        this.folder = folder;
        gridView.setDataSource(folder.images);
        gridView.setSelectImagePath(selectedImagePaths);
    }

    public void setSelectedPaths(List<String> selectedImagePaths) {
        gridView.setSelectImagePath(selectedImagePaths);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_gride_fragment_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = view.findViewById(R.id.imageGrideGrideView);

        gridView.setOnImageItemClickListener(new SelectImageGridView.OnImageItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped path is recorded on the activity before the activity opens the detail
                // view at the same position in the same folder.
                String selectImagePath = folder.images.get(position);
                SelectImageActivity activity = (SelectImageActivity) getActivity();
                activity.setSelectedImagePath(selectImagePath);
                activity.showImageDetail(position, folder);
            }

            // Forwards the grid's whole current selection to the activity.
            @Override
            public void onSelectionChanged(List<String> paths) {
                ((SelectImageActivity) getActivity()).setSelectedImages(paths);
            }
        });
    }
}
