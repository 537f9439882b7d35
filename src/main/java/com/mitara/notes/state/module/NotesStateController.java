/*
 * Wraps a NotesStateMachine created at construction. It forwards state queries and listener
 * registration to it, and turns setState and quite calls into TRANSLATE and QUITE messages. The
 * machine handles those messages later on the main looper, so a query made right after a request
 * can still report the old state. mLastStates drops repeated requests for the same state.
 */
package com.mitara.notes.state.module;

import android.os.Message;

import com.mitara.notes.state.module.NotesStateMachine.NotesState;
import com.mitara.notes.state.module.NotesStateMachine.NotesStateChangeListener;
import com.mitara.notes.state.module.NotesStateMachine.STATES;

import unnamed.NamedItem;

public class NotesStateController {
    private NotesStateMachine mNotesStateMachine = null;
    /**
     * Holds the last state requested through setState, which is not necessarily the current one.
     * quite clears it.
     */
    private STATES mLastStates = null;

    public NotesStateController() {
        mNotesStateMachine = new NotesStateMachine();
    }

    public NamedItem getCurrentState() {
        return mNotesStateMachine.getCurrentNotesState();
    }

    public STATES getCurrentNoteState() {
        NamedItem state = getCurrentState();
        if (null != state) {
            // Enum.valueOf throws IllegalArgumentException unless the state's name exactly matches
            // a STATES constant.
            return Enum.valueOf(STATES.class, state.getName());
        }
        return null;
    }

    public NotesState getNotesState() {
        return mNotesStateMachine.getNotesState();
    }

    public STATES getPreviousNotesState() {
        return mNotesStateMachine.getPreviousNotesState();
    }

    public void quite() {
        mLastStates = null;
        Message msg = new Message();
        msg.what = NotesStateMachine.QUITE;
        mNotesStateMachine.sendMessage(msg);
    }

    public void registerStateChangeListener(NotesStateChangeListener listener) {
        mNotesStateMachine.registerStateChangeListener(listener);
    }

    public void setState(STATES state) {
        // The check compares against the last request, not the machine's current state. Repeating
        // a request is dropped even if no transition has happened yet.
        if (state == mLastStates) {
            return;
        }
        mLastStates = state;
        Message msg = new Message();
        msg.obj = state;
        msg.what = NotesStateMachine.TRANSLATE;
        mNotesStateMachine.sendMessage(msg);
    }

    public void unregisterStateChangeListener(NotesStateChangeListener listener) {
        mNotesStateMachine.unregisterStateChangeListener(listener);
    }

}
