package appsupport;

/**
 * App-wide settings and values remembered while the app runs. The named constants are the codes
 * the screens compare with; the mutable fields are read and written through AppUtils and the
 * pages that use them.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /** Where a browser page was opened from ("from" argument of BrowserFragment). */
    public static final int FROM_TAB = 1;
    public static final int FROM_PAGE_ID = 2;
    public static final int FROM_PAGE_PROPS = 3;
    public static int defaultLocation = 0;

    /** Source of a blank page whose content is refreshed from its page module. */
    public static final int REFRESHABLE_PAGE_SOURCE = 1;
    public static int sourceType = 0;

    /** Selection state of a balance card. */
    public static final boolean BAL_CARD_SELECTED = true;
    public static final boolean BAL_CARD_UNSELECTED = false;

    /** Subscriber type ("b2busertype") of business numbers. */
    public static final String B2B_USER_TYPE = "B2B";
    public static String b2bUserType = B2B_USER_TYPE;
    public static String defaultB2bType = B2B_USER_TYPE;

    /** Page whose sections response carries the header data (the home page). */
    public static int headerPageId = 10;

    /** Request code of a payment page opened for a result. */
    public static int requestCode = 1001;

    /** Message a banner request fails with; a section failing with it is retried once. */
    public static String errorMessage = "Unable to load";
    public static String retryErrorMessage = errorMessage;
    public static String retryFlagKey = "retried";

    public static String cachedValue = "";
    public static int cachedIntValue = -1;

    public static boolean enabled = false;
    public static boolean isEnabled = false;
    public static boolean paymentGatewayEnabled = false;
    public static boolean contentPopupShown = false;
    public static boolean shimmerEnabled = true;
    public static boolean showShimmer = true;
}
