package com.elnorix.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.VideoView;

import com.elnorix.VideoEditor.util.MediaFolders;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingActivityTest {
    private File video;
    private SharingActivity activity;

    @Before
    public void open() throws Exception {
        // One external storage for the whole run, as on a device, where MediaFolders and the
        // FileProvider keep theirs; the video is in the saved-videos folder.
        ShadowEnvironment.setExternalStorageDirectory(MediaFolders.rootDir.getParentFile().toPath());
        video = TestMedia.video(MediaFolders.videoDir, "share.mp4", 1);
        Intent intent = new Intent().putExtra("path", video.getAbsolutePath());
        activity = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
    }

    /** The play button hides while the video plays and comes back when it completes. */
    @Test
    public void playButtonPlaysAndReturnsAtTheEnd() {
        View play = activity.findViewById(R.id.play);
        VideoView videoView = (VideoView)activity.findViewById(R.id.vedio);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        play.performClick();
        assertEquals(View.INVISIBLE, play.getVisibility());
        assertTrue(videoView.isPlaying());
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    /**
     * Each share button toasts when its app is missing and sends the video to it when
     * present; more apps opens a chooser.
     */
    @Test
    public void sharesToInstalledAppsOnly() throws Exception {
        int[] buttons = { R.id.openface, R.id.openinsta, R.id.openwhatsapp };
        String[] packages = { "com.facebook.katana", "com.instagram.android", "com.whatsapp" };
        String[] names = { "Facebook", "Instagram", "WhatsApp" };
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(names[i] + " is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());

            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            shadowOf(activity.getPackageManager()).installPackage(info);
            activity.findViewById(buttons[i]).performClick();
            assertSend(shadowOf(activity).getNextStartedActivity(), packages[i]);
        }
        activity.findViewById(R.id.moreapps).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSend((Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
    }

    /** The video goes as a video, under a content Uri that the receiving app can open. */
    private void assertSend(Intent sent, String target) throws Exception {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getPackage());
        assertEquals("video/mp4", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (ParcelFileDescriptor file = activity.getContentResolver().openFileDescriptor(stream, "r")) {
            assertEquals(video.length(), file.getStatSize());
        }
    }
}
