/*
 * Sends a JSON POST request on a background thread and delivers the parsed result or an error to a
 * ResponseCallback on the main thread. sendRequest may show a loading dialog, records the model
 * class and starts a thread that runs executeRequest. executeRequest tries the cache first, then
 * checks connectivity, builds signed headers, resolves the host, executes the call and hands the
 * response to processResponse. processResponse checks the status code, session expiry and a
 * SHA-512 response hash salted from requestStartTime, caches good bodies and posts the result.
 * Setters must run before sendRequest because the worker thread reads the same fields.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import callback.ResponseCallback
import app.core.ApiUrls
import app.core.AppDomains
import app.core.AppStringsManager
import app.core.HeaderMap
import app.core.LocationTracker
import app.core.SecurePrefs
import app.core.RequestHeaders
import app.core.SignatureHelper
import app.core.UrlCacheManager
import v4.ApiError
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.pelnora.selfcare.R
import com.pelnora.selfcare.controls.LoadingDialog
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import com.pelnora.selfcare.utils.RequestLogWriter
import java.net.Inet4Address
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Holds the state of one request: cache settings, signing flags, the progress dialog and the start
 * time shared by headers, signatures and response checks.
 */
class ApiClient(private val context: Context?, private val listener: ResponseCallback?) {

    companion object {
        /**
         * Runs on the worker thread that sendRequest starts. Every outcome reaches the listener
         * through postResult or notifyError, never by return value, and finished is set whatever
         * happens.
         */
        private fun executeRequest(
            aRequestKey: String,
            client: ApiClient,
            aRequestID: Int,
            aRequestBody: String,
            aReturnClassType: Class<*>
        ) {
            // A key that starts with "http" is used as the URL itself; any other key is looked up
            // in ApiUrls.
            var url: String? = if (!aRequestKey.startsWith("http")) {
                ApiUrls.getInstance().getUrl(aRequestKey)
            } else {
                aRequestKey
            }

            AppLogger.logInfo(
                "-=-=-=-=",
                "API PB FLAG: ${client.showProgress}, " +
                        "Cache: ${client.cacheType}, " +
                        "initRequest: $url, " +
                        "REQ ID: $aRequestID, " +
                        "Cache Name: ${client.cacheName}"
            )

            try {
                // Check cache
                if (client.tryLoadFromCache(aRequestID, client.cacheName)) {
                    return
                }

                // Check network
                if (!client.isNetworkAvailable()) {
                    val error = client.context!!.getString(R.string.no_internet_connection)
                    // Uses request id -2000 and status -1 instead of the caller's id, so listeners
                    // can tell a missing connection apart from a failed call.
                    client.notifyError(-2000, error, -1)
                    return
                }

                // Build request
                val requestBody = RequestBody.create(client.JSON_MEDIA_TYPE, aRequestBody)
                // Set only while still zero. This value feeds X-IMI-UID, the X-IMI-HDR-ENCRY
                // string and the salt in verifyResponseHash, so it must exist before buildHeaders
                // runs.
                if (client.requestStartTime == 0L) {
                    client.requestStartTime = System.currentTimeMillis()
                }

                val headers = client.buildHeaders(
                    aRequestBody,
                    false,
                    client.secureMode,
                    client.useSecondaryDomain
                ).build()

                // The host may be rewritten here. The returned URL is the one that is requested
                // and logged.
                url = AppDomains.getInstance().resolveHostWithFallback(
                    client.context,
                    url,
                    client.encryptBody,
                    client.secureMode,
                    false,
                    client.useSecondaryDomain
                )

                val request = Request.Builder()
                    .headers(headers)
                    .url(url!!)
                    .post(requestBody)
                    .build()

                // Execute request
                val call = HttpClientHolder.getInstance().getClient().newCall(request)
                // Runs the call synchronously on this worker thread through the Firebase
                // Performance wrapper, which also records network metrics.
                val response = FirebasePerfOkHttpClient.execute(call)

                // processResponse posts the result or error itself; the string it returns is only
                // used for the log entry below.
                val responseString = client.processResponse(
                    response,
                    url,
                    headers,
                    aRequestBody,
                    aRequestID,
                    aReturnClassType
                )

                client.logRequest(
                    client.context,
                    url,
                    aRequestBody,
                    headers.toString(),
                    responseString,
                    "",
                    "",
                    System.currentTimeMillis() - client.requestStartTime
                )

            } catch (e: Exception) {
                AppLogger.logException(e)
                AppLogger.logApiCall(e, url, System.currentTimeMillis() - client.requestStartTime, -1)

                val error = AppStringsManager.getInstance().getStringOrResource(
                    client.context,
                    "oswwptaas",
                    R.string.msg_error_connnection
                )
                // Unlike the no-network case, this error carries the caller's request id.
                client.notifyError(aRequestID, error, -1)

                client.logRequest(
                    client.context,
                    url ?: "",
                    aRequestBody,
                    client.extraHeaders?.toString() ?: "",
                    "",
                    "Exception",
                    e.message,
                    System.currentTimeMillis() - client.requestStartTime
                )
            } finally {
                // sendRequest checks this flag before showing a dialog.
                client.finished = true
            }
        }

        /**
         * Called on the main thread through notifyError. When cancelled is set it returns early,
         * which skips both the callback and the dialog dismissal.
         */
        private fun deliverError(client: ApiClient, requestId: Int, errorMessage: String?, statusCode: Int) {
            if (client.cancelled) {
                return
            }
            client.listener?.onError(ApiError(requestId, errorMessage, statusCode))
            client.dismissDialog()
        }

        /**
         * Called on the main thread through postResult. A JSONObject payload is tagged before it
         * is handed to the listener as the fourth argument.
         */
        private fun deliverResult(
            client: ApiClient,
            headers: Headers?,
            requestId: Int,
            response: Any?,
            isCached: Boolean
        ) {
            if (client.cancelled) {
                return
            }
            val payload = client.jsonPayload
            if (payload is JSONObject) {
                try {
                    payload.put("X-IMI-UID", client.requestStartTime)
                    if (headers != null) {
                        // Cached results pass null headers, so in that case only X-IMI-UID is
                        // added to the payload.
                        payload.put("X-IMI-OAUTH", headers["X-IMI-OAUTH"])
                    }
                } catch (e: Exception) {
                    AppLogger.logException(e)
                }
            }
            client.listener!!.onResponse(requestId, response, isCached, client.jsonPayload)
            client.dismissDialog()
        }
    }

