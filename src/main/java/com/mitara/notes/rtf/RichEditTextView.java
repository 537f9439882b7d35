/*
 * An EditText for one paragraph block of a rich-text note. It switches between paragraph looks
 * (body, plain, quote, title, center, list) by resetting gravity, typeface, padding, colour, text
 * size and a left compound drawable. An edit mode toggles focusability and notifies an
 * OnEditModeChangedListener on each transition. Typed spaces and newlines pass through
 * TypeInputFilter, which lets the OnKeyActionListener swallow them according to the current type;
 * delete keys also reach that listener, and other keys walk a chain of OnKeyListener nodes. Line
 * spacing is recomputed from font metrics whenever the text size changes, and drag events move the
 * cursor and insert dropped clip content.
 */
package com.mitara.notes.rtf;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.mitara.notes.base.R;
import com.mitara.notes.detail.DetailNoteTextLayout;
import com.mitara.notes.factory.FeatureFactory;
import com.mitara.notes.utils.DebugLog;
import com.mitara.notes.utils.NotesHelper;
import com.mitara.notes.utils.DeviceUtils2;
import com.mitara.notes.widget.notespic.DetailNoteEditText;
import com.mitara.notes.widget.notespic.NotesMixedView;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;

import unnamed.AttInfo;
import unnamed.BoomTextLauncher;

/**
 * Besides being an edit field, the view acts as a BoomTextCallback, forwarding text-boom positions
 * to the nearest NotesMixedView ancestor.
 */
public class RichEditTextView extends DetailNoteEditText implements BoomTextLauncher.BoomTextCallback {
    public static interface VoicePolicy {

    }
    /**
     * Extra pixels added under each line, set by updateLineSpacing as the scaled line height minus
     * the font's ascent-to-descent height, and reapplied by the text watcher.
     */
    private float lineSpacing;
    protected OnKeyActionListener keyDownListener;
    private OnSelectionChangeListener selectionListener;
    private OnEditModeChangedListener editModeListener;
    /**
     * Head of a singly linked list of key listeners, called in the order they were added until one
     * returns true.
     */
    private KeyListenerNode keyListeners;
    /**
     * True from enterEditMode until exitEditMode or clearEditMode; only a change of this flag
     * triggers editModeListener.
     */
    private boolean editMode;

    /**
     * Paragraph type that decides which keys TypeInputFilter offers to keyDownListener; setType
     * never stores bold, center or line.
     */
    private NotesPicDragHelper.Type type = NotesPicDragHelper.Type.TEXT_NORMAL;
    /**
     * While false, TypeInputFilter returns every insertion unchanged; setText and the delete path
     * in onKeyDown clear it for the duration of their call.
     */
    private boolean filtersEnabled = true;
    /**
     * Our own copy of the installed filters, kept so addInputFilter can skip duplicates and
     * removeInputFilter can rebuild the array passed to setFilters.
     */
    private ArrayList<InputFilter> inputFilters = new ArrayList<InputFilter>();
    private VoicePolicy voicePolicy;

    /**
     * Horizontal padding read from XML in the AttributeSet constructor, before any style changes
     * it; body, title, center and list styles restore from these.
     */
    private int basePaddingLeft;
    private int basePaddingRight;
    private int quoteTextColor;
    /**
     * Quote and list dimensions are -1 when the attribute is absent, because that is the default
     * passed to getDimension.
     */
    private float quoteFontSize;
    private float quoteMarginLeft;

    private float listMarginLeft;

    private float titleFontSize;

    private float baseTextSize;

    private ColorStateList baseTextColors;
    /**
     * Height from the font's top to bottom metrics, refreshed by updateLineSpacing.
     */
    private int fontHeight;

    /**
     * Left compound drawables for quote and list paragraphs; both have zero-height bounds, so only
     * their width reserves room beside the text.
     */
    private CenteredDrawable quoteHeadDrawable;
    private ListPointDrawable listPointDrawable;

    public RichEditTextView(Context context) {
        super(context);
    }

    /**
     * Captures base padding, colours and size first, then reads the rtf attributes, enlarges sizes
     * for the 1.2 text scale, builds both head drawables, and finally installs gestures, the input
     * filter and line spacing.
     */
    public RichEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        basePaddingLeft = getPaddingLeft();
        basePaddingRight = getPaddingRight();
        baseTextColors = getTextColors();
        baseTextSize = getTextSize();

