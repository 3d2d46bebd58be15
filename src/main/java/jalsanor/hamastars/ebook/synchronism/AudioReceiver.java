/*
 * Plays raw audio from a remote peer as a stream of 16-bit mono PCM at 11025 Hz. startReceive
 * builds a fresh AudioTrack through init and starts playback. getByteFromRemote then writes each
 * received packet straight into that track. stopReceive stops and releases the track and clears
 * the reference. The track is the only shared state, so packets that arrive before startReceive or
 * after stopReceive find it null and are dropped.
 */
package jalsanor.hamastars.ebook.synchronism;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioReceiver {

    final String DEV = "AudioReceiver";
    /**
     * Sample rate in Hz, used both for the minimum buffer query and for the track itself, so the
     * sender's audio must use this same rate.
     */
    final int frequency = 11025;
    byte[] bytes_pkg = null;

    protected AudioTrack m_out_trk;
    protected byte[] m_out_bytes;
    protected int m_out_buf_size;

    Thread receiverThread;
    public String userID;
    public boolean isReceiving = false;

    byte[] bytesBuffer;

    public void getByteFromRemote(byte[] bytes_pkg) {
        if (bytes_pkg == null) {
            Log.d(DEV, "bytes_pkg=null");
            return;
        }
        if (m_out_trk == null) {
            Log.d(DEV, "m_out_trk is null");
            return;
        }
        // In streaming mode the track plays bytes as they are written. The return value is the
        // count accepted or a negative error code, and it is logged only on every 50th call to
        // keep the log quiet.
        int writeCount = m_out_trk.write(bytes_pkg, 0, bytes_pkg.length);
        writeCalls++;
        if (writeCalls % 50 == 0) {
            Log.d(DEV, " userID write " + bytes_pkg.length + "  writeCount= " + writeCount);
        }
    }

    int writeCalls = 0;

    public void startReceive() {
        isReceiving = true;
        init();
        writeCalls = 0;
        if (m_out_trk != null) {
            m_out_trk.play();
        }
    }

    public void stopReceive() {
        writeCalls = 0;
        isReceiving = false;
        if (m_out_trk != null) {
            m_out_trk.stop();
            m_out_trk.release();
        }
        m_out_trk = null;
    }

    public void init() {
        try {
            // The track buffer is the smallest size the platform reports for this rate and format.
            // Any exception here or in the constructor is only logged; the assignment to m_out_trk
            // does not happen, so it stays null after stopReceive and later writes are skipped.
            m_out_buf_size =
                    AudioTrack.getMinBufferSize(frequency,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
            m_out_trk = new AudioTrack(AudioManager.STREAM_MUSIC,
                    frequency,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    m_out_buf_size,
                    AudioTrack.MODE_STREAM);
            m_out_bytes = new byte[m_out_buf_size];
        } catch (Exception e) {
            Log.e(DEV, "e=" + e.toString());
        }
    }

    public void free() {
        try {
            // Blocks the calling thread for one second; an interruption is logged and ends the
            // wait early.
            Thread.sleep(1000);
        } catch (Exception e) {
            Log.d("sleep exceptions.../n", "");
        }
    }
}
