package com.opera.max.core.db;

import android.database.Cursor;
import android.net.Uri;

import com.opera.max.core.ApplicationEnvironment;
import com.opera.max.core.util.StreamUtils;

import java.util.List;

/**
 * Builds projections from the columns a provider really has and reads typed values back.
 */
public class ProjectionHelper {

    /**
     * The names of the given columns, or null when the provider can't be asked or lacks one of
     * them.
     */
    public static String[] buildProjection(Uri uri, List<ProjectionColumn> columns) {
        Cursor cursor = null;
        try {
            cursor = ApplicationEnvironment.getAppContext().getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            String[] projection = new String[columns.size()];
            for (int i = 0; i < projection.length; i++) {
                projection[i] = columns.get(i).column.getName();
                if (cursor.getColumnIndex(projection[i]) < 0) {
                    return null;
                }
            }
            return projection;
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(cursor);
        }
    }

    /**
     * The column's value in the cursor's current row, of the type of its default value; the
     * default value when the column is missing or null.
     */
    public static Object readValue(Cursor cursor, ProjectionColumn column) {
        int index = cursor.getColumnIndex(column.column.getName());
        if (index < 0 || cursor.isNull(index)) {
            return column.defaultValue;
        }
        if (column.defaultValue instanceof Integer) {
            return cursor.getInt(index);
        }
        if (column.defaultValue instanceof Long) {
            return cursor.getLong(index);
        }
        return cursor.getString(index);
    }
}