        // Missing dimension attributes come back as -1 and colours as black.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RichEditTextView);
        if (a != null) {
            quoteTextColor = a.getColor(R.styleable.RichEditTextView_rtfQuoteTextColor, Color.BLACK);
            quoteFontSize = a.getDimension(R.styleable.RichEditTextView_rtfQuoteFontSize, -1);
            quoteMarginLeft = a.getDimension(R.styleable.RichEditTextView_rtfQuoteContentMarginLeft,
                    -1);

            final int pointColor = a.getColor(R.styleable.RichEditTextView_rtfListPointColor,
                    Color.BLACK);
            float pointRadius = a.getDimension(R.styleable.RichEditTextView_rtfListPointRadius,
                    -1);
            final int listHeadWidth = (int) a.getDimension(R.styleable.RichEditTextView_rtfListHeadWidth,
                    -1);

            listMarginLeft = a.getDimension(R.styleable.RichEditTextView_rtfListContentMarginLeft,
                    -1);

            titleFontSize = a.getDimension(R.styleable.RichEditTextView_rtfTitleFontSize, -1);

            final float quoteHeadWidth = a.getDimension(R.styleable.RichEditTextView_rtfQuoteHeadWidth,
                    -1);

            final Drawable quoteHeadDrawable = a.getDrawable(R.styleable.RichEditTextView_rtfQuoteHeadDrawable);

            // These intrinsic sizes become the bar image's bounds, scaled below when the large
            // text setting is on.
            int quoteHeadDrawableWidth = quoteHeadDrawable.getIntrinsicWidth();
            int quoteHeadDrawableHeight = quoteHeadDrawable.getIntrinsicHeight();

            // Only an exact scale of 1.2 enlarges anything; for example a 40px base size becomes
            // 48px. Margins and head widths are not scaled.
            float scale = NotesHelper.getTextScale();
            if (scale == 1.2f) {
                baseTextSize = baseTextSize * scale;

                titleFontSize = titleFontSize * scale;

                pointRadius = pointRadius * scale;

                quoteFontSize = quoteFontSize * scale;

                quoteHeadDrawableWidth = (int) (quoteHeadDrawableWidth * scale);
                quoteHeadDrawableHeight = (int) (scale * quoteHeadDrawableHeight);
            }

            if (quoteHeadDrawable != null) {
                quoteHeadDrawable.setBounds(new Rect(0, 0, quoteHeadDrawableWidth, quoteHeadDrawableHeight));
            }

            // The wrapper's bounds are the quote head width by zero height, so TextView reserves
            // that width on the left while the wrapped image keeps its own bounds for drawing.
            this.quoteHeadDrawable = new CenteredDrawable(quoteHeadDrawable);
            this.quoteHeadDrawable.setBounds(new Rect(0, 0, (int) quoteHeadWidth, 0));

            final Rect pointBounds = new Rect(0, 0, listHeadWidth, 0);
            listPointDrawable = new ListPointDrawable(pointRadius, pointColor);
            listPointDrawable.setBounds(pointBounds);

            // This runs before updateLineSpacing, so lineSpacing is still 0 and the dot's y is
            // half the line height at this moment.
            listPointDrawable.setCenter(pointBounds.centerX(), (int) ((getLineHeight() - getLineSpacing()) / 2));

            a.recycle();

        }

