/*
 * Turns a Uri from a picker or provider into a filesystem path, or null. Document Uris from the
 * external storage provider are mapped straight to a path. Downloads and media document Uris are
 * rewritten into a provider Uri plus an _id filter, and then looked up like any other content Uri
 * by reading the _data column. File Uris return their own path, and any other scheme returns null.
 */
package com.elnorix.VideoEditor;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class UriPathHelper {
    @SuppressLint(value={"NewApi"})
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        Uri contentUri = uri;
        // Document Uris exist only from KitKat on; below that, every Uri goes straight to the
        // scheme checks.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        String selection = null;
        String[] selectionArgs = null;
        if (isKitKat && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (UriPathHelper.isExternalStorageDocument(uri)) {
                // Example: "primary:DCIM/a.mp4" becomes the external storage directory plus
                // /DCIM/a.mp4, and "1234-5678:DCIM/a.mp4" on a removable volume becomes
                // /storage/1234-5678/DCIM/a.mp4. An id without ':' throws
                // ArrayIndexOutOfBoundsException.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if (!"primary".equalsIgnoreCase(split[0])) {
                    return "/storage/" + split[0] + "/" + split[1];
                }
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if (UriPathHelper.isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // The document id is parsed as a number and appended to the public downloads Uri;
                // for example, id "42" appends /42.
                contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (UriPathHelper.isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A media id such as "video:123" selects the video collection with the filter
                // _id=123. A type other than the three listed keeps the document Uri but still
                // applies the filter.
                String[] split = docId.split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // Reads the _data column and closes the cursor. A null cursor, a missing column or any
        // other error yields null.
        if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            String[] projection = new String[]{"_data"};
            try (Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
        // A file Uri needs no lookup, because its path is the file path.
        if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        return null;
    }

    /**
     * These authority checks decide which branch of getPath handles a document Uri.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
