package com.opera.max.core.db;

/**
 * A column of a projection with the value read when the cursor lacks it or holds null.
 */
public class ProjectionColumn {
    public final Column column;
    public final Object defaultValue;

    public ProjectionColumn(Column column, Object defaultValue) {
        this.column = column;
        this.defaultValue = defaultValue;
    }
}
