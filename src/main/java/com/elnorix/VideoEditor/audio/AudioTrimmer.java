package com.elnorix.VideoEditor.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the MPEG audio frames of an MP3 file and copies a run of them into a new file. A
 * "sample" here is one frame, so cutting never re-encodes: the frames are copied byte for byte.
 * The file is held in memory once opened, so the cut may replace the file it was read from.
 */
public class AudioTrimmer {

    /**
     * Told how far the reading has come, from 0 to 1. Returning false stops the reading, and
     * the trimmer then holds only the frames read so far.
     */
    public interface ProgressListener {
        boolean onProgress(double fractionComplete);
    }

    /**
     * Bit rates in kbit/s by bit rate index, one row each for MPEG1 layers I, II and III and
     * MPEG2/2.5 layers I, II and III. Index 0 (free format) and 15 (bad) are not valid here.
     */
    private static final int[][] BITRATES = {
            {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * MPEG1 sample rates by sample rate index. MPEG2 halves them and MPEG2.5 quarters them.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    private byte[] data;
    private int[] frameOffsets = new int[256];
    private int[] frameSizes = new int[256];
    private int frameCount;
    private int sampleRate;
    private int samplesPerFrame;

    /**
     * Reads the whole file at path, skipping a leading ID3v2 tag and the Xing/Info frame that
     * encoders put first, and keeps the place and size of every audio frame. Example: an 8 s
     * 44.1 kHz MPEG1 file holds about 307 frames of 1152 samples each.
     */
    public static AudioTrimmer open(String path, ProgressListener listener) throws IOException {
        AudioTrimmer trimmer = new AudioTrimmer();
        byte[] data;
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            data = new byte[(int) in.length()];
            in.readFully(data);
        }
        trimmer.data = data;
        int pos = 0;
        // The ID3v2 size is a syncsafe integer: four bytes of seven bits each, not counting the
        // 10-byte header, or the 10-byte footer when flag 0x10 says there is one.
        if (data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14
                    | (data[8] & 0x7f) << 7 | (data[9] & 0x7f))
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        while (pos + 4 <= data.length) {
            int[] header = readHeader(data, pos);
            // Bytes that do not start a frame are passed over one at a time until the next
            // frame header.
            if (header == null || pos + header[0] > data.length) {
                pos++;
                continue;
            }
            // The first audio frame fixes the sample rate and the samples per frame.
            if (trimmer.frameCount == 0) {
                trimmer.sampleRate = header[1];
                trimmer.samplesPerFrame = header[2];
            }
            boolean audio = !(trimmer.frameCount == 0 && isInfoFrame(data, pos));
            if (audio) {
                trimmer.addFrame(pos, header[0]);
            }
            pos += header[0];
            // Progress is told after every 100th audio frame, as the share of the file read.
            if (audio && trimmer.frameCount % 100 == 0
                    && !listener.onProgress((double) pos / data.length)) {
                break;
            }
        }
        if (trimmer.frameCount == 0) {
            throw new IOException("No MPEG audio frames in " + path);
        }
        return trimmer;
    }

    /**
     * Reads the 4-byte frame header at pos and returns the frame's length in bytes, its sample
     * rate and its samples per frame, or null when the bytes are no valid header. Example:
     * FF FB 90 C0 is MPEG1 layer III at 128 kbit/s and 44100 Hz, 417 bytes long.
     */
    private static int[] readHeader(byte[] data, int pos) {
        int b1 = data[pos + 1] & 0xff;
        int b2 = data[pos + 2] & 0xff;
        // Version: 3 is MPEG1, 2 is MPEG2, 0 is MPEG2.5. Layer: 3 is layer I, 1 is layer III.
        int version = (b1 >> 3) & 3;
        int layer = 4 - ((b1 >> 1) & 3);
        int bitrateIndex = b2 >> 4;
        int rateIndex = (b2 >> 2) & 3;
        if ((data[pos] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layer == 4
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        boolean mpeg1 = version == 3;
        int bitrate = BITRATES[(mpeg1 ? 0 : 3) + layer - 1][bitrateIndex] * 1000;
        int rate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
        int padding = (b2 >> 1) & 1;
        int samples = layer == 1 ? 384 : layer == 3 && !mpeg1 ? 576 : 1152;
        int length = layer == 1 ? (12 * bitrate / rate + padding) * 4
                : samples / 8 * bitrate / rate + padding;
        return new int[]{length, rate, samples};
    }

    /**
     * Tells whether the frame at pos carries a Xing or Info header instead of audio. That tag
     * sits right after the side information, whose length depends on the version and on mono
     * or stereo.
     */
    private static boolean isInfoFrame(byte[] data, int pos) {
        boolean mpeg1 = ((data[pos + 1] >> 3) & 3) == 3;
        boolean mono = ((data[pos + 3] >> 6) & 3) == 3;
        int at = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
        if (at + 4 > data.length) {
            return false;
        }
        String tag = new String(data, at, 4, StandardCharsets.US_ASCII);
        return tag.equals("Xing") || tag.equals("Info");
    }

    /**
     * Keeps one frame's offset and size, growing the arrays when they are full.
     */
    private void addFrame(int offset, int size) {
        if (frameCount == frameOffsets.length) {
            frameOffsets = Arrays.copyOf(frameOffsets, frameCount * 2);
            frameSizes = Arrays.copyOf(frameSizes, frameCount * 2);
        }
        frameOffsets[frameCount] = offset;
        frameSizes[frameCount] = size;
        frameCount++;
    }

    /**
     * The number of audio frames in the file.
     */
    public int getSampleCount() {
        return frameCount;
    }

    /**
     * The length in seconds. Example: 308 frames of 1152 samples at 44100 Hz give 8.046 s.
     */
    public double getTotalDuration() {
        return (double) frameCount * samplesPerFrame / sampleRate;
    }

    /**
     * Writes sampleCount frames from frame startSample into outFile, byte for byte. Frames past
     * the end of the file are left out, so the output can be shorter than asked.
     */
    public void cut(File outFile, int startSample, int sampleCount) throws IOException {
        int end = Math.min(startSample + sampleCount, frameCount);
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            for (int i = startSample; i < end; i++) {
                out.write(data, frameOffsets[i], frameSizes[i]);
            }
        }
    }
}
