package com.elnorix.VideoEditor.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elnorix.VideoEditor.TestMedia;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioTrimmerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The ID3v2.3 tag holds the title "été" in UTF-16, whose bytes FF FE E9 00 look like a layer I
     * frame header, so only a reader that skips the tag finds ffprobe's frames and duration. A
     * false progress answer stops the reading; a text file is refused.
     */
    @Test
    public void readsFramesPastTheTagAndRefusesOtherFiles() throws Exception {
        File meta = tmp.newFile("meta.txt");
        Files.write(meta.toPath(), ";FFMETADATA1\ntitle=été\n".getBytes(StandardCharsets.UTF_8));
        File mp3 = new File(tmp.getRoot(), "tagged.mp3");
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=8", "-i", meta.getPath(),
                "-map_metadata", "1", "-id3v2_version", "3", mp3.getPath());
        assertEquals("ID3", new String(Files.readAllBytes(mp3.toPath()), 0, 3, StandardCharsets.US_ASCII));

        AudioTrimmer trimmer = AudioTrimmer.open(mp3.getPath(), fraction -> true);
        assertEquals(TestMedia.run("ffprobe", "-v", "error", "-count_packets", "-show_entries",
                "stream=nb_read_packets", "-of", "csv=p=0", mp3.getPath()), "" + trimmer.getSampleCount());
        assertEquals(TestMedia.duration(mp3), trimmer.getTotalDuration(), 0.001);
        assertTrue(AudioTrimmer.open(mp3.getPath(), fraction -> false).getSampleCount() < trimmer.getSampleCount());

        File text = tmp.newFile("notes.mp3");
        Files.write(text.toPath(), "not audio at all".getBytes(StandardCharsets.UTF_8));
        try {
            AudioTrimmer.open(text.getPath(), fraction -> true);
            fail();
        } catch (IOException expected) {
        }
    }
}
