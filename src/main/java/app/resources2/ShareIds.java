/*
 * Holds one integer constant, set once when the class first initializes.
 */
package app.resources2;

public abstract class ShareIds {
    public static final int mitanix_share_button;

    static {
        mitanix_share_button = 2131689472;
    }
}
