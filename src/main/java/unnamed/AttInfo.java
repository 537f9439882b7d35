/*
 * Base model for one block of a note, either an image or styled text, holding its Spannable
 * source, a position index, a view mode and a list of change listeners. Subclasses supply the
 * view, the type and the JSON body, and toJson wraps their buildJson and can add a length field.
 * Setters that change what is shown (view mode, text whose spans differ) call notifyListeners.
 * setViewMode also raises bit 1 of a dirty mask that callers read with isDirty and reset with
 * clearDirty. newTextInfo and newImageInfo pick the subclass; for text they also add the paragraph
 * style that matches the drag type.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttInfo {

    /**
     * Starts in PREVIEW; setViewMode ignores a repeat of the current mode, so listeners fire only
     * on a real change.
     */
    private ViewMode viewMode = ViewMode.PREVIEW;
    private List<Listener> listeners = new ArrayList<Listener>();
    private int index;
    /**
     * Bit mask where only bit 1 is used here: setViewMode sets it and clearDirty clears it.
     * Subclasses keep their own separate masks.
     */
    private int dirtyFlags;
    Context context;
    private Spannable text;
    /**
     * Result of the last successful buildJson; toJson falls back to it when a rebuild throws.
     */
    private JSONObject cachedJson;

    public AttInfo(Context context, Spannable text) {
        this.context = context;
        this.text = text;
    }

    public static ImageInfo newImageInfo(Context context, Spannable text) {
        return new ImageInfo(context, text);
    }

    /**
     * Types with no case, such as TEXT_NORMAL, leave the TextInfo with an empty style list, which
     * TextInfo reports as TEXT_NORMAL.
     */
    public static TextInfo newTextInfo(Context context, NotesPicDragHelper.Type type, Spannable text) {
        TextInfo textInfo = new TextInfo(context, text);
        switch(type) {
            case TEXT_QUOTE: {
                textInfo.addStyle(new QuoteStyle());
            } break;
            case TEXT_LIST: {
                textInfo.addStyle(new ListStyle());
            } break;
            case TEXT_TITLE: {
                textInfo.addStyle(new TitleStyle());
            } break;
            case TEXT_CENTER: {
                textInfo.addStyle(new CenterStyle());
            } break;
            case TEXT_TODO: {
                textInfo.addStyle(new TodoStyle());
            } break;
            default:
            break;
        }
        return textInfo;
    }

    public interface Listener {

        void onChanged();
    }

    public enum ViewMode {
        PREVIEW,
        NORMAL,
        EDIT
    }

    public Spannable getText() {
        return text;
    }

    public abstract View createView(ViewGroup parent);

    /**
     * Always rebuilds through buildJson first. With includeLength it puts "length" on a copy made
     * by reparsing the cached JSON string, so the cached object is not changed. The length counts
     * the text plus one newline, so text "abc" gives 4. TextInfo writes its own "length", and the
     * copy overwrites it.
     */
    public JSONObject toJson(boolean includeLength) {
        try {
            cachedJson = buildJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = cachedJson;
        if (includeLength) {
            try {
                JSONObject copy = new JSONObject(cachedJson.toString());
                copy.put("length", (getText() + "\n").length());
                json = copy;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    public void setAlignment(int alignment) {
        //nothing to do.
    }

    public void setText(Spannable text) {
        // The text is replaced in every case, but listeners are told only when there was no text
        // before or NoteTextUtils.haveSameSpans returns false.
        boolean notify = this.text == null || !NoteTextUtils.haveSameSpans(this.text, text);
        this.text = text;
        if (notify) {
            notifyListeners();
        }
    }

    public void applyType(NotesPicDragHelper.Type type) {
        //nothing to do.
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is called at most once per
     * change.
     */
    public void addListener(Listener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void setViewMode(ViewMode viewMode) {
        if (this.viewMode == viewMode)
            return;

        this.viewMode = viewMode;
        dirtyFlags |= 1;
        notifyListeners();
    }

    /**
     * Base blocks never merge; TextInfo and ParagraphTextInfo widen this.
     */
    public boolean isMergeableWith(AttInfo neighbor) {
        return false;
    }

    /**
     * Base blocks report left gravity; TextInfo overrides this with its stored alignment.
     */
    public int getLayoutType() {
        return Gravity.LEFT;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void removeListener(Listener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Calls toJson(false), which also refreshes cachedJson as a side effect.
     */
    public String describe() {
        return "[AttInfo] type=" + getType() + " src=" + getText() + " style=" + toJson(false).toString();
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public boolean isDirty() {
        return (dirtyFlags & 1) != 0;
    }

    public void clearDirty() {
        dirtyFlags &= ~1;
    }

    protected abstract JSONObject buildJson() throws JSONException;

    public abstract NotesPicDragHelper.Type getType();

    public boolean isComposite() {
        return false;
    }

    /**
     * Walks from the end so a listener can remove itself inside onChanged without the loop
     * skipping the others; the last listener added is called first.
     */
    void notifyListeners() {
        for (int i=listeners.size() - 1;i>=0;i--) {
            listeners.get(i).onChanged();
        }
    }

    @Override
    public String toString() {
        return "[AttInfo] type=" + getType() + " src=" + getText() + " style=" + toJson(false).toString() + " mode=" + getViewMode() + " hashCode=" + hashCode();
    }
}
