/*
 * A raw Hashtable of request headers with string helpers; getString returns an empty string for
 * absent keys and toString of any other value.
 */
package app.core;

import java.util.Hashtable;

public class HeaderMap extends Hashtable {

    public String getString(String key) {
        if(this.get(key) != null) {
            return this.get(key).toString();
        } else {
            return "";
        }
    }

    public void putString(String key, String value) {
       this.put(key, value);
    }

}
