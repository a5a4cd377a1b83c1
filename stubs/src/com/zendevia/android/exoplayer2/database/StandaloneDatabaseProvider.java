// Stand-in for ExoPlayer 2.17's database.StandaloneDatabaseProvider (renamed package; no registry serves it). The stand-in cache
// keeps no index, so no database is opened.
package com.zendevia.android.exoplayer2.database;

import android.content.Context;

public class StandaloneDatabaseProvider implements DatabaseProvider {
    public StandaloneDatabaseProvider(Context context) {
    }
}
