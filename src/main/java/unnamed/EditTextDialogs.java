/*
 * Builds alert dialogs for the notes UI: a yes/cancel confirmation and an edit-text dialog whose
 * trimmed input is capped at 85 code points. createEditDialog pre-fills the field, selects all of
 * its text and focuses it. It returns the builder, so callers still add their buttons, then create
 * and show the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NoteTextUtils;

public class EditTextDialogs {

    /**
     * Inflates the edit layout and exposes its EditText, so that button listeners can read what
     * was typed.
     */
    public static class EditTextDialogBuilder extends AlertDialog.Builder {
        private EditText editText;

        EditTextDialogBuilder(Context context) {
            super(context);
            View inflate = LayoutInflater.from(context).inflate(R.layout.edit_text_alert_dialog_layout, null);
            this.editText = (EditText) inflate.findViewById(R.id.alert_dialog_et);
            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Limit the trimmed text to 85 code points
                    int[] toCodePoints = NoteTextUtils.toCodePoints(charSequence.toString().trim());
                    // Counting code points rather than chars lets a surrogate pair count as one.
                    // When 86 are typed, only the first 85 of the trimmed text are kept, and
                    // leading and trailing whitespace is dropped as well. setText fires this
                    // watcher again, but the second pass sees at most 85 and stops.
                    if (toCodePoints.length > 85) {
                        String truncated = new String(toCodePoints, 0, 85);
                        EditTextDialogBuilder.this.editText.setText(truncated);
                        // setText moves the caret to the start, so it is put back at the end of
                        // the shortened text.
                        EditTextDialogBuilder.this.editText.setSelection(EditTextDialogBuilder.this.editText.getText().length());
                    }
                }
            });
            setView(inflate);
        }

        public EditText getEditText() {
            return this.editText;
        }
    }

    /**
     * Either listener may be null; AlertDialog buttons close the dialog on click in any case.
     */
    public static Dialog createConfirmDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setNegativeButton(R.string.cancel, negativeListener);
        builder.setPositiveButton(R.string.action_yes, positiveListener);
        return builder.create();
    }

    public static EditTextDialogBuilder createEditDialog(Context context, int titleId, int textId) {
        // Resolves the string resource and delegates to the String overload.
        return createEditDialog(context, titleId, context.getResources().getText(textId).toString());
    }

    public static EditTextDialogBuilder createEditDialog(Context context, int titleId, String text) {
        EditTextDialogBuilder editTextDialogBuilder = new EditTextDialogBuilder(context);
        editTextDialogBuilder.setTitle(titleId);
        editTextDialogBuilder.getEditText().setText(text);
        // Selecting all means the first keystroke replaces the pre-filled text.
        editTextDialogBuilder.getEditText().selectAll();
        editTextDialogBuilder.getEditText().requestFocus();
        return editTextDialogBuilder;
    }
}
