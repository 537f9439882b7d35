/*
 * Search field view with a clear button. It inflates its layout into itself and passes each edit,
 * trimmed, to an optional listener. The clear button shows only while the text is non-empty.
 * Clearing, the keyboard's done action and text dropped by drag and drop all act on the same
 * editor, so edits reach the listener through the text watcher. During a drag the caret follows
 * the pointer, and a drop inserts the first clip item's text at that point.
 */
package mitara.tablet.widget;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.internal.R;

public class SearchBar extends RelativeLayout {

    private EditText searchEditor;
    private View clearView;
    private mitara.widget.SearchBar.ListenerAdapter listener;
    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the returned view is this SearchBar and the lookups search its
        // newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.tablet_searchbar, this, true);
        searchEditor = (EditText) view.findViewById(R.id.search);
        clearView = view.findViewById(R.id.btn_clear_search);

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, so the listener receives an empty string
                // and the clear button hides.
                searchEditor.setText("");
            }
        });

        searchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });
        searchEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    // Text is trimmed before delivery, so typing ab with spaces around it reports
                    // ab.
                    listener.searchText(s.toString().trim());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Uses the untrimmed length, so text made only of spaces still shows the clear
                // button.
                clearView.setVisibility((s.length() == 0) ? GONE : VISIBLE);
            }
        });
        // setImeOptions replaces any options set by the layout. The no-fullscreen flag keeps the
        // keyboard from taking over the screen in landscape.
        searchEditor.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    }

    /**
     * Clamps offset into 0..length before moving the caret: with five characters, 12 becomes 5 and
     * -3 becomes 0. Does nothing when the editor has no text object.
     */
    private void setEditorSelection(int offset) {
        Editable etext = searchEditor.getText();
        if (etext == null) {
            return;
        }
        if (offset < 0) {
            offset = 0;
        } else if (offset > etext.length()) {
            offset = etext.length();
        }
        Selection.setSelection(etext, offset);
    }

    public void hideKeyboard() {
        InputMethodManager imm =
            (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard on screen if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(searchEditor.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public View getClearView() {
        return clearView;
    }

    public View getSearchEditor() {
        return searchEditor;
    }

    /**
     * Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the rest of the
     * drag. Only an empty or failed drop returns false.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DROP:
                try {
                    ClipData data = event.getClipData();
                    CharSequence text = data.getItemAt(0).getText();
                    if (TextUtils.isEmpty(text)) {
                        return false;
                    }
                    int offset = searchEditor.getOffsetForPosition(event.getX(), event.getY());
                    Editable editable = searchEditor.getEditableText();
                    // Inserts at the character nearest the drop point. For example, dropping xy at
                    // offset 1 of abc gives axybc with the caret at 3, and the insertion fires the
                    // text watcher.
                    editable.insert(offset, text);
                    setEditorSelection(offset + text.length());
                } catch (Exception e) {
                    return false;
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                searchEditor.requestFocus();
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // The caret tracks the pointer so the user sees where a drop would land.
                int offset = searchEditor.getOffsetForPosition(event.getX(), event.getY());
                setEditorSelection(offset);
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                searchEditor.clearFocus();
                break;
        }
        return true;
    }

    public void setListener(mitara.widget.SearchBar.ListenerAdapter listener) {
        this.listener = listener;
    }
}
