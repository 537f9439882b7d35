/*
 * Keeps a QuickBar's button states in step with the note item being edited and routes button
 * presses back into that item. setItem moves one shared EditListener from the old text item to the
 * new one, then refreshes the buttons from the item's AttInfo type. Selection, type and key events
 * from the current item update or click buttons. Button presses reach the check listener set in
 * the constructor: ids 10 to 14 edit the text through TextFormatter, and ids 0 to 5 go to the
 * OnFormatChangeListener. Ids 6 to 9 are skipped everywhere.
 */
package com.mitara.notes.rtf;

import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.detail.NotesMixedViewItem;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.widget.notespic.DetailNoteImageLayout;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import unnamed.AttInfo;
import unnamed.TextInfo;

class QuickBarController {

    private QuickBar quickBar;

    /**
     * May be null; button presses in the 0 to 5 range are then simply not forwarded.
     */
    private QuickBarManager.OnFormatChangeListener callback;

    /**
     * The item now tied to the bar; null or an image item leaves the buttons disabled.
     */
    private NotesMixedViewItem item;
    private EditListener listener = new EditListener();

    /**
     * One instance serves as selection, type and key listener, so setItem can detach it from the
     * old item by the same reference.
     */
    private class EditListener implements DetailNoteTextLayout.OnEditSelectionChangeListener, DetailNoteTextLayout.OnEditTypeChangeListener, RichEditTextView.OnKeyListener {
        @Override
        public void onEditSelectionChanged(TextView v, int start, int end) {
            // Only button 3's check state follows the selection, set by whether the selection sits
            // inside a bold span.
            quickBar.checkButton(3, NoteTextUtils.isSelectionInBoldSpan(v));
        }

        @Override
        public void onEditTypeChanged(DetailNoteTextLayout v, NotesPicDragHelper.Type type, int layoutType) {
            // Ignores type changes from any layout other than the current item, for example one
            // whose listener was not yet removed.
            if (v != item) {
                return;
            }

            refreshFormatState(v);
        }

