/*
 * Builds the CREATE TABLE statement for notes_pos, where each row keeps a note id, a pos value and
 * a pos_dirty flag.
 */
package unnamed;

public class NotesPosTable {

    /**
     * pos_dirty defaults to 1, so each inserted row starts flagged.
     */
    public static final String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("notes_pos")
            .append("( ")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ") //0
            .append("notesId").append(" LONG, ") //1
            .append("pos").append(" LONG, ") //2
            .append("pos_dirty").append(" INTEGER DEFAULT 1") //3
            .append(");");
        return sb.toString();
    }
}
