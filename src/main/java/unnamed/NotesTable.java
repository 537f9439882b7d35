/*
 * Schema helpers for the notes_file table: a fixed list of column names, a column array whose
 * trailing numbers give each position, and the CREATE TABLE statement. Nothing here opens or
 * queries a database; callers pass these names and this SQL to one. Both name collections are
 * built from literals, so adding a column means editing each one and the statement in step.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NotesTable {

    /**
     * Wrapped by Collections.unmodifiableList, so add, remove or set throw
     * UnsupportedOperationException. The one instance is shared by every caller.
     */
    public static final List<String> columnNameList = Collections
            .unmodifiableList(Arrays.asList(
                      "_id"
                    , "modify_time"
                    , "location"
                    , "weather"
                    , "favorite"
                    , "top"
                    , "mark_top_time"
                    , "call_timestamp"
                    , "call_search_number"
                    , "call_search_name"
                    , "dirty"
                    , "deleted"
                    , "source_id"
                    , "title"
                    , "detail"
                    , "weibo_text"
                    , "thumb_pic"
                    , "pos"
            ));

    /**
     * Returns a new array on each call, so a caller may change its copy. The trailing numbers are
     * positions in this array, and they match cursor column indices when the array is passed as a
     * query projection.
     */
    public static String[] getColumnNames() {
        return new String[] {
            "_id", //0
            "modify_time", //1
            "location", //2
            "weather", //3
            "favorite", //4
            "top", //5
            "mark_top_time", //6
            "call_timestamp", //7
            "call_search_number", //8
            "call_search_name", //9
            "dirty", //10
            "deleted", //11
            "source_id", //12
            "title", //13
            "detail", //14
            "weibo_text", //15
            "thumb_pic", //16
            "markdown", //17
            "preset_tip", //18
            "notefolderid", //19
            "folderid", //20
            "position_in_folder", //21
            "deleted_time", //22
            "folder_type", //23
            "rtf_style", //24
            "formatting_mode", //25
            "edit_time", //26
            "conflict_id", //27
            "from_device", //28
            "pos", //29
        };
    }

    /**
     * _id is AUTOINCREMENT, so SQLite never reuses the id of a deleted note. dirty defaults to 1,
     * so a new row starts flagged, while deleted, top, mark_top_time, deleted_time and edit_time
     * default to 0. Columns with no DEFAULT start as NULL.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("notes_file")
            .append("( ")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append("modify_time").append(" LONG, ")
            .append("location").append(" TEXT, ")
            .append("weather").append(" INTEGER, ")
            .append("favorite").append(" INTEGER, ")
            .append("top").append(" INTEGER DEFAULT 0, ")
            .append("mark_top_time").append(" LONG DEFAULT 0, ")
            .append("call_timestamp").append(" INTEGER DEFAULT 0, ")
            .append("call_search_number").append(" TEXT, ")
            .append("call_search_name").append(" TEXT, ")
            .append("dirty").append(" INTEGER DEFAULT 1, ")
            .append("deleted").append(" INTEGER DEFAULT 0, ")
            .append("source_id").append(" TEXT, ")
            .append("title").append(" TEXT, ")
            .append("detail").append(" TEXT, ")
            .append("weibo_text").append(" TEXT, ")
            .append("thumb_pic").append(" TEXT, ")
            .append("markdown").append(" INTERGER DEFAULT 0, ")
            .append("preset_tip").append(" INTERGER DEFAULT 0, ")
            .append("notes_content_md5").append(" TEXT, ")
            .append("notefolderid").append(" INTERGER DEFAULT 1, ")
            .append("position_in_folder").append(" INTERGER DEFAULT 0, ")
            .append("folderid").append(" TEXT, ")
            .append("deleted_time").append(" LONG DEFAULT 0, ")
            .append("folder_type").append(" INTEGER DEFAULT 0, ")
            .append("rtf_style").append(" TEXT, ")
            .append("formatting_mode").append(" INTEGER DEFAULT 0, ")
            .append("edit_time").append(" LONG DEFAULT 0, ")
            .append("conflict_id").append(" TEXT, ")
            .append("from_device").append(" TEXT")
            .append(");");
        return sb.toString();
    }
}
