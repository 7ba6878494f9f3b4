/*
 * Records a tone through Recorder into a voice file, then plays that file through PlayerWrapper
 * under Robolectric and checks the state the bound views are left in once playback ends. The
 * recording half replaces the microphone with a ShadowAudioRecord source and waits on a read
 * counter. The playback half pumps the main looper until the wrapper reports it has stopped. Both
 * halves share one ten-second deadline, so a hang ends in a failed assertion rather than a stuck
 * run.
 */
package com.dravivan.basePro.module.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.baseui.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Number of reads that return tone samples before the fake microphone reports nothing; the
     * recording wait below lasts until this count is passed.
     */
    private static final int TONE_READS = 40;

    /**
     * A voice clip recorded through Recorder plays through PlayerWrapper and Player to its last
     * frame: the wrapper then stops, resets the bar and shows the clip's length.
     */
    @Test
    public void recordedVoicePlaysToTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProductConfig.init(app);
        // Incremented on the recorder's reading thread and polled by the test thread, hence an
        // AtomicInteger.
        final AtomicInteger reads = new AtomicInteger();
        // The microphone hears a 440 Hz tone for TONE_READS reads, then nothing.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read after the TONE_READS-th reports 0 samples.
                if (reads.incrementAndGet() > TONE_READS) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // Sine of amplitude 8000 at 440 cycles per 8000 samples; i restarts at 0 in
                    // each buffer, so every buffer begins at phase zero, e.g. i = 0 gives sample
                    // 0.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
                }
                return size;
            }
        });
        String name = FileUtil.getAudioName("voice");
        File file = FileUtil.newFileByName(name);
        Recorder recorder = new Recorder();
        assertTrue(recorder.startRecord(file));
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 5 ms until all tone reads have been taken, so the file holds the whole tone
        // before recording stops.
        while (reads.get() <= TONE_READS && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        recorder.stopRecord();
        // one length byte and a 38-byte Speex frame for every 20 ms
        assertTrue(file.length() > 0);
        assertEquals(0, file.length() % 39);
        // Frame count gives the clip length at 20 ms per frame; for example, 1950 bytes is 50
        // frames.
        int frames = (int) (file.length() / 39);

        ProgressBar seek = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
        ImageButton button = new ImageButton(app);
        TextView time = new TextView(app);
        PlayerWrapper wrapper = new PlayerWrapper();
        wrapper.updateContent(name, 0, 0L);
        wrapper.updateContentView(seek, button, false, R.drawable.audio_play, R.drawable.audio_pause, time);
        wrapper.startPlay();
        // Idling the paused Robolectric main looper runs whatever the player has posted to the
        // main thread, so the views update while the test waits for playback to end.
        while (wrapper.isPlaying(name) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        assertFalse(wrapper.isPlaying(name));
        assertEquals(0, seek.getProgress());
        // Both sides of the time text equal the clip length: 50 frames × 20 ms = 1000 ms formats
        // as "00:01", giving "00:01-00:01".
        String length = DateUtil.format(frames * 20, "mm:ss");
        assertEquals(length + "-" + length, time.getText().toString());
    }
}
