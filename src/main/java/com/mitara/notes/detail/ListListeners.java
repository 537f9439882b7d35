/*
 * Builds the click listeners for the note list screen, each delegating to the list fragment; the
 * create, sort and sync listeners also report analytics or survey events. Each factory call
 * returns a new anonymous listener.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.draberen.applogdeviceid.AppLogHelper;
import com.mitara.notes.base.R;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.v2.list.ListFragment;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SurveyManager;
import unnamed.Tracker;

public class ListListeners {

    private ListFragment listFragment;

    public ListListeners(Context context, ListFragment listFragment) {
        this.listFragment = listFragment;
    }

    public View.OnClickListener createNoteListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.clearSearch();
                // Reports create_note_source with source value 1 after clearing any search.
                Tracker.reportEventValue("create_note_source","source", 1);
            }
        };
    }

    public View.OnClickListener sortListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof ImageView) {
                    // The stored order toggles only when the clicked view is an ImageView: DESC
                    // becomes ASC with the down icon, and any other value becomes DESC with the up
                    // icon.
                    if ("DESC".equals(NotesHelper.getNoteSortOrder())) {
                        ((ImageView) v).setImageResource(R.drawable.title_bar_note_list_sort_down);
                        NotesHelper.saveNoteSortOrder("ASC");
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.title_bar_note_list_sort_up);
                        NotesHelper.saveNoteSortOrder("DESC");
                    }
                }
                // The list reloads even when the order was not toggled.
                listFragment.closeSwipeMenu();
                listFragment.reloadList();
                // AppLog upload event sort_click
                JSONObject eventArgs = new JSONObject();
                try {
                    eventArgs.put("type", 1);
                    // Reads the order back after saving, so result is 1 when the list is now
                    // descending and 0 otherwise; if building the JSON fails, the event is still
                    // sent with whatever was put.
                    eventArgs.put("result", "DESC".equals(NotesHelper.getNoteSortOrder()) ? 1 : 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogHelper.reportEvent("sort_click", eventArgs);
            }
        };
    }

    public View.OnClickListener syncListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the survey red dot before starting a pull refresh.
                SurveyManager.onRedDotClicked();
                listFragment.pullRefresh();
            }
        };
    }

    public View.OnClickListener selectListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.getHolderFromView(v);
            }
        };
    }

    public View.OnClickListener editListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shows the bottom bar; nothing here hides it.
                listFragment.setBottomBarVisible(true);
            }
        };
    }
}
