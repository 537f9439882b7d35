/*
 * Mutable holder for a drag session's state: the full item list, the selected subset, and the
 * start and end items with their indices.
 */
package com.mitara.notes.rtf;

import java.util.ArrayList;

public class DragItemList {
    /**
     * The setters store the caller's lists by reference, so later changes the caller makes to
     * those lists show up here too.
     */
    private ArrayList<DragItemInfo> items;
    private ArrayList<DragItemInfo> selectedItems;
    private DragItemInfo startItem;
    /**
     * Written through setStartIndex only; no getter reads it in this class.
     */
    private int startIndex;
    private DragItemInfo endItem;
    private int endIndex;

    public ArrayList<DragItemInfo> getSelectedItems(){
        return selectedItems;
    }

    public void setStartIndex(int startIndex){
        this.startIndex = startIndex;
    }

    public void setStartItem(DragItemInfo drag){
        startItem = drag;
    }

    public void setSelectedItems(ArrayList<DragItemInfo> drags){
        selectedItems = drags;
    }

    public ArrayList<DragItemInfo> getItems(){
        return items;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setEndItem(DragItemInfo endItem) {
        this.endItem = endItem;
    }

    public void setItems(ArrayList<DragItemInfo> items) {
        this.items = items;
    }

    public DragItemInfo getEndItem() {
        return endItem;
    }

    public DragItemInfo getStartItem() {
        return startItem;
    }

}
