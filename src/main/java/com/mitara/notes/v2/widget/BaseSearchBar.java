/*
 * Turns focus and text events of a subclass-supplied EditText into an active/inactive search state
 * reported to one callback. bindEditor creates the editor once and wires its listeners, and it
 * must run before setQueryText, which reads the editor directly. Gaining focus activates; a blur
 * or a text change deactivates only if the editor is unfocused and empty.
 */
package com.mitara.notes.v2.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mitara.notes.widget.SimpleTextWatcher;

public abstract class BaseSearchBar implements SearchBarHost {

    // Initialization is deferred to bindEditor().
    private boolean initialized;

    private EditText editText;
    private SearchBarCallback listener;

    /**
     * Guards activate and deactivate so the callback hears only real transitions, not repeated
     * focus events.
     */
    private boolean active = false;

    /**
     * Focus is requested even for a null or empty query, and the current text is then left as it
     * is. The cursor goes after the last character, so "abc" puts the selection at 3.
     */
    public void setQueryText(String query) {
        EditText editor = editText;
        editor.requestFocus();
        if (!TextUtils.isEmpty(query)) {
            editor.setText(query);
            editor.setSelection(query.length());
        }
    }

    /**
     * Called once from bindEditor; the returned view is the editor every listener is attached to.
     */
    public abstract EditText createEditText();

    protected void activate() {
        if (!active) {
            active = true;
            if (listener != null) {
                listener.onSearchStateChanged(active);
            }
        }
    }

    @Override
    public void setOnSearchBarChangeListener(SearchBarCallback callback) {
        listener = callback;
    }

    public void bindEditor() {
        if (initialized) {
            // If we're already initialized, don't attempt to do so again,
            // as it will lead to double-listeners on the inner EditText.
            return;
        }
        initialized = true;

        editText = createEditText();
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                setQueryText("");
                // Returning false leaves the long press unconsumed, so the platform's own
                // long-click handling still runs.
                return false;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activate();
                } else {
                    onEditorBlur();
                }
            }
        });
        editText.addTextChangedListener(new SimpleTextWatcher() {
            public void afterTextChanged(Editable e) {
                onEditorBlur();
                if (listener != null) {
                    listener.onTextChanged(e.toString());
                }
            }
        });
    }

    private void onEditorBlur() {
        Editable text = editText.getText();
        if (!editText.hasFocus() && TextUtils.isEmpty(text)) {
            deactivate();
        }
    }

    private void deactivate() {
        if (active) {
            active = false;
            if (listener != null) {
                listener.onSearchStateChanged(active);
            }
        }
    }
}
