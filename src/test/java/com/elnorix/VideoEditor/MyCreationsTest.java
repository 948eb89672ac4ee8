/*
 * Checks the saved-videos list end to end. It empties the video folder and expects an empty
 * adapter. It then writes two one-second clips and makes one a minute older, and polls the main
 * looper until both rows show a thumbnail. Finally it taps the second row and reads the started
 * intent. The test reads newest-first order from which path that tap sends. open() builds a fresh
 * MyCreations each time, so each call sees the folder as it is then.
 */
package com.elnorix.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.elnorix.VideoEditor.util.MediaFolders;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    private RecyclerView open() {
        return (RecyclerView)Robolectric.setupActivity(MyCreations.class).findViewById(R.id.recycler_view);
    }

    /**
     * No saved video gives an empty list; two show newest first with Glide thumbnails,
     * and a tap opens that video for sharing.
     */
    @Test
    public void listsSavedVideosAndOpensTheTappedOne() throws Exception {
        // Other tests may have saved videos here.
        MediaFolders.videoDir.mkdirs();
        // Leftovers would break both the zero count and the exact count of two rows later.
        for (File old : MediaFolders.videoDir.listFiles()) {
            old.delete();
        }
        assertEquals(0, open().getAdapter().getItemCount());

        // Both clips are written within the same moment, so their own timestamps cannot fix an
        // order.
        File older = TestMedia.video(MediaFolders.videoDir, "older.mp4", 1);
        File newer = TestMedia.video(MediaFolders.videoDir, "newer.mp4", 1);
        // A gap of 60 s makes "older" certainly older, so with newest first it must be row 1.
        older.setLastModified(newer.lastModified() - 60000);
        RecyclerView list = open();
        // Thumbnails arrive asynchronously, so this waits up to 200 × 50 ms, about 10 s, draining
        // main-looper tasks each round.
        for (int i = 0; i < 200 && !drawn(list); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getChildCount());
        assertTrue(drawn(list));

        // Index 1 is the second row, which under newest-first order holds older.mp4.
        list.getChildAt(1).findViewById(R.id.list_item_video_clicker).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SharingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), next.getStringExtra("path"));
        // The intent carries no "show" extra at all, unlike the intent SavingActivity sends.
        assertTrue(!next.hasExtra("show"));
    }

    private static boolean drawn(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += ((ImageView)list.getChildAt(i).findViewById(R.id.theme_img)).getDrawable() != null ? 1 : 0;
        }
        // The count must be exactly 2, so a list with no rows, or with one row still loading, is
        // not drawn.
        return n == 2;
    }
}
