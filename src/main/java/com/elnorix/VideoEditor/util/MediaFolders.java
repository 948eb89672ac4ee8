package com.elnorix.VideoEditor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's working folders under the external storage root that MyeEditor also uses. tempDir
 * sits inside audioDir, so creating it creates both.
 */
public class MediaFolders {
    public static final File rootDir = new File(Environment.getExternalStorageDirectory(), "MyEditorAudio");
    public static final File audioDir = new File(rootDir, ".Audio_Video");
    public static final File tempDir = new File(audioDir, ".temp");
    public static final File videoDir = new File(rootDir, "SlowMotionVideos");

    static {
        tempDir.mkdirs();
        videoDir.mkdirs();
    }

    /**
     * The ffmpeg executable kept in the app's own files folder.
     */
    public static String getFfmpegPath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }
}
