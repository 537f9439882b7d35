/*
 * Search bar that inflates its own layout and hands that layout's EditText to BaseSearchBar
 * through createEditText. The delete button clears the text and is shown only while the field is
 * non-empty. bindEditor is called last, after the field, the delete button listener and the text
 * watcher are all in place.
 */
package com.mitara.notes.v2.widget;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mitara.notes.base.R;
import com.mitara.notes.widget.SimpleTextWatcher;

public class SearchBar extends BaseSearchBar {
    private EditText editText2;
    private ViewGroup searchView;
    public SearchBar(Context context) {
        searchView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.list_fragment_search_view, null);
        editText2 = (EditText) searchView.findViewById(R.id.edittext_search);
        final View deleteButton = searchView.findViewById(R.id.imageview_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText2.setText("");
            }
        });
        editText2.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean notEmpty = s != null && s.length() > 0;
                deleteButton.setVisibility(notEmpty ? View.VISIBLE : View.GONE);
            }
        });
        bindEditor();
    }

    @Override
    public EditText createEditText() {
        return editText2;
    }

    /**
     * Returns the inflated search layout, the same view on every call.
     */
    public View onEditorBlur() {
        return searchView;
    }
}
