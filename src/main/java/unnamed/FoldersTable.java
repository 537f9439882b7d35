/*
 * Column names and the CREATE TABLE statement for the notes_folders table; nothing here runs SQL.
 */
package unnamed;

public class FoldersTable {

    /**
     * Returns a new array on each call, so a caller may change its copy; the trailing numbers are
     * positions in this array.
     */
    public static String[] getColumnNames() {
        return new String[] {
            "_id", //0
            "title", //1
            "count", //2
            "preset", //3
            "position", //4
            "create_time", //5
            "modify_time", //6
            "deleted", //7
            "dirty", //8
            "source_id", //9
        };
    }

    /**
     * dirty defaults to 1 and deleted to 0, so a newly inserted folder starts flagged; count,
     * preset and position start at 0. With AUTOINCREMENT, SQLite does not reuse the _id of a
     * deleted row.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("notes_folders")
            .append("( ")
            .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ") //0
            .append("title").append(" TEXT, ") //1
            .append("count").append(" INTERGER DEFAULT 0, ") //2
            .append("preset").append(" INTERGER DEFAULT 0, ") //3
            .append("position").append(" INTERGER DEFAULT 0, ") //4
            .append("create_time").append(" LONG, ") //5
            .append("modify_time").append(" LONG, ") //6
            .append("dirty").append(" INTEGER DEFAULT 1, ") //7
            .append("deleted").append(" INTEGER DEFAULT 0, ") //8
            .append("source_id").append(" TEXT ") //9
            .append(");");
        return sb.toString();
    }
}
