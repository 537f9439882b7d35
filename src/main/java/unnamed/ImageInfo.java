/*
 * Image block of a note. Its text holds the image file name, and the width, height, description,
 * blur flag and an ImageMode describe how it is shown. toTag renders these into an image tag
 * string, and buildJson stores that string under "content" together with the IMAGE type. A mode
 * change notifies listeners and raises bit 1 of this class's own dirty mask, read by isDirty3.
 * That mask is separate from the view-mode bit in AttInfo.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitara.notes.base.R;
import com.mitara.notes.utils.NoteTextUtils;
import com.mitara.notes.widget.notespic.DetailNoteImageLayout;
import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo extends AttInfo {

    public enum ImageMode {
        NORMAL,
        IMAGE_BLUR,
        IMAGE_DRAG,
        DESCRIPTION_EDIT,
    }

    private boolean blurred = false;
    private int width;
    private int height;
    /**
     * Separate from AttInfo's private field of the same name; only setImageMode sets it and only
     * clearDirty3 clears it.
     */
    private int dirtyFlags;

    private ImageMode mode = ImageMode.NORMAL;
    private String description = "";

    public ImageInfo(Context context, Spannable text) {
        super(context, text);
    }

    @Override
    public View createView(ViewGroup parent) {
        // The inflated root is cast to DetailNoteImageLayout, so the layout's root must be of that
        // class or a ClassCastException is thrown.
        return (DetailNoteImageLayout) LayoutInflater
                .from(context)
                .inflate(R.layout.detail_note_item_image, parent, false);
    }

    /**
     * Example: width 640, height 480, description "sky", text "p.jpg", both flags false, gives
     * "<image w=640 h=480 describe=sky name=p.jpg>". includePath puts NotesStorage.ATTACH_FOLDER
     * and "/" before the name. Locale.ENGLISH keeps the numbers in ASCII digits whatever the
     * device locale.
     */
    public String toTag(boolean contentType, boolean includePath) {
        return String.format(
                Locale.ENGLISH,
                "<image w=%d h=%d describe=%s name=%s>",
                width, height,
                contentType ? NoteTextUtils.escapeHtml(description) : description,
                includePath ? NotesStorage.ATTACH_FOLDER
                        + "/" + getText()
                        : getText()
        );
    }

    public void setDescription(String description) {
        // Stores the unescaped form, so escaping is applied only when a tag is written with
        // contentType true.
        this.description = NoteTextUtils.unescapeHtml(description);
    }

    public void setImageMode(ImageMode mode) {
        // Setting the same mode again does nothing, so the listeners and the dirty bit change only
        // on a real switch.
        if (this.mode != mode) {
            this.mode = mode;
            dirtyFlags |= 1;
            notifyListeners();
        }
    }

    /**
     * Unlike setImageMode, the blur, height and width setters neither mark dirty nor notify
     * listeners.
     */
    public void setBlurred(boolean blurred) {
        this.blurred = blurred;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    protected JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", NotesPicDragHelper.Type.toIntValue(NotesPicDragHelper.Type.IMAGE));
        // The content tag escapes the description and leaves out the attachment folder prefix.
        json.put("content", toContentTag());
        return json;
    }

    @Override
    public NotesPicDragHelper.Type getType() {
        return NotesPicDragHelper.Type.IMAGE;
    }

    public boolean isBlurred() {
        return blurred;
    }

    public boolean isDirty3() {
        return (dirtyFlags & 1) != 0;
    }

    public int getWidth() {
        return width;
    }

    public String getDescription() {
        return description;
    }

    public int getHeight() {
        return height;
    }

    public ImageMode getMode() {
        return mode;
    }

    public String toPlainTag() {
        return toTag(false, false);
    }

    public void clearDirty3() {
        dirtyFlags &= ~1;
    }

    public String toContentTag() {
        return toTag(true, false);
    }
}
