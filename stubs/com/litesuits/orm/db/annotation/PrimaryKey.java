/*
 * Replaces LiteOrm (com.litesuits.orm), which no registry serves: a small working ORM over
 * android.database.sqlite with the members the app calls (see LiteOrm). The field that is the
 * entity's primary key, and who assigns it.
 */
package com.litesuits.orm.db.annotation;

import com.litesuits.orm.db.enums.AssignType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    AssignType value();
}
