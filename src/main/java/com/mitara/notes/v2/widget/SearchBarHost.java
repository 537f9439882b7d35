/*
 * Declares how a search bar takes one callback for text, opening and active-state changes.
 */
package com.mitara.notes.v2.widget;

public interface SearchBarHost {

    public void setOnSearchBarChangeListener(SearchBarCallback callback);

    public interface SearchBarCallback {

        void onTextChanged(String text);

        void onSearchOpened();

        void onSearchStateChanged(boolean active);
    }
}
