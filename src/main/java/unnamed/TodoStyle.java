/*
 * Paragraph style for a to-do line that keeps its own checked state. Applying it shows the row's
 * check box with that state, gives the text the plain style, and sets the text to 30% opacity when
 * checked or full opacity when not.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.rtf.RichEditTextView;

public class TodoStyle extends ParagraphStyle {

    private boolean checked;

    @Override
    public int getStyleId() {
        return TODO_TYPE;
    }

    /**
     * Changing this alone does not redraw a row; applyTo must run again, and it is
     * TextInfo.setChecked that notifies listeners.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void applyTo(DetailNoteTextLayout noteItem) {
        CheckBox checkBox = noteItem.getCheckBox();
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(checked);
        RichEditTextView editText = noteItem.getRichEditTextView();
        editText.applyPlainStyle();
        // Alpha is set both ways, so unchecking a row restores full opacity.
        editText.setAlpha(checked ? 0.3F : 1F);
    }
}
