/*
 * Backs the folder list: each row shows a folder's name, its image count and a thumbnail of its
 * cover image, loaded through the shared ImageLoader instance. setFolders replaces the backing
 * list and refreshes the list view.
 */
package com.mitara.notes.selectphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitara.notes.base.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private List<ImageFolder> folders = new ArrayList<ImageFolder>();
    /**
     * Every row built by getView is appended here, one entry per call.
     */
    private List<View> views = new ArrayList<View>();
    private Context context;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setFolders(List<ImageFolder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int i) {
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when setFolders supplies a new list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View convertView;
        // For any position of zero or more, a fresh row is inflated and tagged with its holder;
        // the view passed in is not reused.
        if (i != -1 && i > -1) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.images_file_list_adapter_item, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.filecount_textview);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.filename_textview);
            convertView.setTag(viewHolder);
            views.add(convertView);
        } else {
            viewHolder = (ViewHolder) views.get(i).getTag();
            convertView = views.get(i);
        }
        viewHolder.nameView.setText(folders.get(i).name);
        viewHolder.countView.setText(String.valueOf(folders.get(i).images.size()));
        ImageLoader.getInstance().displayImage("file://" + folders.get(i).coverPath, viewHolder.thumbnail);
        return convertView;
    }

    class ViewHolder {
        public ImageView thumbnail;
        public TextView countView;
        public TextView nameView;
    }
}
