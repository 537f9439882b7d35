/*
 * Shows the scanned image folders as a list and hands a tapped folder to the hosting
 * SelectImageActivity. The adapter is made in onCreate and attached to the list in onViewCreated,
 * so setFolders must not be called before onCreate has run.
 */
package com.mitara.notes.selectphoto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitara.notes.base.R;

import java.util.List;

public class ImageFolderListFragment extends AnimatorFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private FolderAdapter adapter;
    /**
     * Kept so a click position can be turned back into a folder; it is the same list that is
     * handed to the adapter.
     */
    private List<ImageFolder> folders;

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
        this.adapter.setFolders(folders);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new FolderAdapter(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.image_folder_list_fragment_layout, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the host activity to be a SelectImageActivity.
        SelectImageActivity activity = (SelectImageActivity)getActivity();
        ImageFolder folder = folders.get(position);
        activity.showFolderImages(folder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.imageFolderListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
}
