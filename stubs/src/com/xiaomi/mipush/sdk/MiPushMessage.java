// Stand-in for the Xiaomi push SDK's message (not served by the registry): a pass-through
// message's content, as the app reads it.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "content={" + content + "}";
    }
}
