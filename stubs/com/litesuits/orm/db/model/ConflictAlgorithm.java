/*
 * Replaces LiteOrm (com.litesuits.orm), which no registry serves: a small working ORM over
 * android.database.sqlite with the members the app calls (see LiteOrm). What an insert or update
 * does with a row whose key or unique column is taken: Replace it, or Ignore the new one.
 */
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
    Ignore,
    Replace
}
