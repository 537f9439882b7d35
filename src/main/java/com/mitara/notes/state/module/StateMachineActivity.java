/*
 * A base activity that gives each instance its own NotesStateController. The controller is created
 * in onCreate after the superclass setup.
 */
package com.mitara.notes.state.module;

import android.os.Bundle;

import com.mitara.notes.StatusBarActivity;

public class StateMachineActivity extends StatusBarActivity {
    protected NotesStateController mNotesStateController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNotesStateController = new NotesStateController();
    }
}
