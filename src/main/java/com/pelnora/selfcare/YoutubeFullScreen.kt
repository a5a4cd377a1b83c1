/*
 * Shows a YouTube video in a landscape WebView, starting from the position and play state passed
 * in the launching intent, and reports the position and play state back when the user leaves.
 * onCreate reads the "url", "offset" and "isVideoPlaying" extras and loads generated HTML that
 * embeds the IFrame player. Leaving by the exit icon or back runs two JavaScript queries in turn,
 * time and then playing state, and the second callback sends a local broadcast with both. The
 * WebView is paused, resumed and destroyed along with the activity.
 */
package com.pelnora.selfcare

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnora.selfcare.utils.AppLogger

class YoutubeFullScreen : AppCompatActivity() {



    private lateinit var webView: WebView
    private lateinit var exitFullScreenIcon: ImageView
    /**
     * Seconds into the video, passed to the player's seekTo; the default 0 means no seek happens.
     */
    private var videoOffset: Long = 0
    private var isVideoPlaying: Boolean = true

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.youtube_fullscreen_webview)
        // The "url" extra is used as the bare video id; if it is absent, toString below turns null
        // into the text "null".
        val videoId = intent.getStringExtra("url")
        videoOffset = intent.getLongExtra("offset", 0) // Retrieve offset
        isVideoPlaying = intent.getBooleanExtra("isVideoPlaying", true) // Retrieve isVideoPlaying
        AppLogger.logInfo("Dynamic type","init Dynamic  111 player: videoId ${videoId} offset ${videoOffset} isVideoPlaying ${isVideoPlaying}")

        // Initialize WebView and ImageView
        webView = findViewById(R.id.webview)
        exitFullScreenIcon = findViewById(R.id.exit_fullscreen_icon)

        // The page's script needs JavaScript both to create the player and to answer the
        // evaluateJavascript queries on exit.
        webView.settings.javaScriptEnabled = true
        // Load YouTube video using an iframe
        val htmlContent = buildPlayerHtml(videoId.toString(), videoOffset, isVideoPlaying)
        webView.loadData(htmlContent, "text/html", "utf-8")

        // Set listener for exit button
        exitFullScreenIcon.setOnClickListener {
            onExitClicked(it)
        }
    }
    /**
     * The id goes into both the embed path and playlist, because with loop=1 the player repeats
     * only when a playlist is given. The offset and flag are inlined as JavaScript literals:
     * offset 90 and false give "if (90 > 0)", then seekTo(90) and pauseVideo. With offset 0 the
     * ready handler does nothing, so neither the seek nor the passed play state is applied.
     */
    private fun buildPlayerHtml(videoId: String, offset: Long, isVideoPlaying: Boolean): String {
        // Percent-encodes the id so characters such as & or ? stay part of the id instead of
        // adding query parameters.
        val encodedVideoId = Uri.encode(videoId)
        return """
        <html>
        <body style="margin:0;padding:0;">
            <iframe id="ytplayer" width="100%" height="100%"
                    src="https://www.youtube.com/embed/${encodedVideoId}?enablejsapi=1&rel=0&loop=1&playlist=${encodedVideoId}&modestbranding=1&showinfo=0&fs=0&cc_load_policy=0&iv_load_policy=3&disablekb=1&controls=1"
                    frameborder="0">
            </iframe>
            <script>
                var player;
                function onYouTubeIframeAPIReady() {
                    player = new YT.Player('ytplayer', {
                        events: {
                            'onReady': onPlayerReady,
                            'onStateChange': onPlayerStateChange
                        }
                    });
                }
                function onPlayerReady(event) {
                    // Resume playback from last saved offset
                    if (${offset} > 0) {
                        player.seekTo(${offset}, true);
                        if (${isVideoPlaying}) {
                            player.playVideo();
                        } else {
                            player.pauseVideo();
                        }
                    }
                }
                function onPlayerStateChange(event) {
                    if (event.data == YT.PlayerState.PLAYING) {
                        isVideoPlaying = true;
                    } else if (event.data == YT.PlayerState.PAUSED) {
                        isVideoPlaying = false;
                    }
                }
                function getCurrentVideoTime() {
                    return player ? player.getCurrentTime() : 0;
                }
                function isPlaying() {
                    return player ? (player.getPlayerState() === YT.PlayerState.PLAYING) : false;
                }
            </script>
            <script src="https://www.youtube.com/iframe_api"></script>
        </body>
        </html>
        """.trimIndent()
    }


    /**
     * finish is called right after the query is started; the time and state arrive later through
     * callbacks.
     */
    private fun onExitClicked(view: View) {
        requestVideoTime()
        finish()
    }

    /**
     * Exceptions raised while issuing the call are logged rather than thrown, and in that case
     * nothing is broadcast.
     */
    private fun requestVideoTime() {
        try {
            webView.evaluateJavascript("getCurrentVideoTime();") { result ->
                onVideoTimeReceived(result)
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun onVideoTimeReceived(result: String) {
        // The callback gets the JSON text of the value, so "42.7" becomes 42; anything
        // non-numeric, such as "null", gives 0.
        val videoTime = result.toDoubleOrNull()?.toLong() ?: 0L
        // The second query runs inside the first callback, so one broadcast carries both values.
        webView.evaluateJavascript("isPlaying();") { playingStatus ->
            broadcastPlaybackState(videoTime, playingStatus)
        }
    }
    private fun broadcastPlaybackState(videoTime: Long, isPlaying: String) {
        // Only the text "true", in any case, maps to true; "false" or "null" give false.
        val playing = isPlaying.toBoolean()
        AppLogger.logInfo("Dynamic type","send Dynamic  111 player: offset ${videoTime} isPlaying ${playing}")
        // Receivers for this action get the offset in seconds and the playing flag under the same
        // extra names that onCreate reads.
        val intent = Intent("com.pelnora.selfcare.playback_youtube_video")
        intent.putExtra("offset", videoTime)
        intent.putExtra("isVideoPlaying", playing)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
    override fun onBackPressed() {
        requestVideoTime()
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the WebView; it must not be used after this call.
        webView.destroy()
        super.onDestroy()
    }



}
