// Stand-in for ExoPlayer 2.17's DefaultLoadControl (renamed package; no registry serves it). The stand-in
// player loads nothing, so there is nothing to control.
package com.zendevia.android.exoplayer2;

public class DefaultLoadControl {
}
