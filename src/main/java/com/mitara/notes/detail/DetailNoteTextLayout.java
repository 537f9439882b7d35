/*
 * One text item of a mixed note view: a rich edit text with a checkbox, bound to a TextInfo.
 * reBindView pushes TextInfo state into the views (type, paragraph styles, text, cursor, edit
 * mode). The view listeners write user changes back into the TextInfo (text, checked state, saved
 * selection) and forward text changes to registered listeners. Link and search-highlight spans are
 * rebuilt by a 100 ms debounced refresh after text changes or rebinds. While attached and in edit
 * view mode, the item registers itself with QuickBarManager. The child views are resolved in
 * onFinishInflate, which must run before any binding.
 */
package com.mitara.notes.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitara.notes.MyURLSpan;
import com.mitara.notes.NotesApplication;
import com.mitara.notes.base.R;
import com.mitara.notes.factory.FeatureFactory;
import com.mitara.notes.rtf.QuickBarManager;
import com.mitara.notes.rtf.RichEditTextView;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.widget.SimpleTextWatcher;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mitara.util.StorageUtils;
import unnamed.AttInfo;
import unnamed.ForceTouchDetector;
import unnamed.NormalStyle;
import unnamed.ParagraphStyle;
import unnamed.TextInfo;

public class DetailNoteTextLayout extends NotesMixedViewItem {

    public interface OnEditSelectionChangeListener {
        void onEditSelectionChanged(TextView view, int selStart, int selEnd);
    }

    public interface OnEditTextChangeListener {
        void onTextChanged(DetailNoteTextLayout note, Editable s, int start, int before, int count);
    }

    public interface OnEditTypeChangeListener {
        void onEditTypeChanged(DetailNoteTextLayout note, NotesPicDragHelper.Type type, int itemType);
    }

    /**
     * Notified in the order added, on each text change whose source is an Editable; duplicates are
     * refused on add.
     */
    private ArrayList<OnEditTextChangeListener> textChangeListeners = new ArrayList<OnEditTextChangeListener>();
    /**
     * True while a delayed span refresh is queued, so a burst of edits collapses into a single
     * refresh.
     */
    private boolean updatePending = false;
    /**
     * Default style applied when the TextInfo carries no paragraph styles.
     */
    private NormalStyle attachmentHelper = new NormalStyle();
    private OnEditTypeChangeListener editTypeListener;
    private OnEditSelectionChangeListener selectionListener;

    private RichEditTextView richEditText;
    private CheckBox checkBox;
    private MyURLSpan activeUrlSpan;

    private ForceTouchDetector forceTouchDetector;
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Sets the edit view's mode from the item's view mode, applies the paragraph styles in list
     * order to this item, then recomputes vertical padding. reBindView passes whether the text
     * ends with a newline as ignoreLayout.
     */
    private void bindAttInfo(TextInfo textInfo, boolean ignoreLayout) {
        boolean editMode = textInfo.getViewMode() == AttInfo.ViewMode.EDIT;
        richEditText.clearEditMode(editMode);

        List<ParagraphStyle> styles = textInfo.getStyles();
        if (styles.isEmpty()) {
            attachmentHelper.applyTo(this);
        } else {
            for (ParagraphStyle style : styles) {
                style.applyTo(this);
            }
        }

        richEditText.updateVerticalPadding(ignoreLayout);
    }

    /**
     * Called just before leaving edit mode, to drop bold spans that cover no text.
     */
    private void clearTextSpans() {
        Editable text = richEditText.getText();
        if (text != null) {
            SpanUtils.removeEmptyBoldSpans(text);
        }
    }

