package app.core;

import android.text.TextUtils;

import s3.h_2;
import s3.i_2;

public class PathTailRequest extends h_2 {
    public PathTailRequest(String hostPattern) {
        super(hostPattern);
    }

    public PathTailRequest(String hostPattern, i_2 options) {
        super(hostPattern, options);
    }

    // Keeps only the part after the third "/" (drops scheme and host)
    @Override
    public String c() {
        String path = this.h();
        if (!TextUtils.isEmpty(path)) {
            String[] ary = path.split("/", 4);
            if (ary.length > 3)
                return ary[3];
        }
        return path;
    }
}
