/*
 * Checks that UriPathHelper.getPath turns file, media-store, external-storage and download URIs
 * into filesystem paths, and returns null for an audio document and an http URI. A fake provider
 * registered under the "media" and "downloads" authorities answers each query with a _data path
 * built from the row id. document() registers a documents provider with the package manager, so
 * the URIs it returns count as document URIs.
 */
package com.elnorix.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class UriPathHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** The media and download stores, answering with the _data of the asked row; no audio is stored. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            String id = selection == null ? uri.getLastPathSegment() : args[0];
            // URIs whose path contains "audio" get an empty cursor, which is why the audio:9
            // document is expected to resolve to null.
            if (!uri.getPath().contains("audio")) {
                cursor.addRow(new Object[] {"/sdcard/Movies/" + id + ".mp4"});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Makes the host list a documents provider under this authority, as a device does. */
    private Uri document(String authority, String id) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        info.packageName = "com.android.providers";
        info.name = authority;
        // Without both the provider entry and the PROVIDER_INTERFACE intent filter, the built URI
        // would not be recognized as a document URI.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(info.packageName, info.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, id);
    }

    @Test
    public void resolvesEachKindOfPickedUri() throws Exception {
        // The providers must be registered before any getPath call that queries them.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreProvider());
        ShadowContentResolver.registerProviderInternal("downloads", new MediaStoreProvider());
        // The %20 in the URI is decoded to a space in the returned path.
        assertEquals("/sdcard/a b.mp4", UriPathHelper.getPath(context, Uri.parse("file:///sdcard/a%20b.mp4")));
        assertEquals("/sdcard/Movies/42.mp4", UriPathHelper.getPath(context, document("com.android.providers.media.documents", "video:42")));
        assertEquals("/sdcard/Movies/7.mp4", UriPathHelper.getPath(context, Uri.parse("content://media/external/video/media/7")));
        // The volume id "primary" maps to the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.mp4",
                UriPathHelper.getPath(context, document("com.android.externalstorage.documents", "primary:DCIM/a.mp4")));
        // Any other volume id, here 1234-5678, maps to /storage/<id>.
        assertEquals("/storage/1234-5678/DCIM/b.mp4",
                UriPathHelper.getPath(context, document("com.android.externalstorage.documents", "1234-5678:DCIM/b.mp4")));
        assertEquals("/sdcard/Movies/5.mp4", UriPathHelper.getPath(context, document("com.android.providers.downloads.documents", "5")));
        assertNull(UriPathHelper.getPath(context, document("com.android.providers.media.documents", "audio:9")));
        assertNull(UriPathHelper.getPath(context, Uri.parse("http://example.com/a.mp4")));
    }
}
