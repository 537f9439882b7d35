/*
 * Mutable holder for one picture in a drag operation: its index (default -1), path, type, offset,
 * checked flag and ranges.
 */
package unnamed;

import com.mitara.notes.widget.notespic.NotesPicDragHelper;

import java.util.ArrayList;

public class PicDragItem {
    private int index = -1;
    private String path;
    private NotesPicDragHelper.Type type;
    private int offset = 0;
    /**
     * Starts empty rather than null. getRanges hands out this live list and setRanges stores the
     * caller's list as is, so edits on either side are shared.
     */
    private ArrayList<NoteRange> ranges = new ArrayList<>();
    private boolean checked;
    public PicDragItem() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public NotesPicDragHelper.Type getType() {
        return type;
    }

    public void setType(NotesPicDragHelper.Type type) {
        this.type = type;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public ArrayList<NoteRange> getRanges() {
        return ranges;
    }

    public void setRanges(ArrayList<NoteRange> ranges) {
        this.ranges = ranges;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
