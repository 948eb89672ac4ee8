package com.elnorix.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.elnorix.VideoEditor.util.MediaFolders;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SavingActivityTest {
    private File dir;
    private File video;
    private Intent saving;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        dir = RuntimeEnvironment.getApplication().getCacheDir();
        video = TestMedia.video(dir, "clip.mp4", 4);
    }

    /**
     * Range 1..4 s at 0.5 with original sound lasts 6 s; silent at 2 lasts 1.5 s; gallery
     * with the picker cancelled is silent too.
     */
    @Test
    public void savesOriginalAndSilent() throws Exception {
        File first = save(edit(1.5f, R.id.slow1, R.id.original));
        assertEquals(6, TestMedia.duration(first), 0.3);
        assertTrue(TestMedia.hasAudio(first));

        File second = save(edit(1.5f, R.id.fast1, R.id.silent));
        assertEquals(1.5, TestMedia.duration(second), 0.2);
        assertFalse(TestMedia.hasAudio(second));
        assertNotEquals(first, second);
        assertTrue(first.exists());

        MyeEditor editor = edit(0, R.id.normal, R.id.gallery);
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(TestMedia.hasAudio(save(editor)));
    }

    /** Speed rule: 0.25 makes the 4 s clip 4 times as long and 4 a quarter as long, sound kept. */
    @Test
    public void quarterAndFourTimesSpeed() throws Exception {
        File slow = save(edit(0, R.id.slow2, R.id.original));
        assertEquals(16, TestMedia.duration(slow), 0.5);
        assertTrue(TestMedia.hasAudio(slow));
        File fast = save(edit(0, R.id.fast2, R.id.original));
        assertEquals(1, TestMedia.duration(fast), 0.2);
        assertTrue(TestMedia.hasAudio(fast));
    }

    /** A 2 s song is joined 5 times, cut to the 8 s needed and becomes the video's sound. */
    @Test
    public void savesWithGalleryMusic() throws Exception {
        MyeEditor editor = edit(0, R.id.slow1, R.id.gallery);
        pick(editor, TestMedia.mp3(dir, "song.mp3", 2), 0);
        File saved = save(editor);
        // The picked 2 s range went to default4.mp3, which the saving joins and cuts again.
        File music = new File(saving.getStringExtra("selectedAudio"));
        assertEquals("default4.mp3", music.getName());
        String line = "file '" + music.getPath() + "'";
        assertEquals(Collections.nCopies(5, line), Files.readAllLines(new File(MediaFolders.tempDir, "audio.txt").toPath()));
        assertEquals(10, TestMedia.duration(new File(MediaFolders.audioDir, "audio.mp3")), 0.5);
        assertEquals(8, TestMedia.duration(music), 0.3);
        assertEquals(8, TestMedia.duration(saved), 0.3);
        // The song's 330 Hz tone, not the clip's 440 Hz one, is heard in the saved video.
        assertEquals(330, tone(saved), 15);
    }

    /**
     * Music whose whole seconds are just as many as needed (2 s for 0..4 s at 2) is cut without
     * joining and saved: the range chosen in the dialog, the last 3 s of a song whose tone goes
     * from 330 to 660 Hz.
     */
    @Test
    public void savesWithMusicAsLongAsNeeded() throws Exception {
        MyeEditor editor = edit(0, R.id.fast1, R.id.gallery);
        File song = new File(dir, "two.mp3");
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=2", "-f", "lavfi",
                "-i", "sine=frequency=660:duration=3", "-filter_complex", "concat=n=2:v=0:a=1", song.getPath());
        pick(editor, song, 2.5f / 5);
        File saved = save(editor);
        assertEquals(2, TestMedia.duration(saved), 0.3);
        assertEquals(660, tone(saved), 40);
    }

    /** Music whose join fails (an ffmpeg that only fails) ends the wait with an error. */
    @Test
    public void musicThatCannotBeJoinedIsReported() throws Exception {
        MyeEditor editor = edit(0, R.id.slow1, R.id.gallery);
        pick(editor, TestMedia.mp3(dir, "song.mp3", 2), 0);
        File ffmpeg = new File(MediaFolders.getFfmpegPath(editor));
        ffmpeg.delete();
        Files.write(ffmpeg.toPath(), "#!/bin/sh\nexit 1\n".getBytes());
        ffmpeg.setExecutable(true);
        editor.findViewById(R.id.btSave).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 100 && wait.isShowing(); i++) {
            idle();
            Thread.sleep(100);
        }
        assertFalse(wait.isShowing());
        assertEquals("Could not write the file", ShadowToast.getTextOfLatestToast());
    }

    /** The pitch of a file's sound, from its zero crossings at 8000 Hz. */
    private static double tone(File file) throws Exception {
        String stats = TestMedia.run("ffmpeg", "-i", file.getPath(), "-af", "aresample=8000,astats", "-f", "null", "-");
        return Double.parseDouble(stats.split("Zero crossings rate: ")[1].split("\\s")[0]) * 4000;
    }

    /** Picks the song in the gallery, selects it from the given fraction to its end and waits for its preview. */
    private void pick(MyeEditor editor, File song, float from) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(115, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        RangeSeekBarTest.drag(dialog.findViewById(R.id.audioSeekbar), 1, 1.5f);
        RangeSeekBarTest.drag(dialog.findViewById(R.id.audioSeekbar), 0, from);
        dialog.findViewById(R.id.done).performClick();
        for (int i = 0; i < 300 && !editor.audioPlayer.isPlaying(); i++) {
            idle();
            Thread.sleep(100);
        }
    }

    /**
     * Opens the editor on the clip as the host prepares it, drags the range start to the given
     * second (0 leaves the whole clip) and presses the speed and sound buttons.
     */
    private MyeEditor edit(float start, int speed, int sound) throws Exception {
        MyeEditor editor = TestMedia.editor(video, new MediaPlayer());
        idle();
        if (start > 0) {
            RangeSeekBarTest.drag(editor.findViewById(R.id.rangeSeekbar), 0, start / 4);
        }
        editor.findViewById(speed).performClick();
        editor.findViewById(sound).performClick();
        return editor;
    }

    /** Presses Save, runs SavingActivity and returns the video that SharingActivity is opened on. */
    private File save(MyeEditor editor) throws Exception {
        editor.findViewById(R.id.btSave).performClick();
        saving = next(editor, SavingActivity.class);
        SavingActivity activity = Robolectric.buildActivity(SavingActivity.class, saving).setup().get();
        Intent sharing = next(activity, SharingActivity.class);
        assertFalse(sharing.getBooleanExtra("show", true));
        assertTrue(activity.isFinishing());
        File saved = new File(sharing.getStringExtra("path"));
        assertEquals(MediaFolders.videoDir, saved.getParentFile());
        return saved;
    }

    /** Waits for the activity to start an activity of the given class and returns its intent. */
    private static Intent next(Activity from, Class<?> wanted) throws Exception {
        for (int i = 0; i < 600; i++) {
            idle();
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && new ComponentName(from, wanted).equals(intent.getComponent())) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(wanted.getSimpleName() + " was not started");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
