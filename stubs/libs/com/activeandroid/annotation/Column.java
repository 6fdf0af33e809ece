// Stands in for the ActiveAndroid ORM library: marks a Model field stored in a table column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name();

    boolean unique() default false;

    /**
     * For a unique column, what SQLite does when a row repeats its value; for uniqueGroups, the
     * same for the group.
     */
    ConflictAction[] onUniqueConflicts() default {};

    /**
     * Columns naming the same group are unique together.
     */
    String[] uniqueGroups() default {};
}