        @Override
        public boolean onKey(RichEditTextView v, int keyCode, KeyEvent event) {
            // with event flag 0x800 set, shortcuts use Meta instead of Ctrl
            if (((event.getFlags() & 0x800) == 0 && event.hasModifiers(KeyEvent.META_CTRL_ON))
                    || ((event.getFlags() & 0x800) != 0 && event.hasModifiers(KeyEvent.META_META_ON))) {
                // Ctrl (or Meta under the flag) with B, E, L or T clicks buttons 3, 1, 2 or 5;
                // other keys fall through to the checks below.
                if (keyCode == KeyEvent.KEYCODE_B) {
                    return quickBar.clickButton(3);
                } else if (keyCode == KeyEvent.KEYCODE_E) {
                    return quickBar.clickButton(1);
                } else if (keyCode == KeyEvent.KEYCODE_L) {
                    return quickBar.clickButton(2);
                } else if (keyCode == KeyEvent.KEYCODE_T) {
                    return quickBar.clickButton(5);
                }
            }
            // Ctrl+Shift+U, or Meta+Shift+U under the flag, clicks button 4.
            if ((event.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON)
                    || ((event.getFlags() & 0x800) != 0 && event.hasModifiers(KeyEvent.META_META_ON | KeyEvent.META_SHIFT_ON)))
                    && keyCode == KeyEvent.KEYCODE_U) {
                return quickBar.clickButton(4);
            }
            // Ctrl+Alt+1 or Ctrl+Alt+numpad 1, or Meta+Alt with the flag, clicks button 0;
            // anything unmatched returns false so the key is not consumed.
            if ((event.hasModifiers(KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON)
                    || ((event.getFlags() & 0x800) != 0 && event.hasModifiers(KeyEvent.META_META_ON | KeyEvent.META_ALT_ON)))
                    && (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_NUMPAD_1)) {
                return quickBar.clickButton(0);
            }
            return false;
        }
    }


    /**
     * Walks ids 0 to 14 but skips 6 to 9, so those buttons keep whatever state they have.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (quickBar == null) {
            return;
        }
        for (int i = 0; i <= 14; i++) {
            if (i > 5 && i < 10) {
                continue;
            }
            // Disabling also unchecks, so a disabled button never shows as checked.
            if (!enabled) {
                quickBar.checkButton(i, false);
            }
            quickBar.enableButton(i, enabled);
        }
    }

    /**
     * Unchecks and enables every id from 0 to 14 except 6 to 9 and any id in ignoredButtons; a
     * null array resets them all.
     */
    private void resetButtons(int[] ignoredButtons) {
        if (quickBar == null) {
            return;
        }
        for (int i = 0; i <= 14; i++) {
            if (i > 5 && i < 10) {
                continue;
            }
            boolean reset = true;
            if (ignoredButtons != null) {
                for (int ii : ignoredButtons) {
                    if (i == ii) {
                        reset = false;
                        break;
                    }
                }
            }
            if (reset) {
                quickBar.checkButton(i, false);
                quickBar.enableButton(i, true);
            }
        }
    }

    /**
     * Image items disable the whole bar. Any other item is cast to a text layout, and its buttons
     * are rebuilt from the AttInfo type, after which button 3's check state is settled.
     */
    private void refreshFormatState(NotesMixedViewItem v) {
        if (v instanceof DetailNoteImageLayout) {
            setButtonsEnabled(false);
            return;
        }
        DetailNoteTextLayout textLayout = (DetailNoteTextLayout) v;
        RichEditTextView e = textLayout.getRichEditTextView();
        AttInfo attInfo = textLayout.getAttInfo();
        // Button 3 is left out of the reset because its check state is decided at the end of this
        // method.
        resetButtons(new int[]{3});
        switch (attInfo.getType()) {
            case TEXT_NORMAL:
                quickBar.enableButton(3, true);
                quickBar.checkButton(1, attInfo.getLayoutType() == Gravity.CENTER);
                break;
            // A title disables and unchecks button 3 and checks button 0; button 1 is checked only
            // when the gravity is exactly Gravity.CENTER.
            case TEXT_TITLE:
                quickBar.enableButton(3, false);
                quickBar.checkButton(3, false);
                quickBar.checkButton(0, true);
                quickBar.checkButton(1, attInfo.getLayoutType() == Gravity.CENTER);
                break;
            case TEXT_TODO:
                quickBar.enableButton(3, true);
                quickBar.enableButton(1, false);
                quickBar.checkButton(5, true);
                break;
            case TEXT_QUOTE:
                quickBar.enableButton(3, true);
                quickBar.enableButton(1, false);
                quickBar.checkButton(4, true);
                break;
            case TEXT_LIST:
                quickBar.enableButton(3, true);
                quickBar.enableButton(1, false);
                quickBar.checkButton(2, true);
                break;
            default:
                break;
        }
        if(attInfo instanceof TextInfo){
            TextInfo info = (TextInfo) attInfo;
            // For an editable TextInfo, button 3 is clicked rather than just checked, so the press
            // goes through the bar as any other click would.
            if(info.isEditable()){
                if(!quickBar.isButtonChecked(3)){
                    quickBar.clickButton(3);
                }
                // Clearing the flag means the next refresh of this item reads the bold state from
                // the selection instead of clicking again.
                info.setEditable(false);
            }else{
                quickBar.checkButton(3, NoteTextUtils.isSelectionInBoldSpan(e));
            }
        } else {
            quickBar.checkButton(3, NoteTextUtils.isSelectionInBoldSpan(e));
        }
    }

    /**
     * The null test is redundant with instanceof, which is false for null.
     */
    private boolean isTextItemSelected() {
        return item != null && item instanceof DetailNoteTextLayout;
    }

    /**
     * The check listener ignores presses unless the current item is a text layout, so presses with
     * no item or an image item do nothing.
     */
    public QuickBarController(QuickBar quickBar, QuickBarManager.OnFormatChangeListener callback) {
        this.quickBar = quickBar;
        this.listener = new EditListener();
        this.callback = callback;
        quickBar.setOnQuickBarButtonCheckListener(new QuickBar.OnButtonCheckListener() {
            @Override
            public void onButtonChecked(int button, boolean checked) {
                if (item == null || !(item instanceof DetailNoteTextLayout)) {
                    return;
                }
                // buttons 10..14 insert markup into the text
                if (button >= 10 && button <= 14) {
                    TextFormatter formatter = new TextFormatter();
                    formatter.applyFormat(((DetailNoteTextLayout) item).getRichEditTextView(), button);
                }
                // Ids 0 to 5 are forwarded with their new checked state; an id from 10 to 14 only
                // edits the text.
                if (button >= 0 && button <= 5 && callback != null) {
                    callback.onFormatButtonChecked((DetailNoteTextLayout) item, button, checked);
                }
            }
        });
    }

    public void hide() {
        quickBar.hide();
    }

    /**
     * Does nothing when no item is set: the bar is neither refreshed nor shown.
     */
    public void showWithFormat(int format) {
        if (item != null) {
            quickBar.setFormatMode(format);
            refreshFormatState(item);
            quickBar.show();
        }
    }

    /**
     * Detaches the shared listener from the previous text item before the item changes. Skipping
     * this would let the old item's edits keep driving the bar.
     */
    public void setItem(final NotesMixedViewItem item) {
        if (isTextItemSelected()) {
            DetailNoteTextLayout textLayout = (DetailNoteTextLayout) this.item;
            textLayout.setOnEditSelectionChangeListener(null);
            textLayout.setOnEditTypeChangeListener(null);
            textLayout.getRichEditTextView().removeOnKeyListener(listener);
        }
        this.item = item;
        // Enables the bar for a text item and disables and unchecks it for null or an image item;
        // a text item is then refreshed in full below.
        setButtonsEnabled(isTextItemSelected());
        if (isTextItemSelected()) {
            DetailNoteTextLayout textLayout = (DetailNoteTextLayout) item;
            textLayout.setOnEditSelectionChangeListener(listener);
            textLayout.setOnEditTypeChangeListener(listener);
            textLayout.getRichEditTextView().addOnKeyListener(listener);
            refreshFormatState(textLayout);
        }
    }



}
