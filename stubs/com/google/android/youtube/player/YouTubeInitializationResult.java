// A plain stand-in for the YouTube player's com.google.android.youtube.player.YouTubeInitializationResult
// (the player is not rebuilt): initialisation always ends with SERVICE_MISSING.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SERVICE_MISSING
}
