// A plain stand-in for the YouTube player's com.google.android.youtube.player.YouTubePlayerFragment
// (the player is not rebuilt): an empty fragment whose initialisation always fails with SERVICE_MISSING.
package com.google.android.youtube.player;

import android.app.Fragment;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

	public static YouTubePlayerFragment newInstance() {
		return new YouTubePlayerFragment();
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
	}
}
