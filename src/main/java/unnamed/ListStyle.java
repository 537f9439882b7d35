/*
 * Paragraph style for list text: it reports LIST_TYPE, and applying it to a text row hides the
 * row's check box and switches the rich edit view to its list style.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.rtf.RichEditTextView;

public class ListStyle extends ParagraphStyle {

    @Override
    public int getStyleId() {
        return LIST_TYPE;
    }

    @Override
    public void applyTo(DetailNoteTextLayout noteItem) {
        CheckBox checkBox = noteItem.getCheckBox();
        checkBox.setVisibility(View.GONE);
        RichEditTextView editText = noteItem.getRichEditTextView();
        editText.applyListStyle();
    }
}
