package com.elnorix.VideoEditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.elnorix.VideoEditor.util.MediaFolders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Renders the range chosen in MyeEditor at the chosen speed into a new video in the saved-videos
 * folder, then opens SharingActivity on it. The sound is left out ("silent", or "gallery" with no
 * audio picked), is the video's own sound at the same speed ("original"), or is the prepared
 * gallery audio ("gallery").
 */
public class SavingActivity extends AppCompatActivity {

    /**
     * Adds one line to the ffmpeg concat list audio.txt in tempDir. loopAudioToLength deletes the
     * list first and then adds one "file '...'" line for each copy of the audio.
     */
    public static void appendAudioList(String line) {
        MediaFolders.tempDir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(MediaFolders.tempDir, "audio.txt"), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);

        Intent intent = getIntent();
        final float speed = intent.getFloatExtra("float", 1f);
        final String videoPath = intent.getStringExtra("videopath");
        final String selectedAudio = intent.getStringExtra("selectedAudio");
        final int min = intent.getIntExtra("min", 0);
        final int max = intent.getIntExtra("max", 0);
        final String type = intent.getStringExtra("type");
        final File outFile = newOutputFile();

        // ffmpeg runs off the UI thread; only the result goes back to it.
        new Thread() {
            public void run() {
                final boolean written = render(speed, videoPath, selectedAudio, min, max, type, outFile);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (written) {
                            Intent i = new Intent(SavingActivity.this, SharingActivity.class);
                            i.putExtra("path", outFile.getAbsolutePath());
                            i.putExtra("show", false);
                            startActivity(i);
                        } else {
                            Toast.makeText(SavingActivity.this, R.string.write_error, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * A file name in the saved-videos folder that no earlier video has. Example:
     * SlowMotion_20240131_142501.mp4, then SlowMotion_20240131_142501_2.mp4 within the same second.
     */
    private File newOutputFile() {
        MediaFolders.videoDir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(MediaFolders.videoDir, "SlowMotion_" + stamp + ".mp4");
        for (int n = 2; file.exists(); n++) {
            file = new File(MediaFolders.videoDir, "SlowMotion_" + stamp + "_" + n + ".mp4");
        }
        return file;
    }

    /**
     * Runs ffmpeg and tells whether it wrote the video. The range is cut from the input with -ss
     * and -t, then its timestamps are divided by the speed, so 0.5 lasts twice as long.
     */
    private boolean render(float speed, String videoPath, String selectedAudio, int min, int max,
                           String type, File outFile) {
        List<String> command = new ArrayList<>(Arrays.asList(MediaFolders.getFfmpegPath(this), "-y",
                "-ss", String.valueOf(min), "-t", String.valueOf(max - min), "-i", videoPath));
        if ("gallery".equals(type) && selectedAudio != null) {
            // The gallery audio is already cut to the needed length; -shortest stops the output
            // at the end of the video part in case it is a little longer.
            command.addAll(Arrays.asList("-i", selectedAudio, "-map", "0:v:0", "-map", "1:a:0", "-shortest"));
        } else if ("original".equals(type)) {
            command.addAll(Arrays.asList("-filter:a", tempoFilter(speed)));
        } else {
            command.add("-an");
        }
        command.addAll(Arrays.asList("-filter:v", "setpts=PTS/" + speed, "-c:v", "libx264",
                "-preset", "ultrafast", "-pix_fmt", "yuv420p", outFile.getAbsolutePath()));
        try {
            Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
            // stderr is read to the end so ffmpeg cannot block on a full pipe.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while (reader.readLine() != null) {
            }
            if (process.waitFor() == 0 && outFile.length() > 0) {
                return true;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        outFile.delete();
        return false;
    }

    /**
     * The atempo chain for a speed. One atempo step takes 0.5 to 2, so 0.25 gives
     * "atempo=0.5,atempo=0.5" and 4 gives "atempo=2.0,atempo=2.0".
     */
    private static String tempoFilter(float speed) {
        StringBuilder filter = new StringBuilder();
        while (speed < 0.5f) {
            filter.append("atempo=0.5,");
            speed /= 0.5f;
        }
        while (speed > 2f) {
            filter.append("atempo=2.0,");
            speed /= 2f;
        }
        return filter.append("atempo=").append(speed).toString();
    }
}
