/*
 * Plays an embedded YouTube video in a WebView and pauses it once the player has scrolled off
 * screen. onViewCreated passes the inflated layout to setupVideoPlayer, which configures the
 * WebView, loads an inline HTML page built on the IFrame Player API, and registers a scroll
 * listener. The listener is kept in scrollListener so that onDestroyView can unregister it and
 * drop the reference. pauseVideoIfHidden reaches the page's global player variable through
 * evaluateJavascript, so it relies on the page script having created that variable.
 */
package com.pelnora.selfcare.rfgaemtns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelnora.selfcare.R
import com.pelnora.selfcare.utils.AppLogger

class TestFragment : Parent() {

	/**
	 * Holds the registered listener only so that onDestroyView can remove it; it is null before
	 * setup and after teardown.
	 */
	private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view: View = inflater.inflate(
			R.layout.fragment_video_player, container,
			false
		)
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setupVideoPlayer(view)
	}

	override fun onDestroyView() {
		// The view has already left the window here, so the listener is removed from the window's observer.
		scrollListener?.let { activity?.window?.decorView?.viewTreeObserver?.removeOnScrollChangedListener(it) }
		scrollListener = null
		super.onDestroyView()
	}

	/**
	 * Any exception while finding or configuring the WebView is logged through AppLogger rather
	 * than crashing the fragment, which leaves the screen without a player.
	 */
	fun setupVideoPlayer(view: View) {
		try {
			val youtubeVideoId = "eFZmMSm1G1c"

			val webView: WebView = view.findViewById(R.id.videoPlayer)
			// The IFrame API script and player events need JavaScript, and DOM storage is enabled
			// for the embedded page.
			webView.settings.javaScriptEnabled = true
			webView.settings.domStorageEnabled = true
			// Lets the player start media without a tap inside the WebView.
			webView.settings.mediaPlaybackRequiresUserGesture = false
			// Setting a plain WebViewClient keeps page navigation inside this WebView rather than
			// handing it to another app.
			webView.webViewClient = WebViewClient()

			// After onReady, the page script polls the player once a second. When 20 seconds or
			// fewer remain, it replaces the body with a replay screen. The id is repeated as
			// playlist so that loop=1 applies to this single video.
			val html = """
    <html>
    <body style="margin:0;padding:0;">
        <iframe id="ytplayer" width="100%" height="100%" 
                src="https://www.youtube.com/embed/$youtubeVideoId?enablejsapi=1&rel=0&loop=1&playlist=$youtubeVideoId" 
                frameborder="0" allowfullscreen>
        </iframe>
        <script>
           var player;
           var interval;
           function onYouTubeIframeAPIReady() {
               player = new YT.Player('ytplayer', {
                   events: {
                       'onReady': onPlayerReady,
                       'onStateChange': onPlayerStateChange
                   }
               });
           }
           
           function onPlayerReady(event) {
               // Start tracking the video playback time
               interval = setInterval(checkVideoTime, 1000); // Check every second
           }
           
           function checkVideoTime() {
               if (player && player.getDuration && player.getCurrentTime) {
                   var totalDuration = player.getDuration();
                   var currentTime = player.getCurrentTime();
                   // Show "Thank You" screen 10 seconds before the video ends
                   if (totalDuration - currentTime <= 20) {
                       showThankYouScreen();
                   }
               }
           }
           
           function onPlayerStateChange(event) {
               if (event.data == YT.PlayerState.ENDED) {
                   // Clear interval when the video ends
                   clearInterval(interval);
               }
           }
           
           function showThankYouScreen() {
               // Stop tracking time to avoid multiple calls
               clearInterval(interval);
               document.body.innerHTML = "<div style='text-align:center; margin-top:50px;'>"
                                       + "<h1>Thank you for watching!</h1>"
                                       + "<button onclick='reloadVideo()' style='padding:10px; font-size:16px;'>Replay Video</button>"
                                       + "</div>";
           }
           
           function reloadVideo() {
               if (player) player.seekTo(0);
               document.location.reload();
           }
        </script>
        <script src="https://www.youtube.com/iframe_api"></script>
    </body>
    </html>
""".trimIndent()

			webView.loadData(html, "text/html", "utf-8")


			// Detect when fragment is out of view
			val listener = ViewTreeObserver.OnScrollChangedListener {
				pauseVideoIfHidden(webView, view)
			}
			scrollListener = listener
			// The listener is registered on the fragment root's observer, so any scroll in that
			// view tree triggers a visibility check.
			view.viewTreeObserver.addOnScrollChangedListener(listener)

		} catch (e: Exception) {
			AppLogger.logException(e)
		}
	}

	/**
	 * Hidden means fully off screen vertically. For example, on a 2000-pixel-high display a
	 * 600-pixel WebView with its top at -650 has its bottom at -50 and is paused, and a top at
	 * 2000 also pauses it. Partial visibility keeps the video playing, and horizontal position is
	 * never checked.
	 */
	private fun pauseVideoIfHidden(webView: WebView, view: View) {
		val location = IntArray(2)
		webView.getLocationOnScreen(location)

		val viewTop = location[1]
		val viewBottom = viewTop + webView.height
		// Compares against the full display height in pixels, not the window's visible area.
		val screenHeight = view.resources.displayMetrics.heightPixels

		if (viewBottom <= 0 || viewTop >= screenHeight) {
			// The result callback is null because nothing is read back. The player guard makes the
			// call a no-op before the API has created the player.
			webView.evaluateJavascript("if (player) player.pauseVideo();", null) // Pause video using JavaScript
		}
	}

	companion object

}
