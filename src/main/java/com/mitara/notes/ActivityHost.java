/*
 * Declares the calls a host activity provides for refreshing, selection mode, editing state,
 * saving content, updating the title and starting intents.
 */
package com.mitara.notes;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
    void refresh();

    void exitSelectionMode();

    boolean isSelectionMode();

    boolean isEditing();

    void saveContent();

    void updateTitle();

    Activity getActivity();

    void startIntent(Intent intent);
}
