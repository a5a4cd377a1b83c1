package state;

/** Whether the music service's playback stands paused, set by the service, read by the media-button receiver. */
public class PlaybackFlags {
    public static boolean paused;
}
