package ai.belmetor.library.internal.storage;

import ai.belmetor.library.Belmetor;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;

public final class AttachmentsUtility {

    private AttachmentsUtility() {
    }

    public static boolean validateFileSize(Uri uri, double maxSizeInMB) {
        if (uri == null) {
            return false;
        }
        long size = -1;
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            size = new File(uri.getPath()).length();
        } else {
            Context context = Belmetor.getApplicationContext();
            if (context != null) {
                try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        size = cursor.getLong(0);
                    }
                }
            }
        }
        return size >= 0 && size <= maxSizeInMB * 1024 * 1024;
    }
}
