package listeners;

/** Player events beyond playback state: the volume and the phone's shake. */
public interface MediaEventListener {
    void onVolumeChanged(float volume);

    void onShake(float x, float y, float z);
}
