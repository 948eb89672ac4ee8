/*
 * Makes and measures real media by running ffmpeg and ffprobe as child processes, all through
 * run(). video() and mp3() write tone files, and probe(), duration() and hasAudio() parse ffprobe
 * output. install() must run before any playback. It makes MediaPlayer durations come from probing
 * the file behind each data source, and points the app's ffmpeg path at the system binary.
 * editor() then opens MyeEditor and hands its VideoView a prepared player. Player keeps the
 * playback params the app sets and probes the picture size.
 */
package com.elnorix.VideoEditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.widget.VideoView;

import com.elnorix.VideoEditor.util.MediaFolders;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Real media for the tests, made and measured with Debian's ffmpeg and ffprobe. Robolectric's
 * MediaPlayer decodes nothing, so Player (set in robolectric.properties) takes each file's
 * duration, picture size and playback speed from the file itself.
 */
public class TestMedia {
    public static String run(String... command) throws Exception {
        // Merging stderr into stdout keeps ffmpeg's messages in the one text that is returned or
        // thrown.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read fully before waitFor, so a child that fills its pipe cannot stall
        // both sides.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + "\n" + out);
        }
        // Trimming drops the trailing newline so callers can parse a bare number, e.g. "4.000000".
        return out.trim();
    }

    /** A testsrc picture with a sine tone, 160x120. */
    public static File video(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        dir.mkdirs();
        // The picture runs at 10 fps with a 440 Hz tone. yuv420p is the pixel format players
        // decode most widely, and -shortest ends the file when the shorter input does.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-pix_fmt", "yuv420p", "-shortest", out.getPath());
        return out;
    }

    public static File mp3(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        dir.mkdirs();
        // 330 Hz keeps the song apart from the clip's 440 Hz tone when a saved video's pitch is
        // measured.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds, out.getPath());
        return out;
    }

    public static String probe(String path, String entries) throws Exception {
        // nw=1:nk=1 drops section wrappers and keys, printing one bare value per line.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path);
    }

    public static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file.getPath(), "format=duration"));
    }

    public static boolean hasAudio(File file) throws Exception {
        // Selecting "a" prints one index per audio stream, so empty output means the file has no
        // sound.
        return !run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index",
                "-of", "csv=p=0", file.getPath()).isEmpty();
    }

    /** Measures every played file and links the machine's ffmpeg where the app keeps its own. */
    public static void install() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // Seconds become milliseconds, e.g. 4.0 s gives 4000. The checked exception is
                // wrapped because the provider lambda cannot throw it.
                return new ShadowMediaPlayer.MediaInfo((int) (duration(new File(path(source))) * 1000), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        File ffmpeg = new File(MediaFolders.getFfmpegPath(RuntimeEnvironment.getApplication()));
        ffmpeg.getParentFile().mkdirs();
        // An existing file at that path is kept as it is; only a missing one gets the link.
        if (!ffmpeg.exists()) {
            Files.createSymbolicLink(ffmpeg.toPath(), Paths.get("/usr/bin/ffmpeg"));
        }
    }

    /** Opens the editor on a clip and prepares its preview with the given player, as the host does. */
    public static MyeEditor editor(File clip, MediaPlayer player) throws Exception {
        Intent intent = new Intent().putExtra("input_path", clip.getPath());
        MyeEditor editor = Robolectric.buildActivity(MyeEditor.class, intent).setup().get();
        // prepare() takes the clip's duration from the provider set in install(), so install()
        // must run first.
        player.setDataSource(clip.getPath());
        player.prepare();
        // Robolectric's VideoView never prepares on its own, so calling the editor's prepared
        // listener directly gives it the measured player.
        shadowOf((VideoView) editor.findViewById(R.id.vedioplay)).getOnPreparedListener().onPrepared(player);
        return editor;
    }

    static String path(DataSource source) throws Exception {
        // The path sits in a private field of DataSource, so it is read by reflection.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        return (String) field.get(source);
    }

    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        /**
         * This starts with default params, and setPlaybackParams replaces the object, so the speed
         * the app sets reads back unchanged.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return this.params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }

        @Implementation
        protected int getVideoWidth() {
            return size(0);
        }

        @Implementation
        protected int getVideoHeight() {
            return size(1);
        }

        private int size(int index) {
            try {
                // ffprobe prints width then height on separate lines, e.g. "160\n120" gives 160
                // for index 0 and 120 for index 1; any failure yields 0.
                return Integer.parseInt(probe(path(getDataSource()), "stream=width,height").split("\\s+")[index]);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
