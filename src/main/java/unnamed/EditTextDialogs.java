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
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Limit the trimmed text to 85 code points
                    int[] toCodePoints = NoteTextUtils.toCodePoints(charSequence.toString().trim());
                    if (toCodePoints.length > 85) {
                        String str = new String(toCodePoints, 0, 85);
                        EditTextDialogBuilder.this.editText.setText(str);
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

    public static Dialog createConfirmDialog(Context context, int i, int i2, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(i);
        builder.setMessage(i2);
        builder.setNegativeButton(R.string.cancel, onClickListener2);
        builder.setPositiveButton(R.string.action_yes, onClickListener);
        return builder.create();
    }

    public static EditTextDialogBuilder createEditDialog(Context context, int i, int i2) {
        // Resolves the string resource and uses it as the initial text.
        return createEditDialog(context, i, context.getResources().getText(i2).toString());
    }

    public static EditTextDialogBuilder createEditDialog(Context context, int i, String str) {
        EditTextDialogBuilder editTextDialogBuilder = new EditTextDialogBuilder(context);
        editTextDialogBuilder.setTitle(i);
        // The initial text is fully selected and focused so typing replaces it.
        editTextDialogBuilder.getEditText().setText(str);
        editTextDialogBuilder.getEditText().selectAll();
        editTextDialogBuilder.getEditText().requestFocus();
        return editTextDialogBuilder;
    }
}
