/*
 * Recording runs one thread that reads the microphone until closeRecord clears isRecording,
 * writing either A-law bytes or little-endian 16-bit PCM to the file. getFilebyte reads a file
 * back whole, and getFileShort decodes it through G711Code for playAudioG, while playAudio takes
 * raw PCM bytes. Each playback gets its track from newTrack, which first stops the track held in
 * audioTrack, so the field holds one track at a time. UploadFile slices a byte array into frames
 * for JniClient.pPPPSendFileData and reports each step to the handler.
 */
package shix.camerap2p.client.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.zaltatec.ipc.JniClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records, plays and uploads a short alarm sound (8 kHz mono, 16-bit PCM or G.711 A-law) kept as
 * Constant.FACE_SAMPLE_PATH + file name. Work runs on threads; results go to the caller's Handler:
 * 5445 playback finished, 3344 upload progress (obj: Long bytes sent), 5210 a chunk failed,
 * 1010 upload complete.
 */
public class AudioUtils {

    private static final int RATE = 8000;
    /**
     * Upload frame size: 5120 bytes.
     */
    private static final int CHUNK = 5 * 1024;

    private AudioRecord audioRecord;
    private AudioTrack audioTrack;
    /**
     * Set on the caller's thread and polled by the recording thread, so it is volatile; clearing
     * it ends that thread's loop.
     */
    private volatile boolean isRecording;

    public void createAudioRecordG711A(String fileName) {
        startRecord(fileName, true);
    }

    public void createAudioRecordPcm(String fileName) {
        startRecord(fileName, false);
    }

    private void startRecord(String fileName, final boolean alaw) {
        final int minBufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // Stops the earlier loop and releases any earlier recorder before a new one is built.
        closeRecord();
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        final File file = new File(Constant.FACE_SAMPLE_PATH + fileName);
        // Creates the folder on first use; the delete leaves no earlier recording under this name.
        file.getParentFile().mkdirs();
        file.delete();
        audioRecord = record;
        record.startRecording();
        isRecording = true;
        new Thread() {
            public void run() {
                // Two bytes per sample: minBufferSize/2 shorts fill at most minBufferSize bytes of
                // out.
                short[] pcm = new short[minBufferSize / 2];
                byte[] out = new byte[minBufferSize];
                try {
                    FileOutputStream os = new FileOutputStream(file);
                    while (isRecording) {
                        int n = record.read(pcm, 0, pcm.length);
                        // A read that returns nothing or an error code is skipped and retried
                        // while recording lasts.
                        if (n <= 0) {
                            continue;
                        }
                        if (alaw) {
                            // One A-law byte per sample, so n bytes are written.
                            G711Code.G711aEncoder(pcm, out, n);
                            os.write(out, 0, n);
                        } else {
                            // Little-endian: the sample 0x1234 becomes the bytes 0x34, 0x12.
                            for (int i = 0; i < n; i++) {
                                out[2 * i] = (byte) pcm[i];
                                out[2 * i + 1] = (byte) (pcm[i] >> 8);
                            }
                            os.write(out, 0, 2 * n);
                        }
                    }
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Clearing the flag first lets the recording thread leave its loop and close the file.
     */
    public void closeRecord() {
        isRecording = false;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    // The whole file, or null when it is missing or unreadable.
    public byte[] getFilebyte(String fileName) {
        File file = new File(Constant.FACE_SAMPLE_PATH + fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // An A-law file decoded to 16-bit samples, or null.
    public short[] getFileShort(String fileName) {
        byte[] alaw = getFilebyte(fileName);
        if (alaw == null) {
            return null;
        }
        // One sample per A-law byte.
        short[] pcm = new short[alaw.length];
        G711Code.G711aDecoder(pcm, alaw, alaw.length);
        return pcm;
    }

    /**
     * Plays 16-bit little-endian PCM bytes, as written by createAudioRecordPcm and read back by
     * getFilebyte.
     */
    public void playAudio(final byte[] pcm, final Handler handler) {
        final AudioTrack track = newTrack();
        new Thread() {
            public void run() {
                track.play();
                // A streaming write blocks until all the data is queued; the track is then stopped
                // and released, and 5445 is sent.
                track.write(pcm, 0, pcm.length);
                stopAudio();
                handler.sendEmptyMessage(5445);
            }
        }.start();
    }

    /**
     * Plays samples as returned by getFileShort.
     */
    public void playAudioG(final short[] samples, final Handler handler) {
        final AudioTrack track = newTrack();
        new Thread() {
            public void run() {
                track.play();
                track.write(samples, 0, samples.length);
                stopAudio();
                handler.sendEmptyMessage(5445);
            }
        }.start();
    }

    /**
     * Shares a lock with stopAudio, so the field is swapped under one lock; the track held before
     * is stopped and released first.
     */
    private synchronized AudioTrack newTrack() {
        stopAudio();
        int bufferSize = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        return audioTrack;
    }

    /**
     * Only a playing track is stopped, but any held track is released and the field cleared, so a
     * second call does nothing.
     */
    public synchronized void stopAudio() {
        if (audioTrack != null) {
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
            audioTrack = null;
        }
    }

    // Sends data to the camera in 5 KB frames (numbered from 1), at most maxSize bytes unless it is -1.
    public void UploadFile(final byte[] data, final int maxSize, final String did, final Handler handler) {
        new Thread() {
            public void run() {
                // For 12000 bytes and maxSize -1: frames of 5120, 5120 and 1760 bytes, with
                // progress 5120, 10240 and 12000. A total of zero sends no frame and goes straight
                // to 1010.
                int total = maxSize == -1 ? data.length : Math.min(maxSize, data.length);
                long sent = 0;
                int frameNo = 0;
                byte[] buf = new byte[CHUNK];
                while (sent < total) {
                    // The last frame is shorter; only len bytes are copied into buf, and len is
                    // passed along with it.
                    int len = (int) Math.min(CHUNK, total - sent);
                    System.arraycopy(data, (int) sent, buf, 0, len);
                    frameNo++;
                    // A negative result ends the upload at this frame with 5210, and no 1010
                    // follows.
                    if (JniClient.pPPPSendFileData(did, buf, len, frameNo, 0) < 0) {
                        handler.sendEmptyMessage(5210);
                        return;
                    }
                    sent += len;
                    // The progress value is cumulative, not the size of this frame.
                    handler.sendMessage(Message.obtain(handler, 3344, Long.valueOf(sent)));
                }
                handler.sendEmptyMessage(1010);
            }
        }.start();
    }
}