        // A long press sets keepAttached. A later single tap over a selected range clears it and
        // sends a synthetic ACTION_UP at the tap point; any other tap enters edit mode. Returning
        // false leaves the tap unconsumed.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                keepAttached = true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (keepAttached && getSelectionStart() != getSelectionEnd()) {
                    keepAttached = false;
                    MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis() ,
                            SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, e.getX(), e.getY(), 0);
                    dispatchTouchEvent(ev);
                } else {
                    enterEditMode();
                }
                return false;
            }

        });
        // Installed through addInputFilter so it is recorded in inputFilters and survives later
        // add or remove calls.
        addInputFilter(new TypeInputFilter());
        setTextBoomListener(this);

        setIncludeFontPadding(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The block starts out unfocusable, in display mode; enterEditMode turns focus on in touch
        // mode.
        setFocusable(false);

        addLineSpacingWatcher();
        updateLineSpacing();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            setFallbackLineSpacing(false);
        }
    }

    public RichEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Bold, center and line are rejected, so setType leaves the previous type in place for them.
     */
    private boolean isFormattableType(NotesPicDragHelper.Type type) {
        return type != NotesPicDragHelper.Type.TEXT_BOLD && type != NotesPicDragHelper.Type.TEXT_CENTER
                && type != NotesPicDragHelper.Type.TEXT_LINE;
    }

    /**
     * When the drag is over the lower half of the last line and the text does not end in a
     * newline, one is appended so the cursor can land on a fresh empty line. Example: last line
     * top 100, bottom 150, drag y 130 > 125 appends it. Empty text is left alone.
     */
    private void appendNewlineOnDrag(DragEvent event) {
        final Layout layout = getLayout();
        if (layout != null) {
            final int y = (int) event.getY();
            final int line = getLineAtCoordinate(y);
            if (line == getLineCount() - 1) {
                if (y > (layout.getLineBottom(line) + layout.getLineTop(line)) / 2) {
                    final int length = length();
                    if (length > 0 && getText().charAt(length - 1) != '\n') {
                        getText().insert(length, "\n");
                    }
                }
            }
        }
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * With a target line height of 60px, ascent -30 and descent 8, the text height is 38, so 22px
     * is added per line at multiplier 1.
     */
    private void updateLineSpacing() {
        Paint.FontMetricsInt fmi = getPaint().getFontMetricsInt();
        fontHeight = Math.abs(fmi.top - fmi.bottom);
        int heightOffset = Math.abs(fmi.ascent - fmi.descent);
        setLineSpacing(lineSpacing = (NotesHelper.getScaledLineHeight(getContext()) - heightOffset), 1f);
        invalidate();
    }

    /**
     * Only added when the DeviceUtils2 check is false and the API is above Lollipop. TextView
     * rebuilds its layout only when the spacing values differ, so stepping through 0 forces a
     * rebuild on each text change.
     */
    private void addLineSpacingWatcher() {
        if (!DeviceUtils2.isSmartisanOrNotes() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setLineSpacing(0, 1f);
                    setLineSpacing(lineSpacing, 1f);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public NotesPicDragHelper.Type getType() {
        return type;
    }

    /**
     * Returns true for every action so the view keeps receiving location and drop events after
     * drag start.
     */
    @Override
    public boolean onDragEvent(DragEvent event) {
        handleDragEvent(event);
        return true;
    }

    /**
     * On location updates, enters edit mode, may append a trailing newline, then moves the cursor
     * under the pointer; an out-of-range offset is logged instead of thrown. On drop, the
     * processed clip text is inserted at the drop offset and the cursor placed after it. Other
     * actions are ignored.
     */
    public void handleDragEvent(DragEvent event) {
        final int action = event.getAction();
        switch (action) {
        case DragEvent.ACTION_DRAG_LOCATION:
            enterEditMode();
            appendNewlineOnDrag(event);
            final int pos = getOffsetForPosition(event.getX(), event.getY());
            try {
                Selection.setSelection(getText(), pos);
            } catch (IndexOutOfBoundsException e) {
                DebugLog.logException("Current Content:" + getText(), e);
            }

            break;
        case DragEvent.ACTION_DROP:
            if (event.getClipData() != null) {
                final String content = NotesHelper.processClipData(getContext(), event.getClipData());
                if (!TextUtils.isEmpty(content)) {
                    final int offset = getOffsetForPosition(event.getX(), event.getY()) ;
                    if (offset >= 0 && offset <= length()) {
                        getEditableText().insert(offset, content);
                        setSelection(offset + content.length());
                    }
                } else {
                    DebugLog.logDebug("DragEvent, item content is null");
                }
            } else {
                DebugLog.logDebug("DragEvent, clip data is null");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
                return true;
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && keyDownListener != null) {
                final int selectionStart = getSelectionStart();
                final int selectionEnd = getSelectionEnd();
                // A delete at offset 0 with no selection is always consumed here, with filter set
                // to true, whatever the listener returns.
                if (selectionStart == selectionEnd && selectionStart == 0) {
                    keyDownListener.onKeyAction(this, selectionStart, selectionEnd, KeyEvent.KEYCODE_DEL, true, false);
                    return true;
                } else {
                    // Filters are off while the listener runs, so text it edits is not intercepted
                    // by TypeInputFilter; if it returns false the default delete runs.
                    setEnableFilters(false);
                    final boolean result = keyDownListener.onKeyAction(this, selectionStart, selectionEnd,
                            KeyEvent.KEYCODE_DEL, false, false);
                    setEnableFilters(true);
                    return result ? result : super.onKeyDown(keyCode, event);
                }
            }

            return (keyListeners != null && keyListeners.dispatchKey(this, keyCode, event))
                    || super.onKeyDown(keyCode, event);
        }catch (Exception e){
            return false;
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only the focused block reports, so selection changes on blocks not being edited are
        // ignored.
        if (isFocused() && selectionListener != null) {
            selectionListener.onSelectionChanged2(selStart, selEnd);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        // keepAttached starts true and is only cleared by a tap over a selection, so the
        // temporary-detach notification is usually skipped.
        if (!keepAttached) {
            super.onStartTemporaryDetach();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Cut, copy, paste and similar menu actions first switch the block into edit mode so it
        // has focus for the change.
        if (!editMode) {
            enterEditMode();
        }

        try {
            return super.onTextContextMenuItem(id);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private GestureDetector gestureDetector;

    boolean keepAttached = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // The gesture detector sees every event first and its result is ignored; the default
            // TextView handling decides the return value.
            gestureDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        // Accessibility clicks enter edit mode just as taps do.
        if (action == AccessibilityNodeInfo.ACTION_CLICK) {
            enterEditMode();
        }
        return super.performAccessibilityAction(action, arguments);
    }

    @Override
    public boolean performLongClick() {
        enterEditMode();
        return super.performLongClick();
    }

    /**
     * Appends at the tail, so listeners fire in insertion order. Duplicates are not checked, so
     * adding one twice makes it run twice.
     */
    public void addOnKeyListener(OnKeyListener listener) {
        KeyListenerNode prev = this.keyListeners;
        if (prev == null) {
            this.keyListeners = new KeyListenerNode(listener);
            return;
        }

        while (prev.next != null) {
            prev = prev.next;
        }

        prev.next = new KeyListenerNode(listener);
    }

    /**
     * Unlinks only the first node whose listener is the same object. Example: A -> B -> C, remove
     * B: prev is A, cur stops at B, and A.next becomes C.
     */
    public void removeOnKeyListener(OnKeyListener listener) {
        KeyListenerNode prev = keyListeners;
        if (prev == null) {
            return;
        }

        KeyListenerNode cur = prev.next;
        if (prev.listener == listener) {
            keyListeners = cur;
            return;
        }

        while (cur != null && cur.listener != listener) {
            prev = prev.next;
            cur = cur.next;
        }

        if (cur == null) {
            return;
        }

        prev.next = cur.next;
    }

    public void setEnableFilters(boolean enable) {
        filtersEnabled = enable;
    }

    public boolean isEnableFilters() {
        return filtersEnabled;
    }

    /**
     * contains uses equals. The whole array passed to setFilters is rebuilt from inputFilters,
     * replacing filters set on the view by any other means.
     */
    public void addInputFilter(InputFilter filter) {
        if (!inputFilters.contains(filter)) {
            inputFilters.add(filter);
            InputFilter[] filters = new InputFilter[inputFilters.size()];
            setFilters(inputFilters.toArray(filters));
        }
    }

    public void removeInputFilter(InputFilter filter) {
        if (inputFilters.contains(filter)) {
            inputFilters.remove(filter);
            InputFilter[] filters = new InputFilter[inputFilters.size()];
            setFilters(inputFilters.toArray(filters));
        }
    }

    public void setOnEditModeChangedListener(OnEditModeChangedListener listener) {
        editModeListener = listener;
    }

    public void setOnKeyDownListener(OnKeyActionListener listener) {
        keyDownListener = listener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        selectionListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Content loaded this way is not seen as typed, so spaces and newlines in it are not
        // offered to keyDownListener.
        filtersEnabled = false;
        super.setText(text, type);
        filtersEnabled = true;
    }

    @Override
    public void setTextSize(float size) {
        // A new size changes the font metrics, so the spacing that keeps the fixed line height
        // must be recomputed; every apply*Style call that sets a size goes through here.
        super.setTextSize(size);
        updateLineSpacing();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        updateLineSpacing();
    }

    public void setType(NotesPicDragHelper.Type type) {
        if (isFormattableType(type)) {
            this.type = type;
        }
    }

    public void setVoicePolicy(VoicePolicy policy) {
        voicePolicy = policy;
    }

    /**
     * Returns the text between the newline before the touched offset and the next newline.
     * Example: "ab\ncd" touched at offset 4 gives start 2, end 5, so "\ncd"; the start index is
     * the newline itself unless the touch is on the first line. Returns null for a negative offset
     * or on error.
     */
    public CharSequence getLineTextAt(float x, float y) {
        final int offset = getOffsetForPosition(x, y);
        if (offset < 0) {
            return null;
        }
        try {
            final Editable text = getText();
            int start = TextUtils.lastIndexOf(text, '\n', 0, offset - 1);
            if (start < 0) {
                start = 0;
            }

            int end = TextUtils.indexOf(text, '\n', offset);
            if (end < 0) {
                end = length();
            }

            return TextUtils.substring(text, start, end);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void updateVerticalPadding(boolean forced) {
        Resources res = getContext().getResources();
        int margin = res.getDimensionPixelSize(R.dimen.rtf_text_margin_bottom);
        if(NotesHelper.getTextScale() == 1.2f) {
            margin = res.getDimensionPixelSize(R.dimen.rtf_text_margin_bottom_big);
        }

        // The top padding is half the gap between the scaled line height and the text height, and
        // the bottom takes the rest plus the device offset. Example: height 60, text 38, gives top
        // 11 and bottom 11, or 12 after the 1.5 offset is truncated.
        int textHeitht = NotesHelper.getScaledLineHeight(getContext());
        Paint.FontMetricsInt fmi = getPaint().getFontMetricsInt();
        int heightOffset = Math.abs(fmi.ascent - fmi.descent);
        int paddingblank = (textHeitht - heightOffset) / 2;
        int v = paddingblank;
        int h = getPaddingLeft();
        int heightOffsetPx = (int) (textHeitht - v - heightOffset + getOppoOffset());
        setPadding(h, v, getPaddingRight(), heightOffsetPx);
    }

    /**
     * 1.5px on devices where DeviceUtils2.isOppo is true, otherwise 0.
     */
    private float getOppoOffset() {
        float oppoOffset = 0;
        if(DeviceUtils2.isOppo()) {
            oppoOffset = 1.5F;
        }
        return oppoOffset;
    }

    /**
     * Only a DetailNoteTextLayout parent supplies this; under any other parent the result is null.
     */
    public AttInfo getAttInfo() {
        final ViewParent parent = getParent();
        if (parent instanceof DetailNoteTextLayout) {
            return ((DetailNoteTextLayout) parent).getAttInfo();
        }
        return null;
    }

    /**
     * Only resets the flag, without changing focus or notifying editModeListener.
     */
    public void clearEditMode(boolean allocChange) {
        editMode = false;
    }

    /**
     * Focus is requested on every call, but the listener hears only the change from display to
     * edit.
     */
    public void enterEditMode() {
        final boolean wasEditMode = editMode;
        editMode = true;
        setFocusableInTouchMode(true);
        if (!isFocused()) {
            requestFocus();
        }

        if (wasEditMode == false && editModeListener != null) {
            editModeListener.onEditModeChanged(this, true);
        }
    }

    /**
     * Focus is cleared before focusability is turned off; the listener is told only if the block
     * was in edit mode.
     */
    public void exitEditMode() {
        final boolean wasEditMode = editMode;
        editMode = false;
        if (isFocused()) {
            clearFocus();
        }
        setFocusable(false);

        if (wasEditMode && editModeListener != null) {
            editModeListener.onEditModeChanged(this, false);
        }
    }

    /**
     *
     * 普通文字
     * */

    public void applyBodyStyle() {

        // Zeroes the vertical padding, overriding any value set by updateVerticalPadding.
        setGravity(Gravity.LEFT);
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setPadding(basePaddingLeft, 0, basePaddingRight, 0);
        setTextColor(baseTextColors);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        setCompoundDrawables(null, null, null, null);
        setAlpha(1.0f);
    }

    public void applyPlainStyle() {

        setGravity(Gravity.LEFT);
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Left padding is zero here, unlike the body style, and the current top padding is kept.
        setPadding(0, getPaddingTop(), basePaddingRight, getPaddingRight());
        setTextColor(baseTextColors);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        setCompoundDrawables(null, null, null, null);
        setAlpha(1.0f);
    }

    /**
     *
     * 引用
     * */

    public void applyQuoteStyle() {
        // Alpha is not reset here, unlike most other styles. The quote bar is drawn in the left
        // padding area by quoteHeadDrawable.
        setGravity(Gravity.LEFT);
        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setPadding((int)quoteMarginLeft, getPaddingTop(), basePaddingRight, getPaddingBottom());
        setTextColor(quoteTextColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteFontSize);
        setCompoundDrawables(quoteHeadDrawable, null, null, null);
    }

    /**
     *
     * 居中
     * */

    public void applyCenterStyle() {

        // Only gravity, padding, colour and alpha change, so the typeface and text size from the
        // previous style carry over.
        setGravity(Gravity.CENTER);
        setPadding(basePaddingLeft, getPaddingTop(), basePaddingRight, getPaddingBottom());
        setTextColor(baseTextColors);
        setCompoundDrawables(null, null, null, null);
        setAlpha(1.0f);
    }

    /**
     *
     * 标题
     * */

    public void applyTitleStyle() {

        setGravity(Gravity.LEFT);
        // Bold at titleFontSize; setTextSize also recomputes line spacing.
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setPadding(basePaddingLeft, 0, basePaddingRight, 0);
        setTextColor(baseTextColors);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        setCompoundDrawables(null, null, null, null);
        setAlpha(1.0f);
    }

    public void applyListStyle() {
        setGravity(Gravity.LEFT);

        setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setPadding((int) listMarginLeft, getPaddingTop(), basePaddingRight, getPaddingBottom());
        setTextColor(baseTextColors);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
        setAlpha(1.0f);
        // The list dot becomes the left compound drawable, sitting beside text indented by
        // listMarginLeft.
        setCompoundDrawables(listPointDrawable, null, null, null);
    }

    @Override
    public void onPositionChanged(View touchedView, int x, int y, int action) {
        // Walks up the view tree and stops at the first NotesMixedView; if there is none, the walk
        // ends at the root and nothing is forwarded.
        View parent = this;
        while (parent.getParent() != null && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
            if (parent instanceof NotesMixedView) {
                break;
            }
        }
        if (parent instanceof NotesMixedView) {
            ((NotesMixedView) parent).onTextBoom(touchedView, x, y, action);
        }
    }

    @Override
    public int getBoomType() {
        // 0 outside a mixed view, 2 when its text format is 1, otherwise 1
        int type = 0;
        View parent = this;
        // Uses the same upward search as onPositionChanged.
        while (parent.getParent() != null && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
            if (parent instanceof NotesMixedView) {
                break;
            }
        }
        if (parent instanceof NotesMixedView) {
            type = 1 == ((NotesMixedView) parent).getTextFormat() ? 2 : 1;
        }
        return type;
    }

    /**
     * Registers this view, with the given callback, on the text-boom provider from FeatureFactory.
     */
    private void setTextBoomListener(BoomTextLauncher.BoomTextCallback callback) {
        FeatureFactory.getFactory(getContext()).getTextBoomProvider(getContext()).bindTo(this, callback);
    }

    /**
     * Draws a filled anti-aliased dot of the configured radius and colour beside the first line of
     * a list paragraph.
     */
    private class ListPointDrawable extends Drawable {
        ListPointDrawable(float radius, int color) {
            this.radius = radius;
            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
        }

        private float radius;
        Point center = new Point();
        private Paint paint;

        /**
         * Coordinates are relative to the drawable's own origin, so x is the middle of the list
         * head width.
         */
        void setCenter(int cx, int cy) {
            center.set(cx, cy);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            // TextView centres a left compound drawable in the vertical space between the compound
            // paddings. With zero-height bounds, moving up by half that space puts the origin at
            // the top of the text area; for example a 200px view with 20px compound paddings at
            // top and bottom moves up 80px.
            final int diff = (getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop() - getBounds()
                    .height());
            canvas.translate(0, -diff / 2);
            canvas.drawCircle(center.x, center.y, radius, paint);
            canvas.restore();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter go straight to the dot's paint.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }

    /**
     * Wraps the quote bar image and applies the same upward shift as the list dot, so the bar
     * starts at the top of the text area rather than its middle.
     */
    private class CenteredDrawable extends Drawable {
        Drawable drawable;

        CenteredDrawable(Drawable shiv) {
            this.drawable = shiv;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            final int diff = (getBottom() - getTop() - getCompoundPaddingBottom() - getCompoundPaddingTop() - getBounds()
                    .height());
            canvas.translate(0, -diff / 2);
            // The wrapped image draws with its own bounds, set in the constructor, not with the
            // wrapper's zero-height bounds.
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }
    }

    /**
     * Compares the whole inserted text, so only a single typed space or newline is intercepted;
     * pasted text containing them passes through. Returning "" drops the insertion when
     * keyDownListener claims it.
     */
    class TypeInputFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!isEnableFilters()) {
                return source;
            }

            final NotesPicDragHelper.Type type = getType();
            switch (type) {
                // Normal text offers both space and Enter, so a listener can turn markers typed at
                // a paragraph start into formatting.
                case TEXT_NORMAL:
                    if (source.toString().equals(" ")) {
                        if (keyDownListener != null
                                && keyDownListener.onKeyAction(RichEditTextView.this, dstart, dend, KeyEvent.KEYCODE_SPACE, true, true)) {
                            return "";
                        }
                    } else if (source.toString().equals("\n")) {
                        // keyDownListener is null-checked on the Enter path, as on the space
                        // path.
                        if (keyDownListener != null
                                && keyDownListener.onKeyAction(RichEditTextView.this, dstart, dend, KeyEvent.KEYCODE_ENTER, true, true)) {
                            return "";
                        }
                    }
                    return source;
                // Structured paragraphs offer only Enter, leaving the listener to decide how a new
                // line continues or ends the block.
                case TEXT_QUOTE:
                case TEXT_LIST:
                case TEXT_TITLE:
                case TEXT_TODO:
                    if (source.toString().equals("\n")) {
                        if (keyDownListener != null
                                && keyDownListener.onKeyAction(RichEditTextView.this, dstart, dend, KeyEvent.KEYCODE_ENTER, true, true)) {
                            return "";
                        }
                    }
                    return source;
            }
            // Types not listed in the switch are never intercepted.
            return source;
        }
    }

    public static interface OnEditModeChangedListener {
        public void onEditModeChanged(RichEditTextView v, boolean editMode);
    }

    public static interface OnKeyActionListener {
        /**
         * start and end are the selection or replaced range; filter is true when the call comes
         * from TypeInputFilter or a delete at offset 0, and draft is true only from
         * TypeInputFilter.
         */
        public boolean onKeyAction(RichEditTextView v, int start, int end, int keyCode, boolean filter, boolean draft);
    }

    public static interface OnKeyListener {
        public boolean onKey(RichEditTextView v, int keyCode, KeyEvent event);
    }

    public static interface OnSelectionChangeListener {
        public void onSelectionChanged2(int selStart, int selEnd);
    }

    /**
     * dispatchKey recurses down the list and stops at the first listener returning true; nodes
     * with a null listener are skipped.
     */
    private static class KeyListenerNode {
        OnKeyListener listener;
        KeyListenerNode next = null;

        KeyListenerNode(OnKeyListener listener) {
            this.listener = listener;
        }

        boolean dispatchKey(RichEditTextView v, int keyCode, KeyEvent event) {
            return (listener != null && listener.onKey(v, keyCode, event))
                    || (next != null && next.dispatchKey(v, keyCode, event));
        }
    }
}
