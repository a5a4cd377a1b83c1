/*
 * A Glide URL whose cache key ignores scheme and host, so one path served from different hosts
 * shares a cache entry.
 */
package app.core;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

public class PathTailRequest extends GlideUrl {
    public PathTailRequest(String hostPattern) {
        super(hostPattern);
    }

    public PathTailRequest(String hostPattern, Headers options) {
        super(hostPattern, options);
    }

    // Keeps only the part after the third "/" (drops scheme and host)
    @Override
    public String getCacheKey() {
        String path = this.toStringUrl();
        if (!TextUtils.isEmpty(path)) {
            String[] ary = path.split("/", 4);
            if (ary.length > 3)
                return ary[3];
        }
        return path;
    }
}
