// Stand-in for ExoPlayer 2.17's PlaybackException (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
