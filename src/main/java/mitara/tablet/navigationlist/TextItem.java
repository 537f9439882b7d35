/*
 * A navigation row with an icon, title, sub-content and an inline title editor. bindContent fills
 * a row view and remembers it in itemView; setActivated and finishEditing touch that view only
 * while its tag still points at this item, since list views recycle rows. When editing is set, a
 * bind shows the editor, and Done or finishEditing copies a changed title back and tells the
 * change listener before rebinding.
 */
package mitara.tablet.navigationlist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitara.internal.R;

public class TextItem extends NavItem {

    /**
     * Shown text; overwritten from titleRes on each bind when titleRes is positive, and from the
     * editor when an edit finishes.
     */
    String title;
    String subContent;
    ColorStateList textColor;
    boolean activated;
    int groupId;
    int titleRes;
    int iconRes;
    /**
     * Last view this item was bound to; it may since show another row, hence the tag checks before
     * use.
     */
    View itemView;
    /**
     * While true, binds show the EditText in place of the label.
     */
    boolean editing;
    private OnItemChangedListener changeListener;

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.nav_list_item_layout, root, false);
    }

    @Override
    public void bindView(int itemPos, View view) {
        bindContent(itemPos, view);
        TextView textView = (TextView) view.findViewById(R.id.sub_content);
        textView.setText(subContent);
    }

    @Override
    public void onItemClicked(View view) {
        // The flag is kept so the state survives recycling; bindContent reapplies it on the next
        // bind.
        activated = true;
        view.setActivated(true);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
        // The view is left alone when it now shows a different row.
        if (itemView != null && itemView.getTag() == this)
            itemView.setActivated(activated);
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    protected void bindContent(int itemPos, View view) {
        this.itemView = view;
        ImageView iconView = (ImageView) view.findViewById(mitara.R.id.left_icon);
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
        } else {
            // Without a positive iconRes the default icon is used, which is null here and clears
            // the image.
            iconView.setImageBitmap(getDefaultIcon());
        }
        TextView textView = (TextView) view.findViewById(R.id.content);
        if (titleRes > 0) {
            Context context = textView.getContext();
            title = context.getString(titleRes);
        }
        textView.setText(title);
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        view.setActivated(activated);
        EditText editText = (EditText) view.findViewById(R.id.content_edit);
        // Layouts without the editor stop after the icon, label and activated state.
        if (editText == null) {
            return;
        }
        editText.setText(title);
        if (editing) {
            textView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.requestFocus();
            // Puts the cursor after the last character; title must not be null while editing.
            editText.setSelection(title.length());
            editText.setImeActionLabel(editText.getResources().getText(
                    R.string.btn_done), EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId,
                        KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        finishEditing();
                    }
                    // Returning false leaves the action unconsumed, so the editor's default Done
                    // handling still runs.
                    return false;
                }
            });
            view.setBackgroundResource(R.drawable.nav_item_new);
        } else {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.nav_list_item_selector);

        }

    }

    /**
     * Does nothing unless editing. If the remembered view now belongs to another row, editing just
     * ends, without reading the text or rebinding.
     */
    public void finishEditing() {
        if (editing) {
            editing = false;
            if (itemView != null && itemView.getTag() == this) {
                EditText editText = (EditText) itemView.findViewById(R.id.content_edit);
                if (editText != null) {
                    String text = editText.getText().toString();
                    // Example: Inbox edited to Mail updates title and fires the listener; leaving
                    // Inbox unchanged fires nothing but still rebinds.
                    if (!TextUtils.equals(title, text)) {
                        title = text;
                        if (changeListener != null) {
                            changeListener.onItemChanged(this);
                        }
                    }
                }
                // Rebinding with editing now false swaps the editor back to the label and restores
                // the list selector background.
                bindContent(-1, itemView);
            }
        }
    }

    public static interface OnItemChangedListener {
        void onItemChanged(TextItem item);
    }

    /**
     * Subclasses can override this to supply an icon when iconRes is not set.
     */
    public Bitmap getDefaultIcon() {
        return null;
    }

    public void setOnItemChangedListener(
            OnItemChangedListener changeListener) {
        this.changeListener = changeListener;
    }

}
