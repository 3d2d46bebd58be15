/*
 * Plays a raw audio resource as looping background music through one MediaPlayer, reached through
 * the static bgm instance. context must be set before play, because MediaPlayer.create uses it. On
 * completion the listener calls play again with the same id, so the track repeats by rebuilding
 * the player. pause, resume and stop ignore player state errors.
 */
package jalsanor.hamastars.ebook.utility;

import android.content.Context;
import android.media.MediaPlayer;

public class BGM
{

	public static BGM bgm = null;
	public Context context = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * -1 until play is first called.
	 */
	private int bgmId = -1;

	public BGM()
	{
		// Each construction replaces the shared instance, so getSelf returns the most recently
		// built BGM.
		bgm = this;
	}

	public static BGM getSelf()
	{
		if (bgm == null)
			bgm = new BGM();

		return bgm;
	}

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayer mp)
		{
			play(bgmId);
		}
	};

	public void play(int bgmId)
	{
		// Releases the previous player first so only one track plays and its resources are freed.
		if (mediaPlayer != null)
			mediaPlayer.release();

		this.bgmId = bgmId;
		mediaPlayer = MediaPlayer.create(context, bgmId);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.start();
	}

	public void resume()
	{
		// With a live player this restarts it where it paused; after stop has nulled it, the last
		// bgmId is rebuilt from the start.
		if (mediaPlayer != null)
			try
		{
			mediaPlayer.start();
		}
		catch (java.lang.IllegalStateException illegalStateException)
		{
		}
		catch (Exception exception)
		{
		}
		else
			play(bgmId);
	}

	public void pause()
	{
		if (mediaPlayer != null)
			try
		{
			mediaPlayer.pause();
		}
		catch (java.lang.IllegalStateException illegalStateException)
		{
		}
		catch (Exception exception)
		{
		}
	}

	public void stop()
	{
		if (mediaPlayer != null)
			try
		{
			mediaPlayer.release();
			// Clearing the field makes a later resume go through play rather than touch a released
			// player.
			mediaPlayer = null;
		}
		catch (java.lang.IllegalStateException illegalStateException)
		{
		}
		catch (Exception exception)
		{
		}
	}
}
