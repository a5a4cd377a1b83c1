package appsupport;

/**
 * Values the screens share: where a page was opened from, which page ids are special, the user
 * type codes, a few switches, and two values AppUtils caches between calls.
 */
public class AppConfig {

    /** BrowserFragment: opened as a tab of the main screen (other locations show a back arrow). */
    public static final int FROM_TAB = 1;
    /** BrowserFragment: page given by its page id, or by the page properties of a blank page. */
    public static final int FROM_PAGE_ID = 1;
    public static final int FROM_PAGE_PROPS = 2;
    /** Location a payment page is opened with. */
    public static int defaultLocation = 0;
    /** Request code of the payment page opened for a pack purchase. */
    public static int requestCode = 0;

    /** Page id of the blank page whose sections refresh on pull; blank pages opened from the packs list use it. It is the
     *  header page's id: the section handler hands the page's answer to BlankFragment.onHeaderData (its header, its error)
     *  and shows its placeholder only for headerPageId (the home, of the same id, reads no header and has no placeholder). */
    public static final int REFRESHABLE_PAGE_SOURCE = 10;
    public static int sourceType = REFRESHABLE_PAGE_SOURCE;
    /** Page id of the home page, whose header data and placeholder the section handler manages. */
    public static int headerPageId = 10;

    /** Text a section or banner request reports when it failed; the section handler retries once on it. */
    public static String errorMessage = "error";
    /** Key written into a section's JSON when it is retried. */
    public static String retryFlagKey = "retry";

    /** Balance card states. */
    public static final boolean BAL_CARD_SELECTED = true;
    public static final boolean BAL_CARD_UNSELECTED = false;

    /** User type code of business (B2B) users, and the code a user without one gets. */
    public static final String B2B_USER_TYPE = "2";
    public static String defaultB2bType = "1";

    /** Payment gateway for purchases that fail on balance; also limits contextual popups to the first launch. */
    public static boolean enabled = false;
    public static boolean shimmerEnabled = true;
    public static boolean contentPopupShown = false;

    /** Values AppUtils keeps for later calls (setCachedValue / setCachedIntValue). */
    public static String cachedValue = "";
    public static int cachedIntValue = 0;
}
