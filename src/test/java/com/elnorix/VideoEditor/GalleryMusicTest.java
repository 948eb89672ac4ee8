package com.elnorix.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryMusicTest {
    /** Picked music is cut to the range dragged in the dialog and previewed looping, video muted. */
    @Test
    public void cutsPickedMusicToTheDraggedRangeAndPlaysIt() throws Exception {
        TestMedia.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = TestMedia.video(dir, "clip.mp4", 4);
        File music = TestMedia.mp3(dir, "music.mp3", 8);
        MediaPlayer player = new MediaPlayer();
        MyeEditor activity = TestMedia.editor(video, player);
        player.setVolume(1, 1);

        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(115, picker.requestCode);
        assertEquals("audio/*", picker.intent.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(music)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        // The bar spans 0..8 s; each thumb is dropped mid-second, so the whole seconds are 2 and 5.
        View bar = dialog.findViewById(R.id.audioSeekbar);
        RangeSeekBarTest.drag(bar, 0, 2.5f / 8);
        RangeSeekBarTest.drag(bar, 1, 5.5f / 8);
        assertEquals("00:05", ((TextView)dialog.findViewById(R.id.smax)).getText().toString());
        // At the range end the music preview pauses and returns to the range start.
        shadowOf(activity.audioPlayer).setCurrentPosition(5000);
        activity.audioProgressTask.run();
        idle();
        assertEquals(2000, activity.audioPlayer.getCurrentPosition());
        dialog.findViewById(R.id.done).performClick();

        // The cut thread mutes the video last.
        for (int i = 0; i < 200 && shadowOf(player).getLeftVolume() != 0; i++) {
            Thread.sleep(50);
            idle();
        }
        File cut = new File(Environment.getExternalStorageDirectory(), "MyEditorAudio/.Audio_Video/default4.mp3");
        assertEquals(cut.getPath(), activity.selectedAudio);
        assertEquals(3, TestMedia.duration(cut), 0.1);
        assertTrue(activity.audioPlayer.isPlaying() && activity.audioPlayer.isLooping());
        assertEquals(0, shadowOf(player).getLeftVolume(), 0);
        // The dialog's pending preview check must not pause the new preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((VideoView)activity.findViewById(R.id.vedioplay)).isPlaying());
    }

    /**
     * A WAV the trimmer cannot read, then an MP3 whose cut cannot be written: each ends the wait
     * with its reason.
     */
    @Test
    public void failedCutsEndTheWaitAndSayWhy() throws Exception {
        TestMedia.install();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File wav = new File(dir, "silence.wav");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "anullsrc", "-t", "2", wav.getPath());
        File video = TestMedia.video(dir, "clip.mp4", 4);
        File[] picks = {wav, TestMedia.mp3(dir, "music.mp3", 2)};
        String[] reasons = {"Could not read the audio file", "Could not write the file"};
        // default4.mp3 is a folder that cannot be replaced, so the MP3's cut cannot be written.
        new File(Environment.getExternalStorageDirectory(), "MyEditorAudio/.Audio_Video/default4.mp3/x").mkdirs();
        for (int i = 0; i < 2; i++) {
            MyeEditor activity = TestMedia.editor(video, new MediaPlayer());
            activity.findViewById(R.id.gallery).performClick();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picks[i])));
            ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            for (int j = 0; j < 100 && wait.isShowing(); j++) {
                Thread.sleep(50);
                idle();
            }
            assertFalse(wait.isShowing());
            assertEquals(reasons[i], ShadowToast.getTextOfLatestToast());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
