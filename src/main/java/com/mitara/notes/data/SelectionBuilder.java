/*
 * Collects WHERE fragments and their arguments, then runs a delete, update or query against an
 * SQLiteDatabase table with them. Each where call appends its fragment in parentheses joined by
 * AND, and its arguments in the same order so placeholders line up: where("a=?", "1") then
 * where("b=?", "2") gives "(a=?) AND (b=?)" with {"1", "2"}. table must be set before any database
 * call, and nothing resets the accumulated clauses.
 */
package com.mitara.notes.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SelectionBuilder {

    private String tableName = null;
    private Map<String, String> aliases = new HashMap<String, String>();

    private StringBuilder selection = new StringBuilder();
    private ArrayList<String> selectionArgs = new ArrayList<String>();

    /**
     * Rewrites the caller's projection array in place; columns without an alias are left as they
     * are.
     */
    private void replaceAliases(String[] columns) {
        for (int i = 0; i < columns.length; i++) {
            final String value = aliases.get(columns[i]);
            if (value != null) {
                columns[i] = value;
            }
        }
    }

    private void checkTable() {
        if (tableName == null) {
            throw new IllegalStateException("Table not specified");
        }
    }

    public int delete(SQLiteDatabase db) {
        checkTable();
        return db.delete(tableName, getSelection(), getSelectionArgs());
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        checkTable();
        return db.update(tableName, values, getSelection(), getSelectionArgs());
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String sortOrder) {
        return query(db, columns, null, null, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy,
                        String having, String sortOrder, String limit) {
        checkTable();
        if (columns != null) {
            replaceAliases(columns);
        }
        return db.query(tableName, columns, getSelection(), getSelectionArgs(), groupBy, having,
                sortOrder, limit);
    }

    public SelectionBuilder table(String table) {
        tableName = table;
        return this;
    }

    /**
     * alias("cnt", "count(*)") stores "count(*) AS cnt", which then replaces "cnt" in a query's
     * column list.
     */
    public SelectionBuilder alias(String column, String alias) {
        aliases.put(column, alias + " AS " + column);
        return this;
    }

    /**
     * A null or empty selection is a no-op, unless arguments are supplied, which throws because
     * there is no placeholder for them.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException(
                        "Valid selection required when including arguments=");
            }
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    public String getSelection() {
        return selection.toString();
    }

    /**
     * Builds a new array on each call, so changing it does not affect the builder.
     */
    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + tableName + ", selection=" + getSelection()
                + ", selectionArgs=" + Arrays.toString(getSelectionArgs()) + "]";
    }
}
