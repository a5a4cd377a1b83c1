/*
 * Callback that receives a file's Uri once the file is ready.
 */
package com.mitanix.dimelosdk.helpers;

import android.net.Uri;

public interface FileCallable {
    void onFileReady(Uri file);
}
