/*
 * Robolectric tests that drive MyeEditor's preview on a real 4 s clip through its views and
 * MediaPlayer. Each test gets a fresh editor, VideoView and player from the @Before method. They
 * check how the video is fitted, the second-rounded range chosen on the seek bar, the speed
 * buttons and the two sound modes. The private helpers compare the play icon by its resource id,
 * and compare the range labels and the duration text as strings.
 */
package com.elnorix.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditorPreviewTest {
    private MyeEditor editor;
    private VideoView video;
    private MediaPlayer player;

    /** Opens the editor on a real 4 s clip and prepares its preview as the host would. */
    @Before
    public void open() throws Exception {
        TestMedia.install();
        File clip = TestMedia.video(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4", 4);
        player = new MediaPlayer();
        editor = TestMedia.editor(clip, player);
        video = editor.findViewById(R.id.vedioplay);
    }

    /** The clip is fitted and spans the range; play pauses, replays from the range start, and the range end loops back. */
    @Test
    public void previewShowsWholeClipAndLoopsInRange() {
        ViewGroup.LayoutParams lp = video.getLayoutParams();
        // 160f / 120 is about 1.333, so the view must keep a 4:3 shape to within 0.02.
        assertEquals(160f / 120, (float) lp.width / lp.height, 0.02);
        assertEquals(0, editor.startSecond);
        assertEquals(4, editor.endSecond);
        assertTexts("00:00", "00:04", "Duration : 00:04");
        // Before any speed button is pressed, the preview already runs at half speed.
        assertEquals(0.5f, player.getPlaybackParams().getSpeed(), 0);
        View play = editor.findViewById(R.id.smallplay);
        // The preview is already playing after setup, so this first click pauses it.
        play.performClick();
        assertPlaying(false, R.drawable.ic_pllay);
        video.seekTo(2500);
        // Play after a seek to 2.5 s restarts at the range start, 0, instead of resuming there.
        play.performClick();
        assertPlaying(true, R.drawable.ic_pause);
        assertEquals(0, video.getCurrentPosition());
        // Seeking to the range end at 4000 ms and idling the main looper for one second lets the
        // editor's queued work see the end, pause, and go back to 0.
        video.seekTo(4000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertPlaying(false, R.drawable.ic_pllay);
        assertEquals(0, video.getCurrentPosition());
    }

    /** Dragging each thumb sets the whole-second range, its labels and duration, and seeks to the start. */
    @Test
    public void draggingThumbsChoosesRange() {
        View bar = editor.findViewById(R.id.rangeSeekbar);
        // Fraction 1.5/4 of the track is 1.5 s on a 0..4 bar; the editor keeps whole seconds, so
        // the start is 1 and the duration is 4 − 1 = 3.
        RangeSeekBarTest.drag(bar, 0, 1.5f / 4);
        assertEquals(1, editor.startSecond);
        assertTexts("00:01", "00:04", "Duration : 00:03");
        assertEquals(1000, video.getCurrentPosition());
        // Going back to 0 here means the next check shows that the second drag seeks again.
        video.seekTo(0);
        // 3.5 s rounds to 3, giving 3 − 1 = 2 s; the seek still goes to the range start, 1000 ms,
        // not to the new end.
        RangeSeekBarTest.drag(bar, 1, 3.5f / 4);
        assertEquals(3, editor.endSecond);
        assertTexts("00:01", "00:03", "Duration : 00:02");
        assertEquals(1000, video.getCurrentPosition());
    }

    /** Each speed button sets its speed on the preview's player, highlights only itself, and replays. */
    @Test
    public void speedButtonsSetSpeedAndHighlightThemselves() {
        int[] buttons = {R.id.slow2, R.id.slow1, R.id.normal, R.id.fast1, R.id.fast2};
        int[] labels = {R.id.slow2tv, R.id.slow1tv, R.id.normaltv, R.id.fast1tv, R.id.fast2tv};
        int[] icons = {R.id.slow2iv, R.id.slow1iv, R.id.normaliv, R.id.fast1iv, R.id.fast2iv};
        // speeds[i] belongs to buttons[i], labels[i] and icons[i] by index.
        float[] speeds = {0.25f, 0.5f, 1, 2, 4};
        for (int i = 0; i < 5; i++) {
            // Starting at 3000 ms lets a position of 0 after the click show that the range was
            // replayed.
            video.seekTo(3000);
            editor.findViewById(buttons[i]).performClick();
            assertEquals(speeds[i], player.getPlaybackParams().getSpeed(), 0);
            assertPlaying(true, R.drawable.ic_pause);
            assertEquals(0, video.getCurrentPosition());
            for (int j = 0; j < 5; j++) {
                // Only the pressed button's label turns black and only its icon shows; all others
                // are white and gone.
                assertEquals(color(i == j ? R.color.black : R.color.white), text(labels[j]).getCurrentTextColor());
                assertEquals(i == j ? View.VISIBLE : View.GONE, editor.findViewById(icons[j]).getVisibility());
            }
        }
    }

    /** Silent mutes the video's own track and Original makes it heard again, replaying the range. */
    @Test
    public void silentMutesAndOriginalUnmutesTheVideo() {
        // Each row holds a button, its label and the volume expected on both channels; silent runs
        // first, so original's 1 shows that the video is heard again.
        int[][] modes = { {R.id.silent, R.id.silenttv, 0}, {R.id.original, R.id.originaltv, 1} };
        for (int[] mode : modes) {
            video.seekTo(3000);
            editor.findViewById(mode[0]).performClick();
            assertEquals(mode[2], shadowOf(player).getLeftVolume(), 0);
            assertEquals(mode[2], shadowOf(player).getRightVolume(), 0);
            assertEquals(color(R.color.colorAccent), text(mode[1]).getCurrentTextColor());
            assertPlaying(true, R.drawable.ic_pause);
            assertEquals(0, video.getCurrentPosition());
        }
    }

    private void assertPlaying(boolean playing, int icon) {
        assertEquals(playing, video.isPlaying());
        ImageView play = editor.findViewById(R.id.smallplay);
        assertEquals(icon, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    private void assertTexts(String min, String max, String duration) {
        assertEquals(min, text(R.id.textMin1).getText().toString());
        assertEquals(max, text(R.id.textMax1).getText().toString());
        assertEquals(duration, text(R.id.cuttime).getText().toString());
    }

    private TextView text(int id) {
        return editor.findViewById(id);
    }

    private int color(int id) {
        return editor.getResources().getColor(id);
    }
}
