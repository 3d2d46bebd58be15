// A plain stand-in for the YouTube player's com.google.android.youtube.player.YouTubePlayer (the player
// is not rebuilt): the player interface and its listeners; no player is ever handed out.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	enum ErrorReason {
		UNKNOWN
	}

	void loadVideo(String videoId, int timeMillis);

	void play();

	void pause();

	int getCurrentTimeMillis();

	void setFullscreen(boolean fullscreen);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setOnFullscreenListener(OnFullscreenListener listener);
}
