/*
 * Turns a Uri into a file path. A Uri with no scheme or with the file scheme gives its path. A
 * content Uri gives the DATA column of the first row of a resolver query. Other schemes, a missing
 * row or a missing column give null.
 */
package com.norravo.yunxinet.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriToFile {

    // file 类型的 uri 直接取路径，content 类型的查询 DATA 列
    public static String getRealFilePathByUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            // The query can return null, for example when no provider matches.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
        return data;
    }
}
