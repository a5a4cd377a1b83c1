/*
 * A plain holder that the caller fills through setters before a page opens and the browser screen
 * reads. The JSON values (page options, data, cancel popup) are stored as their toString text and
 * parsed again on every get, so each getter returns a new JSONObject, and changing that object
 * does not change the config. Several setters write the same field: setPageData, setPageOptions
 * and setBlankPage all fill blankPage, and setOrderUrl writes url.
 */
package app.browser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What a browser page is opened with (BrowserFragment, PaymentDialogFullScreen): the page, how it is
 * shown and what it is sent. It travels in a Bundle as a Serializable, so JSON values are kept as text.
 */
public class BrowserConfig implements Serializable {
    /**
     * With an explicit id, a saved instance stays readable after compatible field changes; without
     * it, Java derives the id from the shape of the class.
     */
    private static final long serialVersionUID = 1L;

    private String url;
    private String title;
    private boolean newInstance;
    private String source;
    private boolean fullScreen;
    /**
     * This flag and the others set to true start on, so a config built with no setters shows them
     * all, and only an explicit false turns one off.
     */
    private boolean showToolbar = true;
    private String transactionId;
    /**
     * Kept as text because org.json's JSONObject is not Serializable and could not travel in the
     * Bundle.
     */
    private String blankPage;
    private String data;
    private boolean cacheEnabled = true;
    private String backUrl;
    private boolean showProgress = true;
    private String scriptParams;
    private String externalScript;
    private String orderId;
    private String cancelPopup;
    /**
     * 0 when never set.
     */
    private int fromType;
    private boolean allowBack = true;
    private boolean allowRefresh = true;
    private String analyticsEvent;
    private String clickSource;
    private String content;
    private String postData;
    private String referrer;
    private boolean showBackButton = true;
    private boolean showHeader = true;
    private String trackingName;
    private String headerUrl;
    private String gameId;
    private String secondaryMsisdn;
    private boolean mptHeader;
    private boolean permissionRequired;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNewInstance() {
        return newInstance;
    }

    public void setNewInstance(boolean newInstance) {
        this.newInstance = newInstance;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public JSONObject getPageData() {
        // Parses on every call and returns null when nothing was set or the text is not valid
        // JSON.
        return toJson(blankPage);
    }

    /** The page options under the name the link dispatcher uses: the same as setBlankPage. */
    public void setPageData(JSONObject pageData) {
        setBlankPage(pageData);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isShowToolbar() {
        return showToolbar;
    }

    public void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /** The page options ("blankpage": header, params, zip file, ...) as JSON text, as BrowserFragment reads them. */
    public String getBlankPage() {
        return blankPage;
    }

    public void setBlankPage(JSONObject blankPage) {
        // Passing null clears the page options.
        this.blankPage = blankPage == null ? null : blankPage.toString();
    }

    public JSONObject getData() {
        // Each call returns a fresh parse, so getData().put(...) is lost; to change the data, pass
        // the edited object to setData.
        return toJson(data);
    }

    public void setData(JSONObject data) {
        this.data = data == null ? null : data.toString();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public String getScriptParams() {
        return scriptParams;
    }

    public void setScriptParams(String scriptParams) {
        this.scriptParams = scriptParams;
    }

    public String getExternalScript() {
        return externalScript;
    }

    public boolean hasExternalScript() {
        // An empty string counts as no script, the same as null.
        return externalScript != null && !externalScript.isEmpty();
    }

    public void setExternalScript(String externalScript) {
        this.externalScript = externalScript;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /** An order's payment page: the page the browser opens (PackActivationHandler sets it under this name). */
    public void setOrderUrl(String orderUrl) {
        // Shares url with setUrl, so the last call wins: setUrl(a) followed by setOrderUrl(b)
        // leaves getUrl() returning b.
        this.url = orderUrl;
    }

    public JSONObject getCancelPopup() {
        // null when no popup was set, so the caller checks before use.
        return toJson(cancelPopup);
    }

    public void setCancelPopup(JSONObject cancelPopup) {
        this.cancelPopup = cancelPopup == null ? null : cancelPopup.toString();
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public boolean isAllowBack() {
        return allowBack;
    }

    public void setAllowBack(boolean allowBack) {
        this.allowBack = allowBack;
    }

    public boolean isAllowRefresh() {
        return allowRefresh;
    }

    public void setAllowRefresh(boolean allowRefresh) {
        this.allowRefresh = allowRefresh;
    }

    public String getAnalyticsEvent() {
        return analyticsEvent;
    }

    public void setAnalyticsEvent(String analyticsEvent) {
        this.analyticsEvent = analyticsEvent;
    }

    public String getClickSource() {
        return clickSource;
    }

    public void setClickSource(String clickSource) {
        this.clickSource = clickSource;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public String getTrackingName() {
        return trackingName;
    }

    public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecondaryMsisdn() {
        return secondaryMsisdn;
    }

    public void setSecondaryMsisdn(String secondaryMsisdn) {
        this.secondaryMsisdn = secondaryMsisdn;
    }

    public boolean isMptHeader() {
        return mptHeader;
    }

    public void setMptHeader(boolean mptHeader) {
        this.mptHeader = mptHeader;
    }

    public boolean isPermissionRequired() {
        return permissionRequired;
    }

    public void setPermissionRequired(boolean permissionRequired) {
        this.permissionRequired = permissionRequired;
    }

    public JSONObject getPageOptions() {
        // Reads the same field as getPageData, so both return equal but separate objects.
        return toJson(blankPage);
    }

    /** The same page options under the name MyAccount and RegistrationSIM use. */
    public void setPageOptions(JSONObject pageOptions) {
        setBlankPage(pageOptions);
    }

    /**
     * Only JSONException is caught, and bad text becomes null just like unset text, so the caller
     * cannot tell the two apart.
     */
    private static JSONObject toJson(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