    /**
     * In edit mode, link and highlight spans are stripped so the user edits plain text. In
     * preview, a copy gets link spans replaced and search matches highlighted, and its spans are
     * then copied back over the whole live text.
     */
    private void refreshSpans() {
        Editable text = richEditText.getText();
        if (text == null) {
            DebugLog.logVerbose("DetailNoteTextLayout", "Text content is null");
            return;
        }

        // Do not set span if text is empty
        if (TextUtils.isEmpty(text.toString())) {
            return;
        }

        if (!inPreviewMode()) {
            SpanUtils.removeUrlSpans(text);
            SpanUtils.removeHighlightSpans(text);
        } else {
            Context context = getContext().getApplicationContext();
            Spannable spanned = SpanUtils.replaceUrlSpans(new SpannableStringBuilder(text), context);

            // Highlights are removed from both the live text and the copy: the copy was taken
            // before the removal and would otherwise keep matches from an earlier search.
            SpanUtils.removeHighlightSpans(text);
            SpanUtils.removeHighlightSpans(spanned);
            if (!TextUtils.isEmpty(mHighlightText)) {
                SpanUtils.highlightSearchText(spanned, mHighlightText, context);
            }
            SpanUtils.copySpans(spanned, 0, spanned.length(), text);
        }
    }

    /**
     * The first call queues a refresh 100 ms later; later calls inside that window return early.
     * For example, three keystrokes within 100 ms give one refresh. The flag is cleared before
     * refreshing, so edits after that point queue a new refresh.
     */
    private void scheduleSpanRefresh() {
        if (updatePending) {
            return;
        }

        updatePending = true;
        postDelayed(new Runnable() {

            @Override
            public void run() {
                updatePending = false;
                refreshSpans();
            }
        }, 100);
    }

