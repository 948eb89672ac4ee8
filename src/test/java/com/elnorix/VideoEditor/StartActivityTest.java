/*
 * Drives StartActivity's home tiles in Robolectric. start() can grant both storage permissions to
 * the application before the activity is built, so it decides whether the activity finds them.
 * tap() clicks a tile, runs the main looper for a second, and peeks at the next started intent
 * without removing it from the queue. answer() takes the pending permission request from the queue
 * and returns names and results aligned index by index. The tests cover the tile fonts, the
 * permission request at launch, picking a video for the editor, and continuing after a grant. They
 * also cover the share chooser and the market link with its remembered flag.
 */
package com.elnorix.VideoEditor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The order here must match the results arrays passed to answer(): index 0 is read, index 1 is
     * write.
     */
    private final String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    private StartActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Taps a tile as a user would and lets its bounce end. */
    private Intent tap(StartActivity activity, int tile) {
        activity.findViewById(tile).performClick();
        // This runs everything the click posts for the next second, so an action delayed until
        // after the bounce has run before the peek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The intent is peeked rather than taken, so a later getNextStartedActivityForResult still
        // finds the same request.
        return shadowOf(activity).peekNextStartedActivity();
    }

    @Test
    public void homeScreenShowsTilesInItsFontAndAsksForStorage() {
        StartActivity activity = start(false);
        int[] titles = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};
        for (int id : titles) {
            TextView title = activity.findViewById(id);
            // Any face other than the default one shows that the activity set its own font on the
            // title.
            assertNotEquals(Typeface.DEFAULT, title.getTypeface());
            assertTrue(title.isShown());
        }
        assertEquals("Start", ((TextView) activity.findViewById(R.id.tv1)).getText().toString());
        assertNotNull(activity.findViewById(R.id.adView));
        // Without storage permission the activity asks on launch with code 3, separate from the
        // tile codes 1 and 2 used later.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void startTilePicksAVideoAndOpensTheEditorOnIt() {
        StartActivity activity = start(true);
        Intent picker = tap(activity, R.id.start);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, request.requestCode);

        // -1 is Activity.RESULT_OK, and the file Uri's path, /sdcard/clip.mp4, is expected
        // verbatim as input_path.
        shadowOf(activity).receiveResult(request.intent, -1, new Intent().setData(Uri.parse("file:///sdcard/clip.mp4")));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyeEditor.class.getName(), editor.getComponent().getClassName());
        assertEquals("/sdcard/clip.mp4", editor.getStringExtra("input_path"));
    }

    @Test
    public void tilesWithoutPermissionAskThenGoOnWhenGranted() {
        StartActivity activity = start(false);
        // This denies the launch-time request (-1 is PERMISSION_DENIED) and removes it from the
        // queue, so each tile must ask again and answer() then finds the tile's own request.
        answer(activity, new int[] {-1, -1});
        // Each pair holds a tile id and the request code that tile is expected to use.
        int[][] cases = {{R.id.start, 1}, {R.id.creation, 2}};
        Intent[] opened = new Intent[2];
        for (int i = 0; i < 2; i++) {
            tap(activity, cases[i][0]);
            assertEquals(cases[i][1], shadowOf(activity).getLastRequestedPermission().requestCode);
            // 0 is PERMISSION_GRANTED for both, after which the activity goes on with the tapped
            // tile, whose intent is read next.
            answer(activity, new int[] {0, 0});
            opened[i] = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, opened[0].getAction());
        assertEquals(MyCreations.class.getName(), opened[1].getComponent().getClassName());
    }

    /** The user answers the pending permission request. */
    private void answer(StartActivity activity, int[] results) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        // The reply carries the permission request's own intent back with the names and results,
        // which the activity reads as the user's answer.
        shadowOf(activity).receiveResult(request.intent, -1, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, storage)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void shareTileOffersTheStoreLink() {
        Intent chooser = tap(start(true), R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the suffix is checked, so any wording or host before the store path passes.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.elnorix.VideoEditor"));
    }

    @Test
    public void rateTileOpensTheMarketAndRemembersIt() {
        StartActivity activity = start(true);
        Intent market = tap(activity, R.id.rate);
        assertEquals(Uri.parse("market://details?id=com.elnorix.VideoEditor"), market.getData());
        // The flag is read from default shared preferences, which the activity must have written
        // when the market opened.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rate", false));
    }

    /** A device with no app for the market scheme: the rate tile neither crashes nor remembers. */
    @Test
    public void rateTileWithoutAStoreAppDoesNothing() {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StartActivity activity = start(true);
        tap(activity, R.id.rate);
        // The flag stays false, so the tap must neither crash nor record the rating when the
        // market cannot open.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rate", false));
    }
}
