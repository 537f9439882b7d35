/*
 * Supplies the views a DeleteAnimator works on, found from the root of the given title bar view.
 */
package com.mitara.notes.detail;

import android.view.View;
import android.widget.ImageView;

import com.mitara.notes.base.R;
import com.mitara.notes.v2.detail.DeleteAnimator;

public class DetailViewHolder extends DeleteAnimator {
    private View titleBar;
    private View fragmentContainer;
    private View deleteButton;
    private ImageView view;

    /**
     * The source view is the view passed in; the front view has id note_title_bar and the back
     * view id fragment_container, both looked up from the root, and the trash icon is
     * delete_note_button searched inside the front view.
     */
    public DetailViewHolder(View view) {
        super();
        this.titleBar = view;
        View root = view.getRootView();
        this.fragmentContainer = root.findViewById(R.id.note_title_bar);
        this.deleteButton = root.findViewById(R.id.fragment_container);
        this.view = fragmentContainer.findViewById(R.id.delete_note_button);
    }

    @Override
    protected View getFrontView() {
        return fragmentContainer;
    }

    @Override
    protected View getBackView() {
        return deleteButton;
    }

    @Override
    protected View getSourceView() {
        return titleBar;
    }

    @Override
    protected ImageView getTrashIcon() {
        return view;
    }
}
