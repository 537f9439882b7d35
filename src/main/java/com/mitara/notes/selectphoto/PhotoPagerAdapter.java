/*
 * Pages through a folder's image paths with one zoomable PhotoView per page, each loaded from its
 * file through the shared ImageLoader.
 */
package com.mitara.notes.selectphoto;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * PhotoViews are cached by position; destroyItem detaches a view from the pager but leaves it
     * here, so a page that is shown again reuses its view.
     */
    private SparseArray<PhotoView> views = new SparseArray<PhotoView>();

    public void setFolder(ImageFolder folder) {
        paths.clear();
        // Copies the paths, so later changes to the folder's list reach the pager only when
        // setFolder is called again.
        paths.addAll(folder.images);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = views.get(position);
        if (photoView == null) {
            photoView = new PhotoView(container.getContext());
            views.put(position, photoView);
        }
        // -1 for width and height is MATCH_PARENT, so each photo fills the page.
        container.addView(photoView, -1, -1);
        ImageLoader.getInstance().displayImage("file://" + paths.get(position), photoView);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return object == view;
    }
}
