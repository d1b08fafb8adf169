/*
 * Pulls chunks from the shared queue in order and writes them to an AudioTrack on a worker thread,
 * sleeping 10 ms whenever the queue is empty. The volatile playing flag starts and ends that loop.
 * The track is created, played, stopped and released inside the one thread.
 */
package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the camera's PCM (8 kHz, mono, 16 bit) taken from a CustomBuffer, on a thread of its own,
 * between AudioPlayStart and AudioPlayStop.
 */
public class AudioPlayer {

    private static final int SAMPLE_RATE = 8000;

    private final CustomBuffer audioBuffer;
    private volatile boolean playing = false;
    private Thread thread;

    public AudioPlayer(CustomBuffer buffer) {
        this.audioBuffer = buffer;
    }

    public boolean isAudioPlaying() {
        return playing;
    }

    public synchronized void AudioPlayStart() {
        // A second start while playing returns at once, so two starts never make two threads drain
        // the same buffer.
        if (playing) {
            return;
        }
        playing = true;
        thread = new Thread() {
            @Override
            public void run() {
                play();
            }
        };
        thread.start();
    }

    public synchronized void AudioPlayStop() {
        playing = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void play() {
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // The track buffer is twice the platform minimum. For example, a 1,024-byte minimum gives
        // 2,048 bytes, which leaves slack when chunks arrive unevenly.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2,
                AudioTrack.MODE_STREAM);
        track.play();
        while (playing) {
            CustomBufferData chunk = audioBuffer.RemoveData();
            if (chunk == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // Only head.length bytes are written, so data may be longer than the valid audio it
            // carries.
            track.write(chunk.data, 0, chunk.head.length);
        }
        track.stop();
        track.release();
    }
}
