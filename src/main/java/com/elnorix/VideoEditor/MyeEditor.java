/*
 * Previews a video over a chosen time range at a chosen speed with one of three sound choices
 * (none, the video's own sound, or a picked audio file), then passes those settings to
 * SavingActivity. onCreate loads the video named by the "input_path" extra, and its prepared
 * callback sizes the view and sets the range bar to the whole video in seconds. videoProgressTask
 * polls playback every 300 ms and stops it at endSecond. Picking audio opens a trim dialog, and
 * cutAndPreview cuts that range with AudioTrimmer and restarts the preview on the cut file. On
 * save, gallery audio goes through PrepareAudioTask, which may lengthen it with an ffmpeg join,
 * and then through cutAndSave before SavingActivity opens. The range seconds, playbackSpeed,
 * audioMode, selectedAudio and audioPlayer are shared by the UI callbacks, the polling runnables
 * and the worker threads.
 */
package com.elnorix.VideoEditor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.elnorix.VideoEditor.CrystalSeekBar.listeners.OnRangeSeekbarChangeListener;
import com.elnorix.VideoEditor.CrystalSeekBar.listeners.OnRangeSeekbarFinalValueListener;
import com.elnorix.VideoEditor.CrystalSeekBar.widgets.RangeSeekBar;
import com.elnorix.VideoEditor.audio.AudioTrimmer;
import com.elnorix.VideoEditor.util.MediaFolders;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

/**
 * Holds all preview state in fields, which click handlers, posted runnables and background threads
 * read and replace, so a field may change on a thread other than the UI thread, as selectedAudio
 * and audioPlayer do in the cut threads.
 */
public class MyeEditor extends AppCompatActivity {


    ImageView playButton, saveButton;
    /**
     * The five speed rows and three sound rows act as radio groups: a click colours its own label
     * and shows its own icon, and resets the others by hand.
     */
    RelativeLayout videoParentLayout, slow1Layout, slow2Layout, normalLayout, fast1Layout, fast2Layout;
    LinearLayout silentLayout, originalLayout, galleryLayout;
    TextView silentLabel, originalLabel, galleryLabel, slow1Label, slow2Label, slow3Label, fast1Label, fast2Label, normalLabel;
    ImageView slow1Icon, slow2Icon, fast1Icon, fast2Icon, normalIcon;


    /**
     * Path of the picked audio, or null while nothing has been picked, and every audioPlayer
     * volume or start call is guarded by this null check. It is replaced by the cut file after a
     * preview trim and by the joined file after a loop, so later steps always read the newest
     * version.
     */
    public String selectedAudio;
    /**
     * Whole seconds of the selected range, truncated from the range bar's floats. Every restart
     * seeks to startSecond * 1000, and both values go to SavingActivity as "min" and "max".
     */
    int startSecond, endSecond;
    /**
     * Takes "silent", "original" or "gallery", chosen by the three sound rows, compared by string
     * in every playback handler and sent to SavingActivity as "type".
     */
    String audioMode = "original";