    private void setupCheckBox(CheckBox checkBox) {
        Resources res = checkBox.getContext().getResources();
        int size = (int) res.getDimension(R.dimen.rtf_checkbox_size);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
        // Centres the box on the first text line: with a 60 px line and a 40 px box, the margin is
        // (60 - 40) / 2 = 10. A box taller than the line gives a negative margin.
        params.topMargin = (NotesHelper.getScaledLineHeight(getContext()) - size) / 2;
        checkBox.setLayoutParams(params);

        // Toggling the box writes the new state into the bound TextInfo; it does nothing when the
        // item is unbound.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TextInfo textInfo = getAttInfo();
                if (textInfo != null) {
                    textInfo.setChecked(isChecked);
                }
            }
        });
    }

    private void setupRichEditText(final RichEditTextView editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                scheduleSpanRefresh();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                TextInfo textInfo = getAttInfo();
                if (textInfo != null) {
                    // The TextInfo receives a fresh SpannableStringBuilder copy, so it never holds
                    // the live Editable that keeps changing.
                    textInfo.setText(new SpannableStringBuilder(s));
                }
                if (s instanceof Editable) {
                    Iterator<OnEditTextChangeListener> iterator = textChangeListeners.iterator();
                    while (iterator.hasNext()) {
                        OnEditTextChangeListener listener = iterator.next();
                        listener.onTextChanged(DetailNoteTextLayout.this, (Editable) s, start, before, count);
                    }
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // The detector is created lazily on the first touch and then reused. Its callback
                // reads the coordinates of the latest touch event.
                if (forceTouchDetector == null) {
                    Context context = getContext();
                    forceTouchDetector = FeatureFactory.getFactory(context).getForceTouchDetector(context);
                    forceTouchDetector.setOnForceTouchListener(new ForceTouchDetector.ForceTouchListener() {

                        @Override
                        public void onForceTouch() {
                            CharSequence selectText = editText.getLineTextAt(lastTouchX, lastTouchY);
                            if (selectText != null && !TextUtils.isEmpty(selectText.toString().trim())) {
                                StorageUtils.showSpanMenu(editText, NotesApplication.getAppContext(), selectText, true);
                            }
                        }
                    });
                }
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                forceTouchDetector.onTouchEvent(v, event);

                Editable text = editText.getText();
                // In preview mode, releasing a tap on text with no selection range opens the first
                // MyURLSpan at the tap offset and consumes the event. Every other touch returns
                // false, so normal editing and scrolling proceed.
                if (inPreviewMode() && event.getAction() == MotionEvent.ACTION_UP
                        && editText.isTouchOnText(event.getX(), event.getY())
                        && editText.getSelectionStart() == editText.getSelectionEnd()) {
                    int off = editText.getOffsetForPosition(event.getX(), event.getY());
                    MyURLSpan[] links = text.getSpans(off, off, MyURLSpan.class);
                    if (links.length > 0) {
                        // The opened link is remembered so dismissActiveSpan can close its dialogs
                        // later.
                        activeUrlSpan = links[0];
                        activeUrlSpan.onClick(editText);
                        return true;
                    }
                }
                return false;
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextInfo textInfo = getAttInfo();
                if (textInfo != null) {
                    if (hasFocus) {
                        int selStart = editText.getSelectionStart();
                        int selEnd = editText.getSelectionEnd();
                        // restore cursor position for attInfo
                        if (selStart == selEnd && selEnd == 0) {
                            int[] sels = textInfo.getStyleIds();
                            if (sels != null) {
                                selStart = Math.min(Math.max(0, sels[0]), editText.length());
                                selEnd = Math.max(Math.min(editText.length(), sels[1]), 0);
                                editText.setSelection(selStart, selEnd);
                            }
                        }
                    } else {
                        // On losing focus, the current selection is stored as {start, end} so it
                        // can be restored when focus returns.
                        textInfo.setStyleIds(new int[] {
                                editText.getSelectionStart(), editText.getSelectionEnd()
                        });
                    }
                }
            }
        });

        editText.setOnSelectionChangeListener(new RichEditTextView.OnSelectionChangeListener() {

            @Override
            public void onSelectionChanged2(int selStart, int selEnd) {
                if (selectionListener != null) {
                    selectionListener.onEditSelectionChanged(editText, selStart, selEnd);
                }
            }
        });

        editText.setOnEditModeChangedListener(new RichEditTextView.OnEditModeChangedListener() {

            @Override
            public void onEditModeChanged(RichEditTextView view, boolean enterEditMode) {
                // Only entering edit mode is reported upward; exiting is ignored here.
                if (enterEditMode) {
                    requestEditMode();
                }
            }
        });
    }

    /**
     * Registers this item with QuickBarManager only while it is attached, not temporarily
     * detached, and in edit view mode; every other case clears it. It is re-evaluated on attach,
     * after a temporary detach ends, and on rebinds.
     */
    private void updateRegistration() {
        TextInfo textInfo = getAttInfo();
        if (isAttachedToWindow() && !isTemporarilyDetachedInner() && textInfo.getViewMode() == AttInfo.ViewMode.EDIT) {
            QuickBarManager.getInstance().setItem(this);
        } else {
            QuickBarManager.getInstance().clearItem(this);
        }
    }

    public DetailNoteTextLayout(Context context) {
        super(context);
    }

    public DetailNoteTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailNoteTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Closes any dialogs opened by the last tapped link; it does nothing if no link was tapped.
     */
    public void dismissActiveSpan() {
        if (activeUrlSpan != null) {
            activeUrlSpan.dismissDialogs();
        }
    }

    /**
     * Add a input filter to the note content.
     *
     * @param filter The input filter to be added.
     */
    @Override
    public void addInputFilter(InputFilter filter) {
        richEditText.addInputFilter(filter);
    }

    public void addOnEditTextChangeListener(OnEditTextChangeListener listener) {
        if (!textChangeListeners.contains(listener))
            textChangeListeners.add(listener);
    }

    @Override
    public TextInfo getAttInfo() {
        return (TextInfo) super.getAttInfo();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Reports only the edit view's height, not the whole item.
     */
    @Override
    public int getContentHeight() {
        return richEditText.getHeight();
    }

    public RichEditTextView getRichEditTextView() {
        return richEditText;
    }

    @Override
    protected void onAttachedToWindow() {
        updateRegistration();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The checkbox is set up before the edit view, and the edit view's typeface is forced to
        // the normal style.
        CheckBox checkBox = (CheckBox) findViewById(R.id.rtf_checkbox);
        this.checkBox = checkBox;
        setupCheckBox(checkBox);
        RichEditTextView richEditText = (RichEditTextView) findViewById(R.id.list_rtf_view);
        this.richEditText = richEditText;
        richEditText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setupRichEditText(richEditText);

        float size = NotesHelper.getTextScale() ;
        // The checkbox is scaled only when the text scale is exactly 1.2; any other scale leaves
        // it at its layout size.
        if (size == 1.2f) {
            checkBox.setScaleX(size);
            checkBox.setScaleY(size);
        }

    }

    @Override
    public void onFinishTemporaryDetach() {
        updateRegistration();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean performClick() {
        // A tap on a bound item enters edit mode and shows the keyboard before the default click
        // handling.
        if (getAttInfo() != null) {
            richEditText.enterEditMode();
            NotesHelper.showKeyboard(richEditText);
        }
        return super.performClick();
    }

    @Override
    protected void reBindView(final AttInfo attInfo, boolean isRebind) {
        // Items whose data isn't a TextInfo are ignored.
        if (!(attInfo instanceof TextInfo)) {
            return;
        }

        final TextInfo textInfo = (TextInfo) attInfo;
        richEditText.setType(textInfo.getType());
        // A full style bind happens on a rebind or when the secondary dirty flag is set. It is
        // skipped while the view has transient state, unless that flag is set. The flag is cleared
        // afterwards and the type listener is told the type and layout type.
        if (isRebind || textInfo.isDirty2()) {
            if (!hasTransientState() || textInfo.isDirty2()) {
                bindAttInfo(textInfo, attInfo.getText().toString().endsWith("\n"));
            }
            textInfo.clearDirty2();
            if (editTypeListener != null) {
                editTypeListener.onEditTypeChanged(this, textInfo.getType(), textInfo.getLayoutType());
            }
        } else if (DeviceUtils2.isSamsungMsm8998() && attInfo.getText().toString().endsWith("\n")) {
            bindAttInfo(textInfo, true);
        }

        Editable text = richEditText.getText();
        Spannable attText = textInfo.getText();
        // Text is replaced only when its spans differ from the TextInfo's, so ordinary typing
        // doesn't reset the cursor. After a replacement in edit mode with no saved selection, the
        // cursor goes to the end.
        if (!NoteTextUtils.haveSameSpans(text, attText)) {
            richEditText.setText(attText);
            if (textInfo.getViewMode() == AttInfo.ViewMode.EDIT && textInfo.getStyleIds() == null) {
                richEditText.setSelection(attText.length());
            }
        }

        // On a rebind or when the main dirty flag is set, spans are refreshed, registration is
        // re-evaluated, and the edit-mode switch is posted so it runs after the current binding
        // pass.
        if (isRebind || textInfo.isDirty()) {
            scheduleSpanRefresh();
            textInfo.clearDirty();

            updateRegistration();

            post(new Runnable() {

                @Override
                public void run() {
                    if (textInfo.getViewMode() == AttInfo.ViewMode.EDIT) {
                        richEditText.enterEditMode();
                    } else {
                        // Empty bold spans are dropped before the view leaves edit mode.
                        clearTextSpans();
                        richEditText.exitEditMode();
                    }
                }
            });
        }
    }

    /**
     * Remove the input filter from the note content.
     *
     * @param filter The input filter to be removed.
     */
    @Override
    public void removeInputFilter(InputFilter filter) {
        richEditText.removeInputFilter(filter);
    }

    public void removeOnEditTextChangeListener(OnEditTextChangeListener listener) {
        textChangeListeners.remove(listener);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rectangle) {
        // A null rectangle requests the edit view's whole bounds instead of passing null to the
        // default handling.
        if (rectangle == null) {
            return richEditText.requestRectangleOnScreen(new Rect(0, 0, richEditText.getWidth(), richEditText
                    .getHeight()));
        }
        return super.requestRectangleOnScreen(rectangle);
    }

    /**
     * Holds one listener; setting another replaces it, and null disables forwarding.
     */
    public void setOnEditSelectionChangeListener(OnEditSelectionChangeListener listener) {
        selectionListener = listener;
    }

    /**
     * Holds one listener, called from reBindView whenever a full style bind clears the secondary
     * dirty flag.
     */
    public void setOnEditTypeChangeListener(OnEditTypeChangeListener listener) {
        editTypeListener = listener;
    }
}
