/*
 * Builds a framed text field by inflating a layout into this FrameLayout and keeping its EditText
 * child. The constructor reads the AbsEditor attributes once to set the hint, line mode, enabled
 * state and one of four group backgrounds. Every setter afterwards forwards to that inner
 * EditText, which callers can also reach through either getter.
 */
package smartisan.widget.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import smartisan.widget.R;

/**
 * A framed text field (layout abs_editor_layout). Attributes: android:hint, singleLine,
 * editable and backgroundStyle (0 single, 1 top, 2 middle, 3 bottom of a group).
 */
public class SimpleEditor extends FrameLayout {

    private final EditText mEditor;

    public SimpleEditor(Context context) {
        this(context, null);
    }

    public SimpleEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot true puts the inflated children under this frame, so the findViewById below
        // can find the editor among them.
        LayoutInflater.from(context).inflate(R.layout.abs_editor_layout, this, true);
        mEditor = (EditText) findViewById(R.id.editor);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbsEditor, defStyle, 0);
        mEditor.setHint(a.getText(R.styleable.AbsEditor_android_hint));
        setSingleLine(a.getBoolean(R.styleable.AbsEditor_singleLine, false));
        mEditor.setEnabled(a.getBoolean(R.styleable.AbsEditor_editable, true));
        int[] bgs = {R.drawable.editor_bg_single, R.drawable.editor_bg_top,
                R.drawable.editor_bg_middle, R.drawable.editor_bg_bottom};
        int style = a.getInt(R.styleable.AbsEditor_backgroundStyle, 0);
        // An out-of-range style is clamped instead of throwing: 5 becomes 3 (bottom) and -1
        // becomes 0 (single).
        setBackgroundResource(bgs[Math.max(0, Math.min(style, bgs.length - 1))]);
        // The TypedArray goes back to its pool only after the last attribute read above.
        a.recycle();
    }

    public EditText getEditor() {
        return mEditor;
    }

    /**
     * Returns the same field as getEditor.
     */
    public EditText getEditText() {
        return mEditor;
    }

    public void setText(CharSequence text) {
        mEditor.setText(text);
    }

    public void setHint(CharSequence hint) {
        mEditor.setHint(hint);
    }

    public void setSingleLine(boolean singleLine) {
        mEditor.setSingleLine(singleLine);
    }

    /** Paragraph mode: several lines of text, starting at the top left, new lines allowed. */
    public void setParagraphMode(boolean paragraph) {
        if (paragraph) {
            mEditor.setSingleLine(false);
            mEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mEditor.setGravity(Gravity.TOP | Gravity.START);
        } else {
            // Turning paragraph mode off does not reset the top-start gravity that turning it on
            // set.
            mEditor.setSingleLine(true);
        }
    }
}
