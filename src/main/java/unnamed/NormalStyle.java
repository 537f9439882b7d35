/*
 * Paragraph style for body text: it reports NORMAL_TYPE, and applying it to a text row hides the
 * row's check box and switches the rich edit view to its body style.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.rtf.RichEditTextView;

public class NormalStyle extends ParagraphStyle {

    @Override
    public int getStyleId() {
        return NORMAL_TYPE;
    }

    @Override
    public void applyTo(DetailNoteTextLayout noteItem) {
        CheckBox checkBox = noteItem.getCheckBox();
        checkBox.setVisibility(View.GONE);
        RichEditTextView editText = noteItem.getRichEditTextView();
        editText.applyBodyStyle();
    }
}
