/*
 * Replaces LiteOrm (com.litesuits.orm), which no registry serves: a small working ORM over
 * android.database.sqlite with the members the app calls (see LiteOrm). Columns and the values an
 * update sets them to.
 */
package com.litesuits.orm.db.model;

public class ColumnsValue {

    public String[] columns;
    private final Object[] values;

    public ColumnsValue(String[] columns, Object[] values) {
        this.columns = columns;
        this.values = values;
    }

    public Object getValue(String column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equals(column)) {
                return values == null || i >= values.length ? null : values[i];
            }
        }
        return null;
    }
}
