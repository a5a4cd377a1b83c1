package utils;

import android.text.util.Linkify;
import android.widget.TextView;

/** Makes the links, addresses and numbers in a message's text clickable. */
public class TextLinkifier {

    public void linkify(TextView textView) {
        Linkify.addLinks(textView, Linkify.ALL);
    }
}
