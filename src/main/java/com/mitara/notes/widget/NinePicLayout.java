/*
 * Shows a row of image thumbnails for picked URIs and reports taps with the tapped position.
 * addImgUri appends to two parallel lists, one of Uri objects and one of their strings, then
 * inflates an item view tagged with the Uri and loads its bitmap with BitmapWorkerTask. onClick
 * finds the position by matching the tag against the Uri list. updateChildViews clears both lists
 * and all children before rebuilding.
 */
package com.mitara.notes.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.BitmapWorkerTask;
import com.mitara.notes.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class NinePicLayout extends LinearLayout implements View.OnClickListener {
    public static final String NINE_PIC_KEY = "nine_pic";
    public static final String NINE_PIC_SELECT_ID_KEY = "select_id";
    private ArrayList<Uri> mSelectUris = new ArrayList<Uri>();// 已经选择了的图片集合
    private ArrayList<String> mStrings = new ArrayList<String>();// 传给前台的uri集合
    private OnNinePicClickListener mListener;
    private LayoutInflater mInflater; // 动态加载item
    private LinearLayout.LayoutParams mLayoutParams;

    public interface OnNinePicClickListener{
        void onNinePicClick(List<String> mStrings,int postion);
    }

    public NinePicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutParams = new LayoutParams(
                (int) getResources().getDimension(R.dimen.share_weibo_9pic_w),
                (int) getResources().getDimension(R.dimen.share_weibo_9pic_h));
    }

    /**
     * 给九图布局添加子imageview
     */
    private void addChildView(Uri uri, ImageView imageView) {
            // Every item gets the shared size from the dimension resources. When mSelectUris is
            // empty, the item is added with those params as they are; otherwise it gets a copy
            // carrying the left margin share_weibo_9pic_magleft.
            if (mSelectUris.size() == 0) {// 没有图片
                addView(imageView, mLayoutParams);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        mLayoutParams);
                params.setMargins(
                        (int) getResources().getDimension(R.dimen.share_weibo_9pic_magleft),
                        0, 0, 0);
                addView(imageView, params);
            }
    }

    /**
     * The Uri goes into both lists before the view is added, so an index means the same item in
     * mSelectUris and mStrings. Each call starts its own BitmapWorkerTask for the new item.
     */
    public void addImgUri(Uri uri) {
        mSelectUris.add(uri);
        mStrings.add(uri.toString());
        int i = mSelectUris.size();
        ImageView imageView = (ImageView) mInflater.inflate(
                R.layout.ninepic_item, null);
        imageView.setOnClickListener(this);
        imageView.setTag(uri);
        addChildView(uri, imageView);
        if (i >0) {
            BitmapWorkerTask workTask = new BitmapWorkerTask(imageView,
                    getContext());
            workTask.execute(uri);
        }
    }

    public void addImgUri(List<Uri> uris) {
        for (Uri uri : uris) {
            addImgUri(uri);
        }
    }


    /**
     * Removes the Uri and its string from the lists only; the item views stay until
     * updateChildViews rebuilds them.
     */
    public void deleteUri(Uri uri) {
        mSelectUris.remove(uri);
        mStrings.remove(uri.toString());
    }


    public void deleteUri(List<Uri> uris) {
        for(Uri uri : uris) {
            deleteUri(uri);
        }
    }

    /**
     * Returns the live internal list, so later adds and deletes show through it.
     */
    public List<String> getImageUriStrings() {
        return mStrings;
    }

    @Override
    public void onClick(View v) {
        DebugLog.logDebug("NipicItem-onclick : " + v.getTag());
        Object uri = v.getTag();
        int index = -1;
        // The tag is matched by reference rather than equals, so only the Uri object stored by
        // addImgUri is found. With no match, index stays -1, and that value is still passed to the
        // listener together with the live string list.
        for (int i = 0; i < mSelectUris.size(); i++) {
            if (uri == mSelectUris.get(i)) {
                index = i;
                break;
            }
        }
        if (mListener != null) {
            mListener.onNinePicClick(mStrings, index);
        }
    }

    public void setOnNinePicClickListener(OnNinePicClickListener listener) {
        mListener = listener;
    }


    public void updateChildViews(List<Uri> uris){
        mStrings.clear();
        mSelectUris.clear();
        removeAllViews();
        addImgUri(uris);
    }
}
