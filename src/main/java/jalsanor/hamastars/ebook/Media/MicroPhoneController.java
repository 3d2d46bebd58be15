/*
 * Detects blowing into the microphone by reading raw 16-bit mono PCM at 8000 Hz. It posts a
 * message to a Handler whenever one sample's magnitude passes a fixed level. start spawns a thread
 * that calls isBlowing in a loop while isRun is true, and each hit sends message 1. The handler
 * then calls the controller's playBlowAnimation on the looper of the thread that built this
 * object, so it must be constructed on a thread with a Looper, such as the main thread. stop
 * clears isRun, interrupts the thread, clears the controller's audioObject, and stops and releases
 * the AudioRecord.
 */
package jalsanor.hamastars.ebook.Media;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jalsanor.hamastars.ebook.Main;

public class MicroPhoneController {
	final String DEV="MicroPhone";
	public double dB;
	public Thread recordThread;
	private boolean isRun = false;
	private int bufferSize;
	private AudioRecord audioRecord;
	private static int SAMPLE_RATE_IN_HZ = 8000;
	final double dB_THRESHOLD=35;
	int minSize;
	public MicroPhoneController() {
		// minSize is the smallest buffer the device allows for this format; it sizes both the
		// AudioRecord buffer and the short array read in isBlowing.
		minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, minSize);

}

	public void stop() {
		Log.d(DEV, "stop");
		isRun = false;
		if (recordThread != null)
			recordThread.interrupt();
        Main.controller.audioObject=null;
		try {
			if (audioRecord != null) {
				audioRecord.stop();
			}
		} catch (Exception e) {
			Log.e(DEV, e.toString());
		}
		if (audioRecord != null) {
			audioRecord.release();
		}

	}

	public void start() {
		if (!isRun) {
			Log.d(DEV, "start");
			recordThread = new Thread(new Runnable() {
				@Override
				public void run() {
					isRun = true;
					
					while (isRun) {
						if(isBlowing()){
							handler.sendEmptyMessage(1);
						}
					}
				}

			});
			recordThread.start();
		}
	}

	// Reads microphone samples until one exceeds the blow amplitude threshold
	public boolean isBlowing() {
		Log.d(DEV, "go in isBlowing");
		boolean result = false;
		boolean keepReading = true;
		short[] buffer = new short[minSize];
			try {
				audioRecord.startRecording();
				// A sample above 27000 in absolute value stops recording and returns true;
				// otherwise reads repeat until isRun goes false, and the method returns false.
				while (keepReading && isRun) {
					audioRecord.read(buffer, 0, minSize);
					for (short l : buffer) {
						if (Math.abs(l) > 27000) {
							audioRecord.stop();
							keepReading = false;
							result = true;
							break;
						}
					}
				}
			} 
			catch (Exception e) {
				// Any failure clears isRun, which also ends the polling loop in start's thread.
				isRun=false;
			}
		
		return result;
	}

	/**
	 * Handles only code 1, which triggers the blow animation; any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Main.controller.playBlowAnimation();
				break;
			default:
				break;
			}
		}

	};

}
