/*
 * Replaces LiteOrm (com.litesuits.orm), which no registry serves: a small working ORM over
 * android.database.sqlite with the members the app calls (see LiteOrm). A WHERE clause of an
 * entity class's table with "?" in place of its values, which are bound as parameters.
 */
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {

    private final Class tableClass;
    private String where;
    private final List<Object> whereArgs = new ArrayList<>();

    public WhereBuilder(Class tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class tableClass) {
        return new WhereBuilder(tableClass);
    }

    /** Sets the condition, replacing one set before. */
    public WhereBuilder where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs.clear();
        append(whereArgs);
        return this;
    }

    public WhereBuilder and(String where, Object... whereArgs) {
        return join(" AND ", where, whereArgs);
    }

    public WhereBuilder or(String where, Object... whereArgs) {
        return join(" OR ", where, whereArgs);
    }

    private WhereBuilder join(String operator, String condition, Object... args) {
        where = where == null ? condition : where + operator + condition;
        append(args);
        return this;
    }

    private void append(Object[] args) {
        if (args != null) {
            whereArgs.addAll(Arrays.asList(args));
        }
    }

    public Class getTableClass() {
        return tableClass;
    }

    /** The condition, or null for every row. */
    public String getWhere() {
        return where;
    }

    /** The values as SQLite binds them (booleans as 1 and 0). */
    public String[] transToStringArray() {
        String[] args = new String[whereArgs.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = whereArgs.get(i);
            if (arg instanceof Boolean) {
                args[i] = (Boolean) arg ? "1" : "0";
            } else {
                args[i] = String.valueOf(arg);
            }
        }
        return args;
    }
}
