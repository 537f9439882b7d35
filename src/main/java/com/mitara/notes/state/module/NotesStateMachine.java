/*
 * A flat state machine with four sibling states and no parents. It starts in NotesInitState and
 * runs on the main looper from construction. Every state handles TRANSLATE by transitioning to the
 * STATES value in msg.obj, and QUITE by quitting. The enter and exit of every state notify
 * registered listeners with the current state. mPreviousST records the state that was current when
 * each TRANSLATE was handled.
 */
package com.mitara.notes.state.module;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.android.internal.util.State;
import com.android.internal.util.StateMachine;
import unnamed.NamedItem;

public class NotesStateMachine extends StateMachine {
    private static final boolean DEBUG = true;
    private static final String TAG = "NotesStateMachine";

    public static final int QUITE = 4097;

    public static final int TRANSLATE = 4096;

    /**
     * Until the first TRANSLATE is handled, the previous state reads as the initial one.
     */
    private STATES mPreviousST = STATES.NotesInitState;
    // state for all the status of the view of the note function;
    private NotesState mNotesInitState = null;

    private NotesState mNotesListState = null;

    private NotesState mEditState = null;

    private NotesState mDetailState = null;

    private List<NotesStateChangeListener> mChangeListeners = null;

    public NotesStateMachine() {
        // Using the main looper means messages, transitions and listener callbacks all run on the
        // main thread.
        super(TAG, Looper.getMainLooper());
        mNotesInitState = new NotesInitState();
        mNotesListState = new NotesListState();
        mEditState = new CreateOrEditState();
        mDetailState = new DetailState();

        addState(mNotesInitState);
        addState(mNotesListState);
        addState(mEditState);
        addState(mDetailState);

        setInitialState(mNotesInitState);

        mChangeListeners = new ArrayList<NotesStateChangeListener>();
        // The listener list is created before start(), so the initial state's enter callback finds
        // it non-null.
        start();
    }

    private void execEnter(NotesState state) {
        for (NotesStateChangeListener item : mChangeListeners) {
            // Null entries are skipped. A listener is called only when the machine's current state
            // has the same name as the state passed in.
            if (item != null && getCurrentState().getName().equals(state.getName())) {
                item.onStateEnter(getCurrentNotesState());
            }
        }
    }

    private void execExit(NotesState state) {
        for (NotesStateChangeListener item : mChangeListeners) {
            if (item != null && getCurrentState().getName().equals(state.getName())) {
                item.onStateExit(getCurrentNotesState());
            }
        }
    }

    private void setState(STATES state) {
        // The previous state is overwritten even for a request to the current state. For example,
        // a TRANSLATE to DetailState while already in DetailState makes the previous state
        // DetailState.
        mPreviousST = getSTATES();
        // A null msg.obj throws NullPointerException when switched on.
        switch (state) {
            case NotesListState:
                transitionTo(mNotesListState);
                break;

            case CreateOrEditState:
                transitionTo(mEditState);
                break;

            case DetailState:
                transitionTo(mDetailState);
                break;

            case NotesInitState:
                transitionTo(mNotesInitState);
                break;
        }
    }

    public NamedItem getCurrentNotesState() {
        return (NamedItem) getCurrentState();
    }

    public NotesState getNotesState() {
        NamedItem item = (NamedItem) getCurrentState();
        STATES state = Enum.valueOf(STATES.class, item.getName());
        switch (state) {
            case NotesListState:
                return mNotesListState;

            case CreateOrEditState:
                return mEditState;

            case DetailState:
                return mDetailState;

            case NotesInitState:
                return mNotesInitState;
        }
        return mNotesInitState;
    }

    public STATES getPreviousNotesState() {
        return mPreviousST;
    }

    public STATES getSTATES() {
        NamedItem item = (NamedItem) getCurrentState();
        STATES state = Enum.valueOf(STATES.class, item.getName());
        return state;
    }

    public void registerStateChangeListener(NotesStateChangeListener listener) {
        // Duplicates are detected with equals, so a listener registered twice is notified once.
        if (!mChangeListeners.contains(listener)) {
            mChangeListeners.add(listener);
        }
    }

    public void unregisterStateChangeListener(NotesStateChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    /**
     * Each constant shares its name with a state class below, and the Enum.valueOf lookups on
     * getName() rely on that match.
     */
    public enum STATES {
        NotesInitState, NotesListState, CreateOrEditState, DetailState
    }

    public interface NotesStateChangeListener {
        public void onStateEnter(NamedItem stateMachine);
        public void onStateExit(NamedItem stateMachine);
    }

    abstract class NotesState extends State implements NamedItem {
        @Override
        public void enter() {
            NotesStateMachine.this.execEnter(this);
        }

        @Override
        public void exit() {
            NotesStateMachine.this.execExit(this);
        }

        @Override
        public boolean processMessage(Message message) {
            switch (message.what) {
                case TRANSLATE:
                    NotesStateMachine.this.setState((STATES) message.obj);
                    break;

                case QUITE:
                    NotesStateMachine.this.quit();
                    break;
            }
            // After handling TRANSLATE or QUITE, this returns whatever the base State's
            // processMessage returns.
            return super.processMessage(message);
        }
    }

    class NotesInitState extends NotesState {

    }

    class NotesListState extends NotesState {

    }

    class CreateOrEditState extends NotesState {

    }

    class DetailState extends NotesState {

    }
}