    private var showProgress = true
    private var progressDialog: LoadingDialog? = null
    private var finished = false
    private var jsonPayload: Any? = null
    /**
     * A value of 0 turns caching off and 7 only clears the entry. Any other value is passed to
     * UrlCacheManager as the cache type.
     */
    private var cacheType = 0
    private var cacheName = ""
    /**
     * Assigned only in tryLoadFromCache when cacheType is non-zero; cacheResponse depends on that
     * assignment.
     */
    private var cacheManager: UrlCacheManager? = null
    private var requestThread: Thread? = null
    /**
     * Checked by deliverResult and deliverError before they touch the listener.
     */
    private var cancelled = false

    /**
     * Together with secureMode, this picks the request-signature format and the response-hash
     * format.
     */
    private var encryptBody = false
    private var secureMode = false
    private var useSecondaryDomain = false
    private var networkType = "mobile"
    /**
     * Created in buildHeaders if it is null. Its entries are applied last, so they override
     * headers of the same name.
     */
    private var extraHeaders: HeaderMap? = null
    /**
     * When true, verifyResponseHash accepts any response.
     */
    private var skipValidation = false
    /**
     * When true, buildHeaders drops three headers and does not add X-IMI-HDR-ENCRY.
     */
    private var skipEncryption = false
    /**
     * Set in sendRequest before the thread starts, because tryLoadFromCache reads it on that
     * thread.
     */
    private lateinit var modelClass: Class<*>
    private var requestStartTime = 0L

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    fun setCacheType(aCacheType: Int) {
        cacheType = aCacheType
    }

