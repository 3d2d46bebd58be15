/*
 * Serves as the single listener for YouTube player initialization, playback, state and fullscreen
 * events. On a fresh successful initialization, it stores the player in Main.youtubePlayer and
 * registers itself as that player's playback, state-change and fullscreen listener. Pause,
 * video-end and error events pause playback through Main.hyperLinkObjectWithYoutbePlayer.
 * Fullscreen changes are copied into Main.isVideoFullScreen. The remaining callbacks do nothing.
 */
package jalsanor.hamastars.ebook.Youtube;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import jalsanor.hamastars.ebook.Main;
import jalsanor.hamastars.ebook.utility.DebugMessage;

public class YoutubeEventFunction implements YouTubePlayer.OnFullscreenListener,
        YouTubePlayer.PlayerStateChangeListener,
        YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener{
    private static final String DEV = "YoutubeEventFunction";

    public YoutubeEventFunction() {
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // For a restored player, neither Main.youtubePlayer nor the three listeners are set by
        // this callback.
        if (!wasRestored) {
            Main.youtubePlayer = player;

            // 設置當播放器處於播放 / 暫停 / 停止狀態或發送 seekTo 事件時的回調函數
            Main.youtubePlayer.setPlaybackEventListener(this);

            // 設置當播放器的狀態發生變化（如：加載／看到影片結尾／錯誤）時的回調函數
            Main.youtubePlayer.setPlayerStateChangeListener(this);

            // 設置一個當全屏模式被觸發時進行回調的接口
            Main.youtubePlayer.setOnFullscreenListener(this);
        }
    }

    @Override
    public void onPaused() {
        // Only this callback checks for a missing hyperlink object. onVideoEnded and onError use
        // it directly.
        if (Main.hyperLinkObjectWithYoutbePlayer != null) {
            Main.hyperLinkObjectWithYoutbePlayer.pauseYoutubePlayer();
        }
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onPlaying() {
    }

    @Override
    public void onBuffering(boolean b) {
    }

    @Override
    public void onSeekTo(int position) {
    }

    @Override
    public void onVideoEnded() {
        // Clears the stored player time to 0 before pausing.
        Main.hyperLinkObjectWithYoutbePlayer.currentPlayerTime = 0;
        Main.hyperLinkObjectWithYoutbePlayer.pauseYoutubePlayer();
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // The reason is logged first, then playback is paused.
        DebugMessage.errorLog(DEV, "onError", "Youtube影片播放發生錯誤: " + errorReason.toString());
        Main.hyperLinkObjectWithYoutbePlayer.pauseYoutubePlayer();
    }

    @Override
    public void onLoaded(String s) {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onVideoStarted() {
    }

    /**
     * The flag follows each call, so it is true between entering and leaving fullscreen.
     */
    @Override
    public void onFullscreen(boolean b) {
        // onFullscreen(true) is called immediately before entering fullscreen mode, and onFullscreen(false) is called immediately before leaving fullscreen mode.
        Main.isVideoFullScreen = b;
    }
}
