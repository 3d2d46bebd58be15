package jalsanor.hamastars.ebook.synchronism;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;

import jalsanor.hamastars.ebook.Loader.Config;

/**
 * Records the microphone as raw PCM (11025 Hz, mono, 16-bit, the format AudioReceiver plays) and
 * hands each buffer to the sync service as "AudioStream" together with the port to send it to.
 * Without a usable microphone nothing is recorded.
 */
public class AudioSender {

	final String DEV = "AudioSender";
	final int frequency = 11025;

	public int port = Config.screenSyncHostPort;
	public boolean isRecording = false;

	private Context context;
	private AudioRecord audioRecord;
	private Thread recordThread;

	public AudioSender(Context context) {
		this.context = context;
	}

	public void startRecord() {
		int bufferSize = AudioRecord.getMinBufferSize(frequency, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (RuntimeException e) {
			Log.e(DEV, "AudioRecord failed: " + e);
			audioRecord = null;
		}
		if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(DEV, "no microphone available");
			audioRecord = null;
			return;
		}
		final AudioRecord record = audioRecord;
		final byte[] buffer = new byte[bufferSize];
		isRecording = true;
		record.startRecording();
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRecording) {
					int read = record.read(buffer, 0, buffer.length);
					// Nothing read means the recorder failed (error codes are negative); recording ends.
					if (read <= 0)
						break;
					byte[] pcm = new byte[read];
					System.arraycopy(buffer, 0, pcm, 0, read);

					Intent intent = new Intent(Config.PackageName + "SERVICE_RECEIVER");
					Bundle bundle = new Bundle();
					bundle.putByteArray("AudioStream", pcm);
					bundle.putInt("port", port);
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
				}
				isRecording = false;
				record.stop();
				record.release();
			}
		});
		recordThread.start();
	}

	/**
	 * Ends the recording loop; the thread stops and releases the microphone after its current read.
	 */
	public void stopRecord() {
		isRecording = false;
		audioRecord = null;
		recordThread = null;
	}
}
