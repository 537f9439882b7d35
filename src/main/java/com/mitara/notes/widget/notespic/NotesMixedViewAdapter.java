/*
 * Supplies rows for a list that mixes image and text items, each backed by an AttInfo. swapDatas
 * clears the held list, lets an optional Filter edit the incoming list in place, copies it in and
 * notifies observers. getAttInfos hands out a new list holding the same items. getView recycles a
 * row only when canReuseView accepts the old and new types, then resets the row, runs the
 * registered decorators in the order they were added, and binds the item last.
 */
package com.mitara.notes.widget.notespic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mitara.notes.detail.NotesMixedViewItem;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.widget.notespic.NotesPicDragHelper.Type;

import java.util.ArrayList;
import java.util.List;

import unnamed.AttInfo;
import unnamed.TextInfo;

public class NotesMixedViewAdapter extends BaseAdapter {
    /**
     * These values match the literals that getItemViewType returns, and there are three of them to
     * match getViewTypeCount.
     */
    private final static int ATTACHMENT_ITEM = 0;
    private final static int EDIT_TEXT_ITEM = 1;
    private final static int TEXT_LINE_ITEM = 2;
    private List<AttInfo> mData;
    private Filter mDataFilter;
    private List<NotesMixedViewItemDecorator> mItemDecorators;

    public static interface Filter {
        void filter(List<AttInfo> list);
    }

    public static interface NotesMixedViewItemDecorator {
        void decorator(NotesMixedViewItem notesMixedViewItem);
    }

    public NotesMixedViewAdapter() {
        this.mData = new ArrayList();
        this.mItemDecorators = new ArrayList();
    }

    /**
     * Returns true for equal types or when both types are among the five text kinds; for example a
     * TEXT_TITLE row may host TEXT_TODO, but an IMAGE row never hosts TEXT_NORMAL.
     */
    private boolean canReuseView(Type newType, Type oldType) {
        if (oldType == newType) {
            return true;
        }
        if ((newType == Type.TEXT_QUOTE || newType == Type.TEXT_LIST || newType == Type.TEXT_TITLE || newType == Type.TEXT_NORMAL || newType == Type.TEXT_TODO) && (oldType == Type.TEXT_QUOTE || oldType == Type.TEXT_LIST || oldType == Type.TEXT_TITLE || oldType == Type.TEXT_NORMAL || oldType == Type.TEXT_TODO)) {
            return true;
        }
        return false;
    }

    /**
     * Duplicates, as judged by equals, are ignored, so each decorator runs at most once per bound
     * row.
     */
    public void addNotesMixedViewItemDecorator(NotesMixedViewItemDecorator decorator) {
        if (!this.mItemDecorators.contains(decorator)) {
            this.mItemDecorators.add(decorator);
        }
    }

    /**
     * True only for the last item, and only when it is a TextInfo.
     */
    public boolean canAdjustItemHeight(int position) {
        if (position == this.mData.size() - 1) {
            AttInfo att = this.mData.get(position);
            if (att instanceof TextInfo) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list, so callers may reorder or trim it without touching the adapter's list;
     * the items themselves are shared.
     */
    public List<AttInfo> getAttInfos() {
        List<AttInfo> result = new ArrayList();
        result.addAll(this.mData);
        return result;
    }

    public int getCount() {
        return this.mData == null ? 0 : this.mData.size();
    }

    public int getInfoIndex(AttInfo info) {
        if (info != null && this.mData != null && this.mData.size() > 0) {
            return this.mData.indexOf(info);
        }
        return -1;
    }

    public AttInfo getItem(int position) {
        if (this.mData == null || position < 0 || position >= this.mData.size()) {
            return null;
        }
        return this.mData.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * IMAGE maps to 0, TEXT_LINE to 2, and every other type, or a missing item, to 1.
     */
    public int getItemViewType(int position) {
        AttInfo info = getItem(position);
        if (info != null) {
            if (info.getType() == Type.IMAGE) {
                return 0;
            }
            if (info.getType() == Type.TEXT_LINE) {
                return 2;
            }
        }
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AttInfo info = this.mData.get(position);
        Type infoType = info.getType();
        // A recycled row carries in its tag the AttInfo it was last bound to; it is dropped when
        // that type cannot host the new one, which forces createView below.
        if (!(convertView == null || canReuseView(infoType, ((AttInfo) convertView.getTag()).getType()))) {
            convertView = null;
        }
        if (convertView == null) {
            convertView = info.createView(parent);
        }
        convertView.setTag(info);
        if (convertView instanceof NotesMixedViewItem) {
            NotesMixedViewItem itemView = (NotesMixedViewItem) convertView;
            // Reset runs before the decorators and before binding, so no state from the row's
            // previous item survives.
            itemView.reset();
            for (NotesMixedViewItemDecorator decorator : this.mItemDecorators) {
                decorator.decorator(itemView);
            }
            itemView.setAttInfo(info);
            itemView.setMinimumHeight(NotesHelper.getScaledLineHeight(convertView.getContext()));
        }
        return convertView;
    }

    public int getViewTypeCount() {
        return 3;
    }

    public void removeNotesMixedViewItemDecorator(NotesMixedViewItemDecorator decorator) {
        if (this.mItemDecorators.contains(decorator)) {
            this.mItemDecorators.remove(decorator);
        }
    }

    public void setDataFilter(Filter filter) {
        this.mDataFilter = filter;
    }

    /**
     * The filter works on the caller's list itself, so any change it makes is also visible to the
     * caller.
     */
    public void swapDatas(List<AttInfo> datas) {
        this.mData.clear();
        if (this.mDataFilter != null) {
            this.mDataFilter.filter(datas);
        }
        this.mData.addAll(datas);
        notifyDataSetChanged();
    }
}
