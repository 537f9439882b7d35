/*
 * A base fragment that can be registered as a state-change listener. Its callbacks only log the
 * entered or exited state's name, and only while DEBUG is true.
 */
package com.mitara.notes.state.module;

import android.os.Bundle;

import com.mitara.notes.BaseFragment;
import com.mitara.notes.state.module.NotesStateMachine.NotesStateChangeListener;
import com.mitara.notes.utils.DebugLog;

import unnamed.NamedItem;

public class StateMachineFragment extends BaseFragment implements NotesStateChangeListener {
    private static final boolean DEBUG = true;
    private static final String TAG = "StateMachineFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStateEnter(NamedItem stateMachine) {
        if (DEBUG) {
            // TAG and the method name are joined with no separator, giving output such as
            // "StateMachineFragmentonStateEnter    NotesListState".
            DebugLog.logDebug(TAG + "onStateEnter" + "    " + stateMachine.getName());
        }
    }

    @Override
    public void onStateExit(NamedItem stateMachine) {
        if (DEBUG) {
            DebugLog.logDebug(TAG + "onStateExit" + "     " + stateMachine.getName());
        }
    }
}
