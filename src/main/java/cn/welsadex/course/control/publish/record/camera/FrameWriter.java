package cn.welsadex.course.control.publish.record.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Captures microphone audio (44.1 kHz, mono, 16 bit: 88200 bytes a second, which calcFramesDue
 * paces the video to) and hands each chunk to the recorder until interrupted.
 */
public class FrameWriter extends Thread {

    private static final int SAMPLE_RATE = 44100;

    private final RecordSink sink;

    public FrameWriter(RecordSink sink) {
        super("FrameWriter");
        this.sink = sink;
    }

    @Override
    public void run() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            size = 4096;
        }
        AudioRecord audio = null;
        try {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            audio.startRecording();
        } catch (RuntimeException e) {
            if (audio != null) {
                audio.release();
            }
            sink.onError(1, "audio: " + e.getMessage());
            return;
        }
        byte[] buffer = new byte[size];
        try {
            while (!isInterrupted()) {
                int read = audio.read(buffer, 0, buffer.length);
                if (read > 0) {
                    sink.onAudioData(buffer, read);
                } else if (read < 0) {
                    sink.onError(2, "audio read " + read);
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        } finally {
            try {
                audio.stop();
            } catch (IllegalStateException e) {
                // not started
            }
            audio.release();
        }
    }
}
