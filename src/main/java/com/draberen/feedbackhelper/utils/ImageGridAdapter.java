/*
 * Backs a grid of attached image paths, at most MAX_IMAGES, plus one trailing add cell while there
 * is room. Paths enter through addPath or addPaths, which drop nulls, duplicates and anything past
 * the limit, and every change calls notifyDataSetChanged so the grid redraws. getCount, getItem
 * and getView share one rule: positions below paths.size() are images and the one after them is
 * the add cell. The add cell hands the stored parentGroup and REQUEST_PICK_IMAGE to the fragment's
 * picker, so setParentGroup must run before the grid is shown.
 */
package com.draberen.feedbackhelper.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draberen.feedbackhelper.R;
import com.draberen.feedbackhelper.ReportProblemDescriptionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot grid of the feedback screen: one cell per attached picture (a tap removes it) and
 * a last "add" cell, shown while fewer than MAX_IMAGES are attached, that opens the image picker.
 */
public class ImageGridAdapter extends BaseAdapter {
    public static final int MAX_IMAGES = 4;
    public static final int REQUEST_PICK_IMAGE = 1001;

    private final Context context;
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Null until setParentGroup is called; it is only passed on to the picker.
     */
    private ViewGroup parentGroup;

    public ImageGridAdapter(Context context) {
        this.context = context;
    }

    public void setParentGroup(ViewGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    public void addPaths(List<String> list) {
        if (list != null) {
            for (String p : list) {
                addPath(p);
            }
        }
    }

    public void addPath(String path) {
        // Rejection is silent: with 4 paths held, a fifth is ignored, and adding the same path
        // twice keeps one copy.
        if (path != null && paths.size() < MAX_IMAGES && !paths.contains(path)) {
            paths.add(path);
            notifyDataSetChanged();
        }
    }

    public void clearPaths() {
        paths.clear();
        notifyDataSetChanged();
    }

    public boolean hasNoPaths() {
        return paths.isEmpty();
    }

    /**
     * A new list each call, so callers cannot change the adapter's list without the notify calls.
     */
    public ArrayList<String> getPaths() {
        return new ArrayList<>(paths);
    }

    @Override
    public int getCount() {
        // Example: 2 paths give 3 cells (2 images and the add cell); 4 paths give 4 cells and no
        // add cell.
        return paths.size() < MAX_IMAGES ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item and reports null.
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 72dp converted to pixels, e.g. 144 px at density 2.0; the cast truncates any fraction.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (position < paths.size()) {
            // decodeFile returns null for an unreadable path, which leaves the cell blank.
            view.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an image removes its path; the count drops by one and the add cell
                    // comes back if it was hidden.
                    paths.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            view.setImageResource(R.drawable.feedback_add_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReportProblemDescriptionFragment.openFilePicker(context, parentGroup, REQUEST_PICK_IMAGE, "image/*", true);
                }
            });
        }
        return view;
    }
}