    /**
     * Reposts itself every 300 ms only while the video is playing, so each chain ends at the first
     * pass that finds it paused. When the end check below pauses the video in a pass that has
     * already reposted, the next pass takes the else branch, rewinds the gallery audio to 0 and
     * stops repeating.
     */
    private Runnable videoProgressTask = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                System.out.println("ededd................" + videoView.getCurrentPosition() + "  " + endSecond);
                videoView.postDelayed(videoProgressTask, 300); //every 300 ms
            } else {
                // Runs once playback has stopped by any means, such as the play button, onPause or
                // completion, so the gallery audio never plays on its own after the video halts.
                if (selectedAudio != null) {
                    audioPlayer.pause();
                    audioPlayer.seekTo(0);
                }
            }
            // Checked in whole seconds. At 4x one 300 ms poll covers 1.2 s of video and can step
            // over the end second, so reaching or passing it ends the loop: it returns to the
            // range start and leaves playback paused.
            if (endSecond <= videoView.getCurrentPosition() / 1000) {
                playButton.setImageResource(R.drawable.ic_pllay);
                videoView.pause();
                videoView.seekTo(startSecond * 1000);
                if (selectedAudio != null) {
                    audioPlayer.pause();
                    audioPlayer.seekTo(0);
                }
                System.out.println("ededd...." + startSecond + " " + videoView.getCurrentPosition());
            }
        }
    };
    /**
     * Created by the trim dialog's done click or by PrepareAudioTask.onPreExecute, and dismissed
     * by the cut threads on success or by cutFailed on error.
     */
    private ProgressDialog progressDialog;
    /**
     * Plays the picked audio. It is created empty in onCreate so calls such as isPlaying work
     * before any pick, rebuilt on each pick and after each preview cut, and released in onDestroy.
     */
    MediaPlayer audioPlayer;
    private String inputPath;
    private RangeSeekBar rangeSeekbar;
    private TextView minTimeText;
    private TextView maxTimeText;
    private TextView durationText;
    /**
     * Set in onPrepared from the VideoView's player. durationSeconds is filled by integer division
     * before it becomes a float, so 12,750 ms gives 12.0 and the range bar never reaches the last
     * partial second.
     */
    private int videoDurationMillis;
    private float durationSeconds;
    private VideoView videoView;
    /**
     * Until onPrepared replaces it with the MediaPlayer the VideoView hands over, this is a bare
     * player. After that the video's speed and the video's own volume are both set through this
     * reference.
     */
    private MediaPlayer videoAudioPlayer = new MediaPlayer();
    /**
     * Starts at 0.5, which matches the slow1 row highlighted in onCreate and the speed onPrepared
     * applies. It is stored even on devices below API 23, where the preview cannot show it, and is
     * sent to SavingActivity as "float".
     */
    private float playbackSpeed = 0.5f;
    private PlaybackParams playbackParams;

    /**
     * Polls the trim dialog's audio preview every 300 ms while the audio plays. When the audio's
     * whole second equals audioEndSecond, it pauses and returns to audioStartSecond.
     */
    Runnable audioProgressTask = new Runnable() {
        @Override
        public void run() {
            // Each pass pauses the video and shows the play icon, so only the picked audio is
            // heard while the trim dialog is open.
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
            if (audioPlayer.isPlaying()) {
                System.out.println("ededd................" + audioPlayer.getCurrentPosition() + "  " + audioEndSecond);
                audioSeekbar.postDelayed(audioProgressTask, 300); //every 300 ms
            }
            // Integer division turns milliseconds into whole seconds, so a position of 7,999 ms
            // counts as second 7.
            if (audioEndSecond == audioPlayer.getCurrentPosition() / 1000) {
                audioPlayButton.setImageResource(R.drawable.ic_pllay);
                audioPlayer.pause();
                audioPlayer.seekTo(audioStartSecond * 1000);
                System.out.println("ededd...." + startSecond + " " + audioPlayer.getCurrentPosition());
            }
        }
    };
    private RangeSeekBar audioSeekbar;
    /**
     * Set only by the trim dialog's range listener, in whole seconds truncated from the bar.
     * cutAndPreview converts them to sample positions.
     */
    private int audioStartSecond, audioEndSecond;
    private ImageView audioPlayButton;
    private File audioFile;
    /**
     * Opened by cutAndPreview or cutAndSave before timeToSample is called, because timeToSample
     * reads its sample count and total duration.
     */
    private AudioTrimmer audioTrimmer;
    /**
     * Used only inside PrepareAudioTask to read the audio's duration, and released right after
     * each read.
     */
    private MediaPlayer tempPlayer;
    /**
     * Both are set by PrepareAudioTask from the same duration read. loopAudioToLength reads the
     * millisecond value to decide how many copies it needs.
     */
    private int audioDurationSeconds;
    private int audioDurationMillis;
    /**
     * The concat list and joined output of loopAudioToLength, kept at fixed names under
     * MediaFolders, so each save replaces the previous join.
     */
    private File listFile;
    private File outputFile;
    /**
     * Target length of the joined audio in milliseconds: the range length stretched by the speed.
     */
    private float concatDuration;

    /**
     * Ends the wait of a cut that failed and tells the user why. Any thread may call it.
     */
    private void cutFailed(final CharSequence message) {
        // The cut threads call this, and the dismiss and the Toast are UI work, so both are posted
        // to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cuts selectedAudio from audioStartSecond to audioEndSecond into default4.mp3 on a worker
     * thread, then points selectedAudio and a new looping audioPlayer at the cut and restarts
     * video and audio together with the video's own sound muted. The progress dialog shown by the
     * trim dialog's done click is dismissed here or by cutFailed.
     */
    private void cutAndPreview(CharSequence outputFileName) {
        System.out.println("ffffffffffff....................... " + audioDurationSeconds + " " + audioDurationMillis);
        String state = Environment.getExternalStorageState();
        // Writes to external storage when it is mounted, and otherwise to the app's private files
        // directory.
        File sdCardRootDir = Environment.MEDIA_MOUNTED.equals(state) ? Environment.getExternalStorageDirectory() : getFilesDir();
        File file = new File(sdCardRootDir.getAbsolutePath() + "/MyEditorAudio/.Audio_Video/");
        file.mkdirs();

        // The name is fixed, so each preview cut overwrites the last one, and cutAndSave writes to
        // this same file.
        audioFile = new File(file, "default4" + ".mp3");
        // Removes an earlier cut before the trimmer opens the source, so the cut is written to a
        // new file.
        if (audioFile.exists()) {
            boolean deleted = audioFile.delete();
            System.out.println(" " + deleted);
        }
        final String path = audioFile.toString();
        System.out.println("ddd...........done" + audioFile.toString());
        if (path == null) {
            Toast
                    .makeText(getApplicationContext(),
                            R.string.no_unique_filename,
                            Toast.LENGTH_SHORT).show();
            return;
        }
        AudioTrimmer.ProgressListener listener = new AudioTrimmer.ProgressListener() {
            public boolean onProgress(double fractionComplete) {
                return true;
            }
        };
        try {
            // The read happens here on the calling thread, and a failure ends the wait through
            // cutFailed with read_error before any thread starts.
            audioTrimmer = AudioTrimmer.open(selectedAudio, listener);
        } catch (IOException e) {
            e.printStackTrace();
            cutFailed(getResources().getText(R.string.read_error));
            return;
        }
        // Seconds become sample positions through timeToSample, which depends on the trimmer
        // opened above. Start 5 and end 15 on a trimmer reporting 441,000 samples over 10.0 give
        // 220,500 and 661,500, so the cut takes 441,000 samples.
        final int startSample = timeToSample(audioStartSecond);
        final int endSample = timeToSample(audioEndSecond);
        System.out.println("voice_duration.........000 " + startSample + " " + endSample + " " + audioStartSecond + " " + audioEndSecond);


        // The cut, the re-read and the player rebuild run off the UI thread. Only the icon change
        // is posted back to it.
        Thread cutSampleThread = new Thread() {
            public void run() {
                File outFile = new File(path);
                try {
                    // The length argument is the difference of the two sample positions, so an end
                    // equal to the start gives a cut of zero samples.
                    audioTrimmer.cut(
                            outFile, startSample, endSample - startSample);
                    AudioTrimmer.ProgressListener listener = new AudioTrimmer.ProgressListener() {
                        public boolean onProgress(double fractionComplete) {
                            return true;
                        }
                    };
                    // The written file is opened once more, and an error there is reported the
                    // same way as a write error. The opened trimmer is not kept.
                    AudioTrimmer.open(path, listener);
                } catch (Exception e) {
                    // A full device is told apart from other failures only by the exception
                    // message text. Any other message gets the generic write_error.
                    if ("No space left on device".equals(e.getMessage())) {
                        cutFailed(getResources().getText(
                                R.string.no_space_error));
                    } else {
                        System.out.println("mmmmmmmm " + e.getMessage());
                        cutFailed(getResources().getText(
                                R.string.write_error));
                    }
                    return;
                }
                // From here the preview and any later save use the trimmed file instead of the
                // original pick.
                selectedAudio = audioFile.toString();
                progressDialog.dismiss();
                rangeSeekbar.removeCallbacks(audioProgressTask);

                System.out.println("sdfvds.............." + selectedAudio);
                try {
                    // The old player is released before a new one is built on the cut file.
                    // Looping lets a cut shorter than the video range repeat during preview.
                    audioPlayer.release();
                    audioPlayer = new MediaPlayer();
                    audioPlayer.setDataSource(selectedAudio);
                    audioPlayer.prepare();
                    audioPlayer.setLooping(true);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when preparing the new player failed, so video playback restarts
                    // regardless. The speed is set again through the video's player on API 23 and
                    // above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                    videoView.start();
                    audioPlayer.start();
                    // Only the icon change is posted to the UI thread; both players are started
                    // directly from this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            playButton.setImageResource(R.drawable.ic_pause);

                        }
                    });
                    // The video's own track is muted because the cut audio now provides the sound
                    // of the preview.
                    videoAudioPlayer.setVolume(0, 0);
                    // Starts the poll that stops playback at endSecond and rewinds the audio once
                    // the video halts.
                    videoView.postDelayed(videoProgressTask, 500);
                }

            }
        };
        cutSampleThread.start();
    }

    /**
     * Cuts the gallery audio to its first lengthSeconds seconds and then opens SavingActivity with
     * the current settings. The cut audio goes to the same default4.mp3 file that cutAndPreview
     * writes.
     */
    private void cutAndSave(final int lengthSeconds) {
        System.out.println("ffffffffffff....................... " + audioDurationSeconds + " " + audioDurationMillis);
        String state = Environment.getExternalStorageState();
        File sdCardRootDir = Environment.MEDIA_MOUNTED.equals(state) ? Environment.getExternalStorageDirectory() : getFilesDir();
        File file = new File(sdCardRootDir.getAbsolutePath() + "/MyEditorAudio/.Audio_Video/");
        file.mkdirs();

        // Shares the fixed default4.mp3 with cutAndPreview, so a save after a preview cut both
        // reads and rewrites this path.
        audioFile = new File(file, "default4" + ".mp3");
        final String path = audioFile.toString();
        System.out.println("ddd...........done" + audioFile.toString());
        if (path == null) {
            Toast
                    .makeText(getApplicationContext(),
                            R.string.no_unique_filename,
                            Toast.LENGTH_SHORT).show();
            return;
        }
        AudioTrimmer.ProgressListener listener = new AudioTrimmer.ProgressListener() {
            public boolean onProgress(double fractionComplete) {
                return true;
            }
        };
        try {
            audioTrimmer = AudioTrimmer.open(selectedAudio, listener);
        } catch (IOException e) {
            e.printStackTrace();
            cutFailed(getResources().getText(R.string.read_error));
            return;
        }
        // Deleted only now: when no loop was needed, selectedAudio is this same file, which the
        // trimmer has just read.
        if (audioFile.exists()) {
            boolean deleted = audioFile.delete();
            System.out.println(" " + deleted);
        }
        // The save cut always starts at sample 0 and covers lengthSeconds. With 882,000 samples
        // over 20.0, lengthSeconds 10 gives end sample 441,000.
        final int startSample = timeToSample(0);
        final int endSample = timeToSample(lengthSeconds);
        System.out.println("voice_duration.........000 " + startSample + " " + endSample + "  " + lengthSeconds);


        Thread cutSampleThread = new Thread() {
            public void run() {
                File outFile = new File(path);
                // Becomes true only after cut returns, which separates a failed write from a
                // failed re-read in the catch below.
                boolean cutWhole = false;
                try {
                    audioTrimmer.cut(
                            outFile, startSample, endSample - startSample);
                    cutWhole = true;
                    AudioTrimmer.ProgressListener listener = new AudioTrimmer.ProgressListener() {
                        public boolean onProgress(double fractionComplete) {
                            return true;
                        }
                    };
                    // Re-opens the output as a check, and a failure here reaches the catch with
                    // cutWhole already set.
                    AudioTrimmer.open(path, listener);
                } catch (Exception e) {
                    if ("No space left on device".equals(e.getMessage())) {
                        cutFailed(getResources().getText(
                                R.string.no_space_error));
                    } else {
                        System.out.println("mmmmmmmm " + e.getMessage());
                        cutFailed(getResources().getText(
                                R.string.write_error));
                        // A missing or partial cut stops here. Only when the cut was written whole
                        // and its re-read failed does this move on to SavingActivity, with
                        // selectedAudio set to the output path.
                        if (!cutWhole) {
                            return;
                        }
                        selectedAudio = audioFile.toString();
                        System.out.println("sdfvds.............." + selectedAudio);
                        progressDialog.dismiss();

                        Intent i = new Intent(MyeEditor.this, SavingActivity.class);
                        System.out.println("sdfvds............" + selectedAudio);
                        i.putExtra("float", playbackSpeed);
                        i.putExtra("videopath", inputPath);
                        i.putExtra("selectedAudio", selectedAudio);
                        i.putExtra("min", startSecond);
                        i.putExtra("max", endSecond);
                        i.putExtra("type", audioMode);
                        System.out.println("sdfvds............" + selectedAudio);
                        startActivity(i);
                        finish();
                    }

                    return;
                }
                // On success, SavingActivity gets the cut file as its audio together with the
                // speed, the video path, the range seconds and the mode. finish closes this
                // screen, so it is not returned to afterwards.
                selectedAudio = audioFile.toString();
                System.out.println("sdfvds.............." + selectedAudio);
                progressDialog.dismiss();
                Intent i = new Intent(MyeEditor.this, SavingActivity.class);
                System.out.println("sdfvds............" + selectedAudio);
                i.putExtra("float", playbackSpeed);
                i.putExtra("videopath", inputPath);
                i.putExtra("selectedAudio", selectedAudio);
                i.putExtra("min", startSecond);
                i.putExtra("max", endSecond);
                i.putExtra("type", audioMode);
                System.out.println("sdfvds............" + selectedAudio);
                startActivity(i);
                finish();

            }
        };
        cutSampleThread.start();
    }

    /**
     * Formats whole seconds as HH:MM:SS, or as MM:SS when there are no hours. For example, 3725
     * gives "01:02:05" and 125 gives "02:05".
     */
    private String formatTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;

        String timeString = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(secs);