    fun setCacheName(aCacheURLName: String) {
        cacheName = aCacheURLName
    }

    fun setJsonPayload(aJsonPayload: Any?) {
        jsonPayload = aJsonPayload
    }

    fun disableProgress() {
        showProgress = false
    }

    /**
     * Returns true only when a cached response has been posted, which ends the request. Any
     * exception, such as a parse failure, is logged and the request goes on to the network.
     */
    private fun tryLoadFromCache(requestId: Int, cacheKey: String?): Boolean {
        try {
            if (cacheType != 0) {
                cacheManager = UrlCacheManager.getInstance()

                // Cache type 7 only clears the stored entry
                if (cacheType == 7) {
                    cacheManager?.removeCacheEntry(cacheKey, context)
                    return false
                }

                val cachedResponse = cacheManager?.getCached(context, cacheKey, cacheType)
                if (cachedResponse != null) {
                    if (modelClass == JSONObject::class.java) {
                        // The cached value is converted with toString and parsed with JSONObject
                        // or Gson, the same way a network body is.
                        postResult(requestId, JSONObject(cachedResponse.toString()), true, null)
                    } else {
                        postResult(requestId, fromJson(cachedResponse.toString(), modelClass), true, null)
                    }

                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }

        return false
    }

    /**
     * True when the active network has a Wi-Fi, cellular, Ethernet or VPN transport. No active
     * network or any exception gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        try {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork ?: return false

            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
            return networkCapabilities?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                it.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            } ?: false
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }

        return false
    }

    /**
     * Headers are applied in layers: fixed X-IMI values, the domain and the filtered address, then
     * RequestHeaders, then extraHeaders. Each later layer replaces keys of the same name. Signing
     * runs after all layers so it sees the final X-IMI-OAUTH and X-IMI-DT.
     */
    private fun buildHeaders(
        requestBody: String,
        ignoreDomain: Boolean,
        secureMode: Boolean,
        useSecondaryHosts: Boolean
    ): Headers.Builder {
        val trace = FirebasePerformance.startTrace("getHeadersMethod")
        val builder = Headers.Builder()

        if (extraHeaders == null) {
            extraHeaders = HeaderMap()
        }

        val requestHeaders = RequestHeaders.getInstance().getHeaders(context).clone() as HeaderMap

        // When the cached int is -1 the header is empty; for 3 it is "3".
        builder.add("X-IMI-REG-STATUS", if (AppUtils.getCachedIntValue() == -1) "" else "" + AppUtils.getCachedIntValue())
            .add("X-IMI-DT", getTimestamp())
            .add("X-IMI-VPN", "" + AppUtils.getVpnStatus(context))
            .add("X-IMI-FORWARDIP", getLocalIpAddress())
            .add("X-IMI-LANG", AppUtils.getLanguageCode(context))
            .add("X-IMI-LAT", "" + LocationTracker.getInstance().getLatitude())
            .add("X-IMI-LON", "" + LocationTracker.getInstance().getLongitude())
            .add("X-IMI-UID", "" + requestStartTime)
            .add("X-IMI-NETWORK", "" + networkType)
            .add("Connection", "close")
            .add("Content-Type", "application/json")

        val domain = "https://" + AppDomains.getInstance().resolveHost(
            context, ignoreDomain,
            secureMode, useSecondaryHosts, true
        )
        builder.add("X-IMI-DOMAIN", domain)

        val address = LocationTracker.getInstance().getAddress().trim()
        try {
            if (address.length > 0) {
                // Removes any character that is not a letter, digit, space or one of the listed
                // punctuation marks. For example, "12 Main St. #4!" becomes "12 Main St. #4".
                val filteredAddress = Regex("[^a-zA-Z0-9$ _()/&#.,:;-]").replace(address, "")
                builder.add("X-IMI-HOMEADDR", filteredAddress)
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }

        // Add request headers
        val requestHeaderKeys = requestHeaders.keys()
        while (requestHeaderKeys.hasMoreElements()) {
            val key = requestHeaderKeys.nextElement().toString()
            val value = requestHeaders.getString(key)
            // removeAll before add keeps a single value for each header name instead of adding a
            // duplicate.
            builder.removeAll(key)
            builder.add(key, value!!)
        }

        // Add extra headers
        val extraHeaderKeys = extraHeaders!!.keys()
        while (extraHeaderKeys.hasMoreElements()) {
            val key = extraHeaderKeys.nextElement().toString()
            val value = extraHeaders!!.getString(key)
            builder.removeAll(key)
            builder.add(key, value!!)
        }

        addSignatureHeader(requestBody, builder)

        // In this branch the header-encryption hash is not added at all.
        if (skipEncryption) {
            builder.removeAll("X-IMI-App-User-Agent")
            builder.removeAll("X-IMI-HOMEADDR")
            builder.removeAll("X-IMI-ADID")
            trace.stop()
            return builder
        }

        addHeaderEncryption(builder)
        trace.stop()
        return builder
    }

    private fun getTimestamp(): String {
        // Uses the device's default time zone with Locale.US digits. In secure or encrypted mode
        // this value is part of the request signature.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return dateFormat.format(Date())
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or "" when none
     * exists or the lookup throws.
     */
    private fun getLocalIpAddress(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    if (!address.isLoopbackAddress && address is Inet4Address) {
                        return address.hostAddress
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
        return ""
    }

    /**
     * Adds nothing when X-IMI-OAUTH is absent. In plain mode the hash covers body + "&salt=" +
     * oddChars(oauth) and goes in X-IMI-HASH. Otherwise the REQBODY/SALT/DT form, which includes
     * the timestamp header, goes in X-IMI-SIGNATURE.
     */
    private fun addSignatureHeader(aRequestBody: String, builder: Headers.Builder) {
        val helper = SignatureHelper()
        val oauthKey = builder["X-IMI-OAUTH"]

        if (oauthKey != null) {
            if (!encryptBody && !secureMode) {
                val signature = helper.sha512Hex(
                    aRequestBody + "&salt=" + helper.oddChars(oauthKey)
                )
                builder.add("X-IMI-HASH", signature)
            } else {
                val signature = helper.sha512Hex(
                    "REQBODY=" + aRequestBody + "&SALT=" + helper.oddChars(oauthKey)
                            + "&DT=" + builder["X-IMI-DT"]
                )
                builder.add("X-IMI-SIGNATURE", signature)
            }
        }
    }

    /**
     * Creates a new Gson instance on each call. The result's runtime type is the class passed in.
     */
    private fun fromJson(json: String?, classOfT: Class<*>): Any? {
        return Gson().fromJson(json, classOfT)
    }

    /**
     * Only a successful 200 or 201 response with a body can post a result. Every other path ends
     * in notifyError. The return value is only used for logging.
     */
    private fun processResponse(
        response: Response,
        url: String,
        headers: Headers,
        requestBody: String,
        requestId: Int,
        returnClassType: Class<*>
    ): String {
        val trace = FirebasePerformance.startTrace("processResponse")
        var reqId = requestId

        val statusCode = response.code
        var responseBody: String? = ""

        // A 204 counts as successful in OkHttp but still takes the error path here.
        if (response.isSuccessful && (statusCode == 200 || statusCode == 201)) {
            val responseBodyObj = response.body
            AppLogger.logApiCall(
                java.lang.Exception("API Time Capture"),
                url,
                System.currentTimeMillis() - requestStartTime,
                statusCode
            )

            if (responseBodyObj != null) {
                responseBody = ApiRequest.readBody(responseBodyObj, trace)
                // The subject token is stored before the session check, so it is saved even when
                // the session has expired.
                saveSubjectToken(response)

                try {
                    AppLogger.logInfo(
                        "Request: ",
                        "Request API: $url \nRequest Headers: ${headers.names()} \nRequest Body: $requestBody \nResponse: $responseBody"
                    )

                    val jsonResponse = JSONObject(responseBody.toString())
                    // An expired session posts an error with id -1000 and returns without posting
                    // any result.
                    if (isTokenExpired(jsonResponse, url)) {
                        reqId = -1000
                        val sessionExpired = context!!.getString(R.string.session_expired)
                        notifyError(-1000, sessionExpired, statusCode)
                        trace.stop()
                        return jsonResponse.toString()
                    }

                    // A body is cached only when status_code is "0" and the hash matches. A JSON
                    // parse failure here is only logged, and the hash check below still runs.
                    if ("0".equals(jsonResponse.optString("status_code"), ignoreCase = true) &&
                        verifyResponseHash(responseBody, response.header("X-IMI-OAUTH"))) {
                        cacheResponse(responseBody)
                    }
                } catch (e: java.lang.Exception) {
                    AppLogger.logException(e)
                }

                val signature = response.header("X-IMI-OAUTH")
                // A hash mismatch posts the generic connection error under the caller's id, and
                // the body is not delivered.
                if (!verifyResponseHash(responseBody, signature)) {
                    val msg = AppStringsManager.getInstance().getStringOrResource(
                        context,
                        "oswwptaas",
                        R.string.msg_error_connnection
                    )
                    notifyError(reqId, msg, statusCode)
                    trace.stop()
                    return responseBody.toString()
                }

                // JSONObject is built directly; any other class is filled by Gson.
                if (returnClassType == JSONObject::class.java) {
                    postResult(reqId, JSONObject(responseBody.toString()), false, headers)
                } else {
                    postResult(reqId, fromJson(responseBody, returnClassType), false, headers)
                }

                trace.stop()
                return responseBody.toString()
            }
        } else {
            // Non-2xx responses get their error body logged. Control then falls through to
            // notifyError with the HTTP reason phrase.
            val errorBody = response.body
            if (errorBody != null) {
                val errorResponseBody = ApiRequest.readBody(errorBody, trace)
                logRequest(
                    context, url, requestBody,
                    headers.toString(), errorResponseBody,
                    "", "", System.currentTimeMillis() - requestStartTime
                )
            }
        }

        notifyError(reqId, response.message, statusCode)
        trace.stop()
        return response.message
    }

    /**
     * Relies on cacheManager already being set by tryLoadFromCache, which happens whenever
     * cacheType is non-zero.
     */
    private fun cacheResponse(responseBody: Any?) {
        if (cacheType != 0) {
            cacheManager!!.putCached(context, cacheName, cacheType, responseBody)
        }
    }

    /**
     * Joins nine header and state values with "$" in a fixed order and hashes them, so reordering
     * them changes X-IMI-HDR-ENCRY. A missing header is appended as the text "null". A missing
     * X-IMI-OAUTH throws, which is caught, and then no header is added.
     */
    private fun addHeaderEncryption(builder: Headers.Builder) {
        try {
            val value = builder["X-IMI-OAUTH"]
            val trimmedOauth = value!!.trim()
            val sb = StringBuilder()

            sb.append(builder["X-OS"]).append("$")
                .append(builder["X-IMI-REG-STATUS"]).append("$")
                .append(builder["X-IMI-DEV-ID"]).append("$")
                .append(builder["X-IMI-DEVICESTATUS"]).append("$")
                .append(trimmedOauth).append("$")
                .append(builder["X-IMI-AUTHKEY"]).append("$")
                .append(builder["X-IMI-VERSION"]).append("$")
                .append(requestStartTime).append("$")
                .append(builder["X-IMI-ADID"])

            val helper = SignatureHelper()
            val signature = helper.sha512Hex(
                sb.toString() + "&salt=" + helper.oddChars(trimmedOauth)
            )
            builder.add("X-IMI-HDR-ENCRY", signature)
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * The salt is oddChars of requestStartTime as text, so the hash can only match for this
     * request's start time. The comparison ignores case, and a null hash never matches.
     */
    private fun verifyResponseHash(responseBody: Any?, hash: String?): Boolean {
        if (skipValidation) return true
        val helper = SignatureHelper()
        val calculatedHash = helper.sha512Hex(
            if (!encryptBody && !secureMode) {
                "$responseBody&salt=" + helper.oddChars("" + requestStartTime)
            } else {
                "REQBODY=$responseBody&SALT=" + helper.oddChars("" + requestStartTime)
            }
        )
        return calculatedHash.equals(hash, ignoreCase = true)
    }

    /**
     * Any failure while writing the log is caught and logged, so logging never breaks the request
     * flow.
     */
    private fun logRequest(
        context: Context?,
        url: String,
        request: String,
        headers: String,
        response: Any,
        errorType: String,
        errorMessage: String?,
        elapsedTime: Long
    ) {
        try {
            // Log request details
            RequestLogWriter.writeRequestLog(
                context,
                "",
                url,
                request,
                headers,
                response.toString(),
                errorType,
                errorMessage,
                elapsedTime
            )
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Status codes 996, 995 and 902 count as an expired session, except on URLs containing
     * "logsapi".
     */
    private fun isTokenExpired(json: JSONObject, url: String): Boolean {
        return json.has("status_code") &&
                (json.getString("status_code").equals("996", ignoreCase = true) ||
                        json.getString("status_code").equals("995", ignoreCase = true) ||
                        json.getString("status_code").equals("902", ignoreCase = true)) &&
                !url.contains("logsapi")
    }

    /**
     * Posts to the main looper so that listener callbacks and dialog dismissal run on the UI
     * thread.
     */
    private fun notifyError(requestId: Int, errorMessage: String?, statusCode: Int) {
        Handler(Looper.getMainLooper()).post {
            deliverError(this, requestId, errorMessage, statusCode)
        }
    }

    /**
     * Stores X-Subject-Token only when the header is present and not empty, so an older stored
     * token is kept otherwise.
     */
    private fun saveSubjectToken(response: Response) {
        try {
            val tokenValue = response.header("X-Subject-Token")
            if (!TextUtils.isEmpty(tokenValue)) {
                SecurePrefs.getInstance(context).putString("X-Subject-Token", tokenValue)
            }
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * The reference is cleared even if dismiss throws, so a later dismissDialog call does nothing.
     */
    private fun dismissDialog() {
        try {
            progressDialog?.dismiss()
        } catch (e: java.lang.Exception) {
            AppLogger.logException(e)
        }
        progressDialog = null
    }

    /**
     * Posts to the main looper, matching notifyError. isCached tells the listener whether the data
     * came from the cache.
     */
    private fun postResult(requestId: Int, response: Any?, isCached: Boolean, headers: Headers?) {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            deliverResult(this, headers, requestId, response, isCached)
        }
    }

    /**
     * Creates the dialog on the calling thread, then starts a new plain Thread for each call. The
     * cache, settings and signing fields must be set before this is called.
     */
    fun sendRequest(
        requestId: Int,
        aRequestKey: String,
        aRequestBody: String,
        aReturnClassType: Class<*>
    ) {
        if (showProgress && !finished) {
            progressDialog = LoadingDialog(context!!).apply { show() }
        }
        modelClass = aReturnClassType

        requestThread = Thread {
            executeRequest(aRequestKey, this, requestId, aRequestBody, aReturnClassType)
        }
        requestThread!!.start()
    }

    /**
     * Affects both the X-IMI-DOMAIN header and the host resolution in executeRequest.
     */
    fun setUseSecondaryDomain(useSecondaryDomain: Boolean) {
        this.useSecondaryDomain = useSecondaryDomain
    }
}
