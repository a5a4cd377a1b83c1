// Stand-in for ExoPlayer 2.17's ui.AdViewProvider (renamed package; no registry serves it): a view that ads can be shown over.
package com.zendevia.android.exoplayer2.ui;

public interface AdViewProvider {
}
