/*
 * Text block of a note whose look comes from a list of ParagraphStyle objects, with at most one
 * per style id, plus a gravity kept in layoutType. Styles change through addStyle, removeStyle,
 * reset, setAlignment and applyType. Each change raises bit 1 of dirtyFlags2 and notifies
 * listeners. getType and buildJson take the block type from the last style that is not centre,
 * bold or line, or TEXT_NORMAL when there is none. buildJson then adds the length, bold ranges,
 * alignment and the to-do check state.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.SpanUtils;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextInfo extends AttInfo {

    private int[] styleIds;
    private boolean editable;
    /**
     * addStyle keeps ids unique in this list. getStyles returns this list itself, not a copy.
     */
    private ArrayList<ParagraphStyle> styles = new ArrayList<ParagraphStyle>();
    private int layoutType = Gravity.LEFT;
    private int dirtyFlags2;

    public TextInfo(Context context, Spannable text) {
        super(context, text);
    }

    /**
     * Walks backwards so that removing by index does not skip the next element; it notifies once
     * for each style removed.
     */
    private void removeStyle(int kind) {
        for (int i=styles.size() - 1;i>=0;i--) {
            ParagraphStyle style = styles.get(i);
            if (style.getStyleId() == kind) {
                styles.remove(i);
                dirtyFlags2 |= 1;
                notifyListeners();
            }
        }
    }

    private boolean hasStyle(int kind) {
        for (ParagraphStyle style : styles) {
            if (style.getStyleId() == kind) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.mixed_view_rich_edit_view_item, parent, false);
    }

    /**
     * Gravity.CENTER adds a CenterStyle, which does nothing if one exists; any other value removes
     * it. The raw value is kept in layoutType, and buildJson writes alignment 1 only when it
     * equals CENTER.
     */
    @Override
    public void setAlignment(int alignType) {
        switch(alignType) {
            case Gravity.CENTER: {
                addStyle(new CenterStyle());
            } break;
            default: {
                removeStyle(ParagraphStyle.CENTER_TYPE);
            } break;
        }
        layoutType =  alignType;
    }

    /**
     * reset clears every style and already sets left alignment, and the switch then adds the one
     * style for the type. TEXT_CENTER also calls setAlignment so that layoutType becomes CENTER;
     * the second CenterStyle it tries to add is skipped. Each step notifies, so one call can fire
     * listeners several times.
     */
    @Override
    public void applyType(NotesPicDragHelper.Type type) {
        reset();
        setAlignment(Gravity.LEFT);
        switch (type) {
            case TEXT_QUOTE: {
                addStyle(new QuoteStyle());
            } break;
            case TEXT_LIST: {
                addStyle(new ListStyle());
            } break;
            case TEXT_TITLE: {
                addStyle(new TitleStyle());
            } break;
            case TEXT_CENTER: {
                addStyle(new CenterStyle());
                setAlignment(Gravity.CENTER);
            } break;
            case TEXT_TODO: {
                addStyle(new TodoStyle());
            } break;
            default:
            break;
        }
    }

    /**
     * Ignores null and any style whose id is already present, so at most one style per id exists.
     */
    void addStyle(ParagraphStyle style) {
        if (style != null && !hasStyle(style.getStyleId())) {
            this.styles.add(style);
            dirtyFlags2 |= 1;
            notifyListeners();
        }
    }

    public void setStyleIds(int[] styleIds) {
        this.styleIds = styleIds;
    }

    @Override
    public boolean isMergeableWith(AttInfo neighbor) {
        //Without style is mergeable
        if (!(neighbor instanceof TextInfo)) {
            return false;
        }
        // Both lists must be empty; a single style on either side blocks the merge.
        TextInfo text = (TextInfo) neighbor;
        return styles.isEmpty() && text.getStyles().isEmpty();
    }

    @Override
    public int getLayoutType() {
        return layoutType;
    }

    public void setChecked(boolean checked) {
        ParagraphStyle style = getStyle(ParagraphStyle.TODO_TYPE);
        if (style instanceof TodoStyle) {
            TodoStyle todo = (TodoStyle) style;
            todo.setChecked(checked);
            dirtyFlags2 |= 1;
            notifyListeners();
        }
    }

    /**
     * Searches from the end and returns null when nothing matches; since ids are unique, at most
     * one style can match.
     */
    public ParagraphStyle getStyle(int styleId) {
        for (int i=styles.size() - 1;i>=0;i--) {
            ParagraphStyle style = styles.get(i);
            if (style.getStyleId() == styleId) {
                return style;
            }
        }
        return null;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    protected JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        int type = -1;
        for (ParagraphStyle style : styles) {
            if (style.getStyleId() != ParagraphStyle.CENTER_TYPE
                    && style.getStyleId() != ParagraphStyle.BOLD_TYPE
                    && style.getStyleId() != ParagraphStyle.LINE_TYPE) {
                type = style.getStyleId();
            }
        }
        if (type == -1) {
            type = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_NORMAL);
        }
        json.put("type", type);
        Spannable spannable = getText();
        // Counts no trailing newline; AttInfo.toJson(true) replaces this with the length plus one
        // on its copy.
        json.put("length", spannable.length());
        List<NoteRange> boldRanges = SpanUtils.getBoldRanges(spannable);
        // bold is written only when at least one range exists, as the strings from
        // NoteRange.toString.
        if (!boldRanges.isEmpty()) {
            List<String> out = new ArrayList<String>();
            for (NoteRange range : boldRanges) {
                out.add(range.toString());
            }
            json.put("bold", new JSONArray(out));
        }
        if (getLayoutType() == Gravity.CENTER) {
            json.put("alignment", 1);
        }
        ParagraphStyle style = getStyle(ParagraphStyle.TODO_TYPE);
        // ck is 1 or 0 and appears only for to-do blocks.
        if (style instanceof TodoStyle) {
            json.put("ck", ((TodoStyle)style).isChecked() ? 1 : 0);
        }
        return json;
    }

    @Override
    public NotesPicDragHelper.Type getType() {
        // Same selection as buildJson, mapped back to the enum through Type.valueOf.
        int type = -1;
        for (ParagraphStyle style : styles) {
            if (style.getStyleId() != ParagraphStyle.CENTER_TYPE
                    && style.getStyleId() != ParagraphStyle.BOLD_TYPE
                    && style.getStyleId() != ParagraphStyle.LINE_TYPE) {
                type = style.getStyleId();
            }
        }
        if (type == -1) {
            type = NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.TEXT_NORMAL);
        }
        return NotesPicDragHelper.Type.valueOf(type);
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /**
     * Clears only this class's bit; the AttInfo and ImageInfo masks are separate.
     */
    public void clearDirty2() {
        dirtyFlags2 &= ~1;
    }

    /**
     * Clearing the styles also drops any CenterStyle, and setAlignment resets layoutType to LEFT.
     * It marks dirty and notifies even when the block had no styles.
     */
    public void reset() {
        this.styles.clear();
        setAlignment(Gravity.LEFT);
        dirtyFlags2 |= 1;
        notifyListeners();
    }

    public List<ParagraphStyle> getStyles() {
        return styles;
    }

    public boolean isDirty2() {
        return (dirtyFlags2 & 1) != 0;
    }

    public int[] getStyleIds() {
        return styleIds;
    }

    public boolean isChecked() {
        ParagraphStyle style = getStyle(ParagraphStyle.TODO_TYPE);
        if (style instanceof TodoStyle) {
            return ((TodoStyle)style).isChecked();
        }
        return false;
    }

    public boolean isEditable() {
        return editable;
    }
}
