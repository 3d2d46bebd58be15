/*
 * Advances to the next procedure slice a set number of seconds after media playback completes,
 * through a Handler that keeps at most one pending advance; onDestroy cancels it.
 */
package jalsanor.hamastars.ebook.EventFunction;

import android.media.MediaPlayer;
import android.os.Handler;

import jalsanor.hamastars.ebook.Main;

public class MediaEventFunction {
	// Event Function
	public MediaPlayer.OnCompletionListener midiaComplete = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer sender) {

			starTimer(Main.controller.getIntervalSecond());
		}
	};

	/**
	 * Bound to the Looper of the thread that builds this object.
	 */
	private Handler handler = new Handler();

	private Runnable UpdateTimeTask = new Runnable() {
		public void run() {
			Main.controller.currentProcedureSlice().goNextProcdureslice();
		}
	};

	/**
	 * Drops any pending advance first, then schedules one; time is in seconds, so 3 posts after
	 * 3000 ms.
	 */
	public void starTimer(int time) {
		handler.removeCallbacks(UpdateTimeTask);
		handler.postDelayed(UpdateTimeTask, time * 1000);
	}

	public void removeCallbacks() {
		handler.removeCallbacks(UpdateTimeTask);
	}

	public void onDestroy() {
		removeCallbacks();
	}
}
