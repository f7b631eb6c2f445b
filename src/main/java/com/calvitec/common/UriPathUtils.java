package com.calvitec.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Utility clase for common (and internal) operations with URI Paths obtained.
 *
 */
public class UriPathUtils {
    /**
     * Retrieves the path to the file associated to this URI.
     * @param context The context needed to access the content resolver.
     * @param uri The URI to inspect.
     * @param selection (Optional) Selection for the content resolver query.
     * @param selectionArgs (Optional) Selection args for the content resolver query.
     * @return The path name of the file, or null if cannot be found or resolved.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {

        // Only providers that fill the _data column yield a path. For others this returns null,
        // because the lookup fails or finds nothing.
        Cursor cursor = null;
        String path = null;
        String column = "_data";
        String[] projection = { column };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Only the first row is read. A null cursor or empty result leaves path null.
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                path = cursor.getString(column_index);
            }
        } catch(Exception e) {
            // Do nothing: return null
        } finally {
            // Closed on every path, including after a caught exception, so the cursor never stays
            // open.
            if (cursor != null)
                cursor.close();
        }
        
        return path;
    }
}