// Leave out the hours when there are none
        if (padTwoDigits(hours).equals("00")) {
            timeString = padTwoDigits(minutes) + ":" + padTwoDigits(secs);
        }
        return timeString;
    }

    /**
     * Adds a leading zero to values from 1 to 9 and returns "00" for 0. Values of 10 or more are
     * printed as they are, so 100 hours shows three digits.
     */
    private String padTwoDigits(int number) {
        if (number == 0) {
            return "00";
        } else if ((number / 10) == 0) {
            return "0" + number;
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * Runs on PrepareAudioTask's background thread. It adds copies of selectedAudio to a concat
     * list until they cover the stretched range, joins them with ffmpeg into audio.mp3 and, when
     * ffmpeg exits with 0, makes that file the gallery track.
     */
    private void loopAudioToLength() {
        listFile = new File(MediaFolders.tempDir, "audio.txt");
        outputFile = new File(MediaFolders.audioDir, "audio.mp3");
        // Both fixed files are removed first, so the join writes a new output and the list holds
        // only this run's entries.
        outputFile.delete();
        listFile.delete();

        // The range is divided by the speed, because slower playback needs more audio. A 10 s
        // range at 0.5 needs 20 s, which is 20,000 ms, and at 4x it needs 2.5 s.
        concatDuration = ((endSecond - startSecond) / playbackSpeed) * 1000;
        System.out.println("eeeeeeeeeeeeeeeeee............" + concatDuration + " " + (long) audioDurationMillis * 0);
        // Keep adding the audio to the concat list until it covers the needed length, then join it with ffmpeg
        for (int i = 0; ; i++) {
            // One entry is added before each check, so the list holds i + 1 copies when the loop
            // stops. For 30,000 ms needed from 12,000 ms audio, the checks are 0, 12,000, 24,000
            // and 36,000, which stops at i = 3 with four copies (48 s).
            SavingActivity.appendAudioList(String.format("file '%s'", selectedAudio));
            if (concatDuration <= (long) audioDurationMillis * i) {
                try {
                    // The concat demuxer reads the list file, "-safe 0" lets it take absolute
                    // paths, and "-c copy" joins the copies without re-encoding.
                    Process process = Runtime.getRuntime().exec(new String[]{
                            MediaFolders.getFfmpegPath(this), "-f", "concat", "-safe", "0",
                            "-i", listFile.getAbsolutePath(), "-c", "copy",
                            "-preset", "ultrafast", "-ac", "2", outputFile.getAbsolutePath()});
                    // ffmpeg's stderr is read to its end before waitFor. Otherwise a full pipe
                    // could stall the process so it never exits.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    while (reader.readLine() != null) {
                    }
                    // From here on the gallery track is the joined file, so later duration checks
                    // and cuts read the looped audio. When ffmpeg fails, the track stays as it was.
                    if (process.waitFor() == 0) {
                        selectedAudio = outputFile.toString();
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    System.out.println("wwwwwwwwwww     exception     " + e);
                }
                // This return is the only exit from the endless for loop, taken whether or not the
                // join succeeded.
                return;
            }
        }

    }

    /**
     * Converts seconds to a sample index as sec × getSampleCount() / getTotalDuration(), rounded
     * half up by the added 0.5 and the int cast. With 441,000 samples over 10.0, second 3 gives
     * 132,300.5, which becomes 132,300.
     */
    public int timeToSample(double sec) {
        return (int) (1.0 * sec * audioTrimmer.getSampleCount()
                / audioTrimmer.getTotalDuration() + 0.5);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_cutter);

        // A null path means no gallery audio, which every audio call below checks before it
        // touches audioPlayer.
        selectedAudio = null;
        videoView = findViewById(R.id.vedioplay);
        videoParentLayout = findViewById(R.id.videoview_addaudio_parentLayout);
        playButton = findViewById(R.id.smallplay);
        durationText = findViewById(R.id.cuttime);
        saveButton = findViewById(R.id.btSave);
        slow1Layout = findViewById(R.id.slow1);
        slow2Layout = findViewById(R.id.slow2);
        normalLayout = findViewById(R.id.normal);
        fast1Layout = findViewById(R.id.fast1);
        fast2Layout = findViewById(R.id.fast2);
        silentLayout = findViewById(R.id.silent);
        originalLayout = findViewById(R.id.original);
        galleryLayout = findViewById(R.id.gallery);
        silentLabel = findViewById(R.id.silenttv);
        originalLabel = findViewById(R.id.originaltv);
        galleryLabel = findViewById(R.id.gallerytv);
        slow1Label = findViewById(R.id.slow1tv);
        slow2Label = findViewById(R.id.slow2tv);
        slow3Label = findViewById(R.id.slow3tv);
        fast1Label = findViewById(R.id.fast1tv);
        fast2Label = findViewById(R.id.fast2tv);
        normalLabel = findViewById(R.id.normaltv);

        slow1Icon = findViewById(R.id.slow1iv);
        slow2Icon = findViewById(R.id.slow2iv);
        fast1Icon = findViewById(R.id.fast1iv);
        fast2Icon = findViewById(R.id.fast2iv);
        normalIcon = findViewById(R.id.normaliv);

        // The slow1 row starts highlighted to match the initial 0.5 speed.
        slow1Label.setTextColor(getResources().getColor(R.color.black));
        slow1Icon.setVisibility(View.VISIBLE);

        // Toggles playback. A start always restarts from startSecond, applies the current speed,
        // posts the poll again and sets both players' volumes for the current sound mode.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {

                    videoView.pause();
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }

                    playButton.setImageResource(R.drawable.ic_pllay);
                } else {
                    // The video is paused before the speed change. The finally block seeks and
                    // starts it even when setting the speed fails.
                    videoView.pause();
                    try {
                        // PlaybackParams exists only from API 23 (M), so older devices keep the
                        // player's default speed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoView.seekTo(startSecond * 1000);
                        playButton.setImageResource(R.drawable.ic_pause);
                        videoView.postDelayed(videoProgressTask, 500);
                        // Silent mutes both tracks. Original plays only the video's sound. Gallery
                        // restarts the picked audio from 0 at full volume and mutes the video.
                        if (audioMode.equals("silent")) {
                            videoAudioPlayer.setVolume(0, 0);
                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }

                        } else if (audioMode.equals("original")) {
                            videoAudioPlayer.setVolume(1, 1);

                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }
                        } else if (audioMode.equals("gallery")) {
                            if (selectedAudio != null) {
                                audioPlayer.seekTo(0);
                                audioPlayer.start();
                                audioPlayer.setVolume(1, 1);
                            }
                            videoAudioPlayer.setVolume(0, 0);
                        }
                        videoView.start();
                    }

                }
            }
        });

        rangeSeekbar = findViewById(R.id.rangeSeekbar);
        minTimeText = findViewById(R.id.textMin1);
        maxTimeText = findViewById(R.id.textMax1);

        audioPlayer = new MediaPlayer();

        // The video to edit comes in as the "input_path" string extra. A failure to set the path
        // is only printed.
        inputPath = getIntent().getStringExtra("input_path");
        System.out.println("eeee............" + inputPath);

        try {
            videoView.setVideoPath(inputPath);
            videoView.setMediaController(null);
            videoView.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Runs once the video is ready. It adopts the video's player, sets 0.5 speed on API 23 and
        // above, starts playback, fits the view to the video's aspect ratio and resets the range
        // to the whole video.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                videoDurationMillis = mp.getDuration();
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // From here, speed and volume changes reach the video's own player.
                videoAudioPlayer = mp;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    playbackParams = new PlaybackParams();
                    videoAudioPlayer.setPlaybackParams(playbackParams);

                    PlaybackParams params = new PlaybackParams();
                    params.setSpeed(.5f);
                    mp.setPlaybackParams(params);
                } else {
                    Toast.makeText(MyeEditor.this, "Preview is not avialable for your device", Toast.LENGTH_SHORT).show();
                }
                videoView.start();
                // Fits the video inside its parent while keeping its ratio. A 1920×1080 video
                // (1.78) in a 1080×1920 parent (0.56) is the wider of the two, so it gets width
                // 1080 and height 607.
                float videoProportion = (float) videoWidth / (float) videoHeight;
                int screenWidth = videoParentLayout.getWidth();
                int screenHeight = videoParentLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                // The parent is resized to the fitted size as well, using FrameLayout params for
                // the view that holds it.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp.width, lp.height);
                videoParentLayout.setLayoutParams(params);
                // The range is reset to the full video in whole seconds, so 12,750 ms gives a
                // range of 0 to 12.
                startSecond = 0;
                endSecond = videoDurationMillis / 1000;
                durationSeconds = videoDurationMillis / 1000;
                rangeSeekbar.setMinValue(0f).setMaxValue(durationSeconds).setSelectedMin(0f).setSelectedMax(durationSeconds).apply();
                System.out.println("sdddddd......." + videoDurationMillis + " " + durationSeconds + " " + formatTime((int) durationSeconds));
                minTimeText.setText(formatTime(0));
                maxTimeText.setText(formatTime((int) durationSeconds));
                // Playback started above, so the poll begins and the button shows the pause icon.
                videoView.postDelayed(videoProgressTask, 500);
                playButton.setImageResource(R.drawable.ic_pause);
                durationText.setText(("Duration : " + formatTime(endSecond - startSecond)));
                System.out.println("Duration : " + formatTime(endSecond - startSecond));
            }
        });

        // Only the icon changes on completion. The poll handles pausing and rewinding the gallery
        // audio.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.ic_pllay);

            }
        });


        // Runs during the drag. The cast happens before the multiply, so 3.7 seeks to 3,000 ms,
        // which matches the truncated startSecond.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {

            @Override
            public void onRangeChanged(float minValue, float maxValue) {
                System.out.println("resdv......." + (minValue * 1000));
                System.out.println("edsfkjvc......." + formatTime((int) minValue) + " " + formatTime((int) maxValue));

                videoView.seekTo((int) minValue * 1000);
                startSecond = (int) minValue;
                endSecond = (int) maxValue;
                durationText.setText("Duration : " + formatTime(endSecond - startSecond));
                minTimeText.setText(formatTime((int) minValue));
                maxTimeText.setText(formatTime((int) maxValue));
                // In gallery mode every range change restarts the picked audio from 0, so audio
                // and video begin together from the new start.
                if (audioMode.equals("gallery")) {
                    if (selectedAudio != null) {
                        audioPlayer.seekTo(0);
                        audioPlayer.start();
                        audioPlayer.setVolume(1, 1);
                    }
                    videoAudioPlayer.setVolume(0, 0);
                }
            }
        });
        // Runs when the drag ends, and sets the same range state as the change listener except for
        // the min and max time labels.
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void onFinalRangeChanged(float minValue, float maxValue) {
                System.out.println("resdv......." + (minValue * 1000));

                videoView.seekTo((int) minValue * 1000);
                startSecond = (int) minValue;
                endSecond = (int) maxValue;
                durationText.setText("Duration : " + formatTime(endSecond - startSecond));
                if (audioMode.equals("gallery")) {
                    if (selectedAudio != null) {
                        audioPlayer.seekTo(0);
                        audioPlayer.start();
                        audioPlayer.setVolume(1, 1);
                    }
                    videoAudioPlayer.setVolume(0, 0);
                }
                Log.d("CRS=>", String.valueOf(minValue) + " : " + String.valueOf(maxValue));
            }
        });

        // Sets 0.5 speed and highlights this row. On API 23 and above it restarts from startSecond
        // at the new speed. The finally block posts the poll and applies the sound mode's volumes
        // even if the speed change failed.
        slow1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speed is stored before the version check, so older devices still save at
                // this speed even though their preview stays at normal speed.
                playbackSpeed = 0.5f;
                slow1Label.setTextColor(getResources().getColor(R.color.black));
                slow2Label.setTextColor(getResources().getColor(R.color.white));
                normalLabel.setTextColor(getResources().getColor(R.color.white));
                fast1Label.setTextColor(getResources().getColor(R.color.white));
                fast2Label.setTextColor(getResources().getColor(R.color.white));
                slow1Icon.setVisibility(View.VISIBLE);
                slow2Icon.setVisibility(View.GONE);
                fast1Icon.setVisibility(View.GONE);
                fast2Icon.setVisibility(View.GONE);
                normalIcon.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    try {
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                        videoView.start();
                        playButton.setImageResource(R.drawable.ic_pause);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoView.postDelayed(videoProgressTask, 500);
                        if (audioMode.equals("silent")) {
                            videoAudioPlayer.setVolume(0, 0);
                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }

                        } else if (audioMode.equals("original")) {
                            videoAudioPlayer.setVolume(1, 1);

                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }
                        } else if (audioMode.equals("gallery")) {
                            if (selectedAudio != null) {
                                audioPlayer.seekTo(0);
                                audioPlayer.start();
                                audioPlayer.setVolume(1, 1);
                            }
                            videoAudioPlayer.setVolume(0, 0);
                        }

                        videoView.start();
                    }
                } else {
                    // Below API 23 the video restarts from the range start with the mode volumes
                    // but without a speed change, and a toast says so.
                    videoView.seekTo(startSecond * 1000);
                    videoView.postDelayed(videoProgressTask, 500);
                    if (audioMode.equals("silent")) {
                        videoAudioPlayer.setVolume(0, 0);
                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }

                    } else if (audioMode.equals("original")) {
                        videoAudioPlayer.setVolume(1, 1);

                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }
                    } else if (audioMode.equals("gallery")) {
                        if (selectedAudio != null) {
                            audioPlayer.seekTo(0);
                            audioPlayer.start();
                            audioPlayer.setVolume(1, 1);
                        }
                        videoAudioPlayer.setVolume(0, 0);
                    }
                    videoView.start();
                    Toast.makeText(MyeEditor.this, "Preview is not avialable for your device", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same steps as the slow1 row, with a speed of 0.25, so one range second lasts four
        // seconds of preview.
        slow2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackSpeed = 0.25f;
                slow2Label.setTextColor(getResources().getColor(R.color.black));
                normalLabel.setTextColor(getResources().getColor(R.color.white));
                fast1Label.setTextColor(getResources().getColor(R.color.white));
                fast2Label.setTextColor(getResources().getColor(R.color.white));
                slow1Label.setTextColor(getResources().getColor(R.color.white));
                slow2Icon.setVisibility(View.VISIBLE);
                slow1Icon.setVisibility(View.GONE);
                fast1Icon.setVisibility(View.GONE);
                fast2Icon.setVisibility(View.GONE);
                normalIcon.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    try {
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                        videoView.start();
                        playButton.setImageResource(R.drawable.ic_pause);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoView.postDelayed(videoProgressTask, 500);

                        if (audioMode.equals("silent")) {
                            videoAudioPlayer.setVolume(0, 0);
                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }

                        } else if (audioMode.equals("original")) {
                            videoAudioPlayer.setVolume(1, 1);

                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }
                        } else if (audioMode.equals("gallery")) {
                            if (selectedAudio != null) {
                                audioPlayer.seekTo(0);
                                audioPlayer.start();
                                audioPlayer.setVolume(1, 1);
                            }
                            videoAudioPlayer.setVolume(0, 0);
                        }

                        videoView.start();
                    }
                } else {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    videoView.postDelayed(videoProgressTask, 500);
                    if (audioMode.equals("silent")) {
                        videoAudioPlayer.setVolume(0, 0);
                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }

                    } else if (audioMode.equals("original")) {
                        videoAudioPlayer.setVolume(1, 1);

                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }
                    } else if (audioMode.equals("gallery")) {
                        if (selectedAudio != null) {
                            audioPlayer.seekTo(0);
                            audioPlayer.start();
                            audioPlayer.setVolume(1, 1);
                        }
                        videoAudioPlayer.setVolume(0, 0);
                    }
                    videoView.start();
                    Toast.makeText(MyeEditor.this, "Preview is not avialable for your device", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same steps as the slow1 row, at normal speed 1.
        normalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackSpeed = 1f;
                normalLabel.setTextColor(getResources().getColor(R.color.black));
                fast1Label.setTextColor(getResources().getColor(R.color.white));
                fast2Label.setTextColor(getResources().getColor(R.color.white));
                slow2Label.setTextColor(getResources().getColor(R.color.white));
                slow1Label.setTextColor(getResources().getColor(R.color.white));
                normalIcon.setVisibility(View.VISIBLE);
                slow2Icon.setVisibility(View.GONE);
                fast1Icon.setVisibility(View.GONE);
                fast2Icon.setVisibility(View.GONE);
                slow1Icon.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    try {
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                        videoView.start();

                        playButton.setImageResource(R.drawable.ic_pause);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoView.postDelayed(videoProgressTask, 500);
                        if (audioMode.equals("silent")) {
                            videoAudioPlayer.setVolume(0, 0);
                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }

                        } else if (audioMode.equals("original")) {
                            videoAudioPlayer.setVolume(1, 1);

                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }
                        } else if (audioMode.equals("gallery")) {
                            if (selectedAudio != null) {
                                audioPlayer.seekTo(0);
                                audioPlayer.start();
                                audioPlayer.setVolume(1, 1);
                            }
                            videoAudioPlayer.setVolume(0, 0);
                        }
                        videoView.start();
                    }
                } else {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    videoView.postDelayed(videoProgressTask, 500);
                    if (audioMode.equals("silent")) {
                        videoAudioPlayer.setVolume(0, 0);
                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }

                    } else if (audioMode.equals("original")) {
                        videoAudioPlayer.setVolume(1, 1);

                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }
                    } else if (audioMode.equals("gallery")) {
                        if (selectedAudio != null) {
                            audioPlayer.seekTo(0);
                            audioPlayer.start();
                            audioPlayer.setVolume(1, 1);
                        }
                        videoAudioPlayer.setVolume(0, 0);
                    }
                    videoView.start();
                    Toast.makeText(MyeEditor.this, "Preview is not avialable for your device", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same steps as the slow1 row, at speed 2.
        fast1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackSpeed = 2f;
                fast1Label.setTextColor(getResources().getColor(R.color.black));
                normalLabel.setTextColor(getResources().getColor(R.color.white));
                fast2Label.setTextColor(getResources().getColor(R.color.white));
                slow2Label.setTextColor(getResources().getColor(R.color.white));
                slow1Label.setTextColor(getResources().getColor(R.color.white));
                fast1Icon.setVisibility(View.VISIBLE);
                slow2Icon.setVisibility(View.GONE);
                slow1Icon.setVisibility(View.GONE);
                fast2Icon.setVisibility(View.GONE);
                normalIcon.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    try {
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                        videoView.start();
                        playButton.setImageResource(R.drawable.ic_pause);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoView.postDelayed(videoProgressTask, 500);
                        if (audioMode.equals("silent")) {
                            videoAudioPlayer.setVolume(0, 0);
                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }

                        } else if (audioMode.equals("original")) {
                            videoAudioPlayer.setVolume(1, 1);

                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }
                        } else if (audioMode.equals("gallery")) {
                            if (selectedAudio != null) {
                                audioPlayer.seekTo(0);
                                audioPlayer.start();
                                audioPlayer.setVolume(1, 1);
                            }
                            videoAudioPlayer.setVolume(0, 0);
                        }
                        videoView.start();
                    }
                } else {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    videoView.postDelayed(videoProgressTask, 500);
                    if (audioMode.equals("silent")) {
                        videoAudioPlayer.setVolume(0, 0);
                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }

                    } else if (audioMode.equals("original")) {
                        videoAudioPlayer.setVolume(1, 1);

                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }
                    } else if (audioMode.equals("gallery")) {
                        if (selectedAudio != null) {
                            audioPlayer.seekTo(0);
                            audioPlayer.start();
                            audioPlayer.setVolume(1, 1);
                        }
                        videoAudioPlayer.setVolume(0, 0);
                    }
                    videoView.start();
                    Toast.makeText(MyeEditor.this, "Preview is not avialable for your device", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Same steps as the slow1 row, at speed 4. At this speed one 300 ms poll covers 1.2 s of
        // video.
        fast2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbackSpeed = 4f;
                fast2Label.setTextColor(getResources().getColor(R.color.black));
                fast1Label.setTextColor(getResources().getColor(R.color.white));
                normalLabel.setTextColor(getResources().getColor(R.color.white));
                slow2Label.setTextColor(getResources().getColor(R.color.white));
                slow1Label.setTextColor(getResources().getColor(R.color.white));
                fast2Icon.setVisibility(View.VISIBLE);
                slow2Icon.setVisibility(View.GONE);
                slow1Icon.setVisibility(View.GONE);
                fast1Icon.setVisibility(View.GONE);
                normalIcon.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    try {
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                        videoView.start();
                        playButton.setImageResource(R.drawable.ic_pause);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoView.postDelayed(videoProgressTask, 500);
                        if (audioMode.equals("silent")) {
                            videoAudioPlayer.setVolume(0, 0);
                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }

                        } else if (audioMode.equals("original")) {
                            videoAudioPlayer.setVolume(1, 1);

                            if (selectedAudio != null) {
                                audioPlayer.setVolume(0, 0);
                            }
                        } else if (audioMode.equals("gallery")) {
                            if (selectedAudio != null) {
                                audioPlayer.seekTo(0);
                                audioPlayer.start();
                                audioPlayer.setVolume(1, 1);
                            }
                            videoAudioPlayer.setVolume(0, 0);
                        }
                        videoView.start();
                    }
                } else {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    videoView.postDelayed(videoProgressTask, 500);
                    if (audioMode.equals("silent")) {
                        videoAudioPlayer.setVolume(0, 0);
                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }

                    } else if (audioMode.equals("original")) {
                        videoAudioPlayer.setVolume(1, 1);

                        if (selectedAudio != null) {
                            audioPlayer.setVolume(0, 0);
                        }
                    } else if (audioMode.equals("gallery")) {
                        if (selectedAudio != null) {
                            audioPlayer.seekTo(0);
                            audioPlayer.start();
                            audioPlayer.setVolume(1, 1);
                        }
                        videoAudioPlayer.setVolume(0, 0);
                    }
                    videoView.start();
                    Toast.makeText(MyeEditor.this, "Preview is not avialable for your device", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Mutes both the video and any picked audio, and restarts the video from startSecond at
        // the current speed.
        silentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMode = "silent";
                silentLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                originalLabel.setTextColor(getResources().getColor(R.color.white));
                galleryLabel.setTextColor(getResources().getColor(R.color.white));

                videoView.seekTo(startSecond * 1000);
                videoView.pause();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    videoView.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                    videoView.postDelayed(videoProgressTask, 500);
                    videoAudioPlayer.setVolume(0, 0);
                    if (selectedAudio != null) {
                        audioPlayer.setVolume(0, 0);
                    }
                    videoView.start();
                }

            }
        });

        // Restores the video's own sound and mutes any picked audio, restarting from startSecond.
        originalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMode = "original";
                originalLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                silentLabel.setTextColor(getResources().getColor(R.color.white));
                galleryLabel.setTextColor(getResources().getColor(R.color.white));

                videoView.seekTo(startSecond * 1000);
                videoView.pause();
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    videoView.start();
                    playButton.setImageResource(R.drawable.ic_pause);
                    videoView.postDelayed(videoProgressTask, 500);
                    videoAudioPlayer.setVolume(1, 1);
                    if (selectedAudio != null) {
                        audioPlayer.setVolume(0, 0);
                    }
                    videoView.start();
                }

            }
        });

        // With audio already picked, this switches the preview to it from 0 and mutes the video.
        // Without one, it opens the system picker instead.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMode = "gallery";
                galleryLabel.setTextColor(getResources().getColor(R.color.colorAccent));
                originalLabel.setTextColor(getResources().getColor(R.color.white));
                silentLabel.setTextColor(getResources().getColor(R.color.white));
                if (selectedAudio != null) {
                    videoView.seekTo(startSecond * 1000);
                    videoView.pause();
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            videoAudioPlayer.setPlaybackParams(videoAudioPlayer.getPlaybackParams().setSpeed(playbackSpeed));

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } finally {
                        videoView.start();
                        playButton.setImageResource(R.drawable.ic_pause);
                        videoView.postDelayed(videoProgressTask, 500);
                        videoAudioPlayer.setVolume(0, 0);
                        if (selectedAudio != null) {
                            audioPlayer.seekTo(0);
                            audioPlayer.start();
                            audioPlayer.setVolume(1, 1);
                        }
                        videoView.start();
                    }
                } else {
                    // The mode is already "gallery" at this point. If the pick is cancelled,
                    // selectedAudio stays null, so the save button takes its direct branch with
                    // type "gallery" and no audio.
                    videoView.pause();
                    playButton.setImageResource(R.drawable.ic_pllay);
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 115 is matched in onActivityResult.
                    startActivityForResult(intent, 115);
                }

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
                audioPlayer.pause();
                System.out.println("rrrrrrrrrrr........." + playbackSpeed + " " + inputPath + " " + selectedAudio + " " + startSecond + " " + endSecond + " " + durationSeconds+" "+audioMode);
                // Only picked gallery audio has to be fitted to the clip length first.
                // PrepareAudioTask then reaches SavingActivity through cutAndSave.
                if(audioMode.equals("gallery") && selectedAudio != null){
                    new PrepareAudioTask().execute();
                }else {
                    // Silent, original, and gallery with nothing picked all skip audio preparation
                    // and pass the current settings straight to SavingActivity.
                    Intent i = new Intent(MyeEditor.this, SavingActivity.class);
                    i.putExtra("float", playbackSpeed);
                    i.putExtra("videopath", inputPath);
                    i.putExtra("selectedAudio", selectedAudio);
                    i.putExtra("min", startSecond);
                    i.putExtra("max", endSecond);
                    i.putExtra("type", audioMode);
                    startActivity(i);
                    finish();
                }

            }
        });
    }

    /**
     * Handles the audio pick. It takes the file's path, plays it in a new player and opens a trim
     * dialog whose done view sends the chosen range to cutAndPreview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code with returned data continues. A cancel that returns no
        // data changes nothing.
        if (requestCode == 115 && data != null) {
            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);


            Uri uri = data.getData();
            try {
                // The returned Uri becomes the path string the players and the trimmer take. On
                // URISyntaxException, selectedAudio keeps its earlier value.
                selectedAudio = UriPathHelper.getPath(this, uri);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            try {
                // A new player replaces the old one, which is released, so a new pick always
                // starts from a fresh player.
                audioPlayer.release();
                audioPlayer = new MediaPlayer();
                audioPlayer.setDataSource(selectedAudio);
                audioPlayer.prepare();
                audioPlayer.start();


            } catch (IOException e) {
                e.printStackTrace();
            }
            final Dialog dialog = new Dialog(MyeEditor.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.audiocut);
            // Back cannot close the dialog, so it is left only through its done view.
            dialog.setCancelable(false);
            dialog.show();
            videoView.pause();
            LinearLayout save = dialog.findViewById(R.id.done);
            final TextView smin = dialog.findViewById(R.id.smin);
            final TextView smax = dialog.findViewById(R.id.smax);
            // Pausing stops where the audio is. Playing restarts from audioStartSecond and posts
            // the poll again so it stops at audioEndSecond.
            audioPlayButton = dialog.findViewById(R.id.smallplay2);
            audioPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioPlayer.isPlaying()) {

                        audioPlayer.pause();
                        audioPlayButton.setImageResource(R.drawable.ic_pllay);

                    } else {
                        audioPlayer.seekTo(audioStartSecond * 1000);
                        audioPlayer.start();
                        audioPlayButton.setImageResource(R.drawable.ic_pause);
                        audioSeekbar.postDelayed(audioProgressTask, 300);
                    }
                }
            });

            audioSeekbar = dialog.findViewById(R.id.audioSeekbar);
            // The bar spans the whole audio in whole seconds, truncated by integer division.
            audioSeekbar.setMinValue(0f).setMaxValue(audioPlayer.getDuration() / 1000).setSelectedMin(0f).setSelectedMax(audioPlayer.getDuration() / 1000).apply();

            smin.setText(formatTime(0));
            smax.setText(formatTime(audioPlayer.getDuration() / 1000));
            // The audio was started above, so the poll begins at once, and its first pass also
            // pauses the video.
            audioSeekbar.postDelayed(audioProgressTask, 300);
            audioSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {

                @Override
                public void onRangeChanged(float minValue, float maxValue) {
                    System.out.println("resdv......." + (minValue * 1000));
                    System.out.println("edsfkjvc......." + formatTime((int) minValue) + " " + formatTime((int) maxValue));

                    // Each move seeks the audio to the new start, with the same cast-then-multiply
                    // truncation as the video range bar.
                    audioPlayer.seekTo((int) minValue * 1000);
                    audioStartSecond = (int) minValue;
                    audioEndSecond = (int) maxValue;
                    smin.setText(formatTime((int) minValue));
                    smax.setText(formatTime((int) maxValue));

                }

            });
            // Stops the dialog preview and its pending check, which would otherwise pause the
            // new preview, and hands the chosen range to cutAndPreview, which dismisses the
            // progress dialog when it finishes.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    audioSeekbar.removeCallbacks(audioProgressTask);
                    audioPlayer.stop();
                    progressDialog = new ProgressDialog(MyeEditor.this);
                    progressDialog.setMessage("Please wait.......");
                    progressDialog.show();
                    cutAndPreview("");
                    dialog.dismiss();


                }
            });


        }
    }

    /**
     * The video is paused when the screen leaves. The audio player is paused only if something has
     * been picked.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        if (selectedAudio != null) {
            audioPlayer.pause();
        }

    }

    /**
     * Playback is not resumed on return. The video stays paused with the play icon until the user
     * starts it.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (videoView != null) {

            videoView.pause();
            playButton.setImageResource(R.drawable.ic_pllay);
        }


    }

    /**
     * The preview checks stop and the music player is released when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.removeCallbacks(videoProgressTask);
        if (audioSeekbar != null) {
            audioSeekbar.removeCallbacks(audioProgressTask);
        }
        audioPlayer.release();
    }

    /**
     * Fits the gallery audio to the saved clip length off the UI thread. The progress dialog shown
     * in onPreExecute is dismissed by cutAndSave's thread, or by cutFailed.
     */
    private class PrepareAudioTask extends AsyncTask<Void, Void, Void> {
        /**
         * Measures the picked audio, lengthens it with loopAudioToLength when it is shorter than
         * the stretched range, measures it again and then cuts it to that length. A 10–25 s range
         * at 0.5 needs 30 s, so 12 s audio is looped to 48 s and cut at 30.
         */
        protected Void prepareInBackground(Void... params) {
            try {
                tempPlayer = new MediaPlayer();
                tempPlayer.setDataSource(selectedAudio);
                tempPlayer.prepare();
                // Both values come from one prepared player, so they describe the same file.
                audioDurationSeconds = tempPlayer.getDuration() / 1000;
                audioDurationMillis=tempPlayer.getDuration();
                tempPlayer.release();
                // Stretched length in seconds as a float. At 4x a 10 s range needs 2.5, and the
                // int cast for cutAndSave later truncates that to 2.
                float requiredSeconds=(endSecond-startSecond)/playbackSpeed;
                System.out.println("ffffffffffff......................."+endSecond+" "+ startSecond+" "+playbackSpeed);
                System.out.println("ffffffffffff......................."+requiredSeconds+" "+ audioDurationSeconds+" "+audioDurationMillis);
                // Compares whole seconds with the float length, so 2 s of audio against 2.5 needed
                // still counts as short and is looped.
                if (audioDurationSeconds < requiredSeconds)
                    loopAudioToLength();
                // Re-measured because a successful join has replaced selectedAudio with the longer
                // file. After a failed join, the original file is measured again.
                try {
                    tempPlayer = new MediaPlayer();
                    tempPlayer.setDataSource(selectedAudio);
                    tempPlayer.prepare();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioDurationSeconds = tempPlayer.getDuration() / 1000;
                tempPlayer.release();
                System.out.println("tgtgtg..............."+requiredSeconds);
                System.out.println("ffffffffffff......................."+requiredSeconds+" "+ audioDurationSeconds+" "+audioDurationMillis);
                // Audio at least as long as needed is cut to that length. cutAndSave's own thread
                // then dismisses the dialog and opens SavingActivity. Audio still too short, because
                // the loop failed, ends the wait with an error.
                if (audioDurationSeconds >= requiredSeconds)
                    cutAndSave((int)requiredSeconds);
                else
                    cutFailed(getResources().getText(R.string.write_error));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Passes the result to the base onPostExecute. All visible work is finished earlier by
         * cutAndSave's thread or by cutFailed.
         */
        protected void finishPrepare(Void result) {
            super.onPostExecute(result);

        }

        /**
         * Runs on AsyncTask's background thread, so the duration reads, the ffmpeg join and the
         * trimmer opening in cutAndSave all stay off the UI thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return prepareInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishPrepare(result);
        }

        /**
         * Runs on the UI thread before the background work, so the wait dialog is already showing
         * when cutAndSave or cutFailed dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MyeEditor.this);
            progressDialog.setMessage("Please wait.......");
            progressDialog.show();

        }

    }
}
