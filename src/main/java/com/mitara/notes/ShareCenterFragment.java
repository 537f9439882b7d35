/*
 * Abstract fragment base typed by a NotesData subtype; it extends StateMachineFragment, keeps a
 * chooser dialog field that starts as null, and leaves view creation to the superclass.
 */
package com.mitara.notes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.data.NotesData;
import com.mitara.notes.state.module.StateMachineFragment;
import com.mitara.notes.v2.widget.ChooserDialog;

public abstract class ShareCenterFragment<T extends NotesData> extends StateMachineFragment {

    private ChooserDialog chooserDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
