/*
 * Keeps one process-wide set of service host names and decides, from the current network, whether
 * requests use hosts loaded from a domain list or built-in defaults. loadDomains seeds and applies
 * a stored domain JSON, while updateDomains and fetchDomains request a fresh list whose response
 * applyDomains turns into host fields, stored JSON and decrypted vendor keys. resolveHost and
 * resolveHostWithFallback read the network type, VPN state and SIM operator. They then either
 * return built-in values or hand off to pickHost or replaceHosts. Those read the host fields
 * through getters that fall back to built-in hosts when a field is unset or empty.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

import com.pelnora.selfcare.utils.AppLogger;

import ApiCallbacks.ResponseListener;

public class AppDomains {
    private static AppDomains instance;
    /**
     * Bare host names with the scheme removed, set only by applyDomains; they are null until the
     * first apply and are read through the getters below, which substitute a built-in host for
     * null or empty.
     */
    private String ecareHost;
    private String ecarePreprodHost;
    private String mpitesanHost;
    private String stgMpitesanHost;
    private String zoneHost;
    private String vipHost;
    private String musicHost;
    private String ocwHost;
    private String payHost;
    /**
     * Created lazily by getNetworkHelper and then reused; later calls only refresh its context.
     */
    private ConnectivityHelper networkHelper = null;

    /**
     * Lazy singleton; pickHost and replaceHosts read hosts through getInstance() rather than this,
     * so only the singleton's applied domains take effect.
     */
    public static AppDomains getInstance() {
        if (instance == null) {
            instance = new AppDomains();
        }
        return instance;
    }

    /**
     * Callers compare the returned label case-insensitively with "wifi" and the mobile labels;
     * "none" or any other label makes resolveHost fall back to built-in hosts.
     */
    public String getNetworkType(Context context) {
        ConnectivityHelper networkHelper = getNetworkHelper(context);
        this.networkHelper = networkHelper;

        return (networkHelper != null) ? networkHelper.getTransportType() : "none";
    }

    public ConnectivityHelper getNetworkHelper(Context context) {
        if (networkHelper == null) {
            networkHelper = new ConnectivityHelper();
            // init runs only once, with the first context seen; every later call only swaps the
            // context through setContext.
            networkHelper.init(context);
        }

        networkHelper.setContext(context);
        return networkHelper;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    com.pelnora.selfcare.utils.AppLogger.logInfo("ISCONNECTED", "ISCONNECTED netInfo: " + activeNetworkInfo.getTypeName());
                    // Uses the legacy NetworkInfo API; a missing service, no active network or any
                    // exception all give false.
                    return activeNetworkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return false;
    }

    /**
     * Looks only at the active network's capabilities for VPN transport; null capabilities, for
     * example with no active network, or an exception give false.
     */
    public boolean isVpnActive(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkCapabilities caps =
                    manager.getNetworkCapabilities(manager.getActiveNetwork());

            if (caps != null) {
                return caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }

            NetworkCapabilities fallback =
                    manager.getNetworkCapabilities(manager.getActiveNetwork());

            return fallback != null &&
                    fallback.hasTransport(NetworkCapabilities.TRANSPORT_VPN);

        } catch (Exception e) {
            AppLogger.logException(e);
            return false;
        }
    }

    // true when the SIM operator is MCC 414 / MNC 05
    private boolean isHomeOperatorSim(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                String operator = manager.getSimOperator();
                if (operator != null && !TextUtils.isEmpty(operator)) {
                    // The first three characters are split off from the rest, so "41405" gives
                    // "414" and "05" and matches, while "414005" gives "005" and does not; a
                    // non-empty operator string shorter than three characters throws and ends as
                    // false.
                    String mcc = operator.substring(0, 3);
                    String mnc = operator.substring(3);
                    return mcc.equalsIgnoreCase("414") && mnc.equalsIgnoreCase("05");
                }
            }
        } catch (Exception unused) {

        }
        return false;
    }

    /**
     * Flags are checked in the order isDealer, isMusic, isMpitesan, so the first true one wins; a
     * dealer request gets an empty string, and with no flag set the ecare host is returned.
     */
    public String pickHost(boolean isDealer, boolean isMusic, boolean isMpitesan) {
        if (isDealer) return "";
        if (isMusic) return getInstance().getMusicHost();
        if (isMpitesan) return getInstance().getMpitesanHost();
        return getInstance().getEcareHost();
    }

    /**
     * Returns fixed built-in hosts and ignores any loaded domain list, with the same flag
     * precedence as pickHost, except that a dealer request gets a fixed host instead of an empty
     * string.
     */
    private String pickDefaultHost(Context context, boolean isDealer,
                                   boolean isMusic, boolean isMpitesan,
                                   boolean isStgMpitesan) {

        if (isDealer) return "dealer.carrier.example";
        if (isMusic) return "music.carrier.example";
        if (isMpitesan) return "health.carrier.example";

        return "selfcare.carrier.example";
    }

    /**
     * Traced cases: wifi gives pickHost; a mobile label with a VPN gives pickHost; mobile without
     * a VPN on the home-operator SIM gives pickDefaultHost; mobile on any other SIM gives
     * pickHost; any other label, "none" included, gives pickDefaultHost.
     */
    public String resolveHost(Context context, boolean isDealer, boolean isMusic,
                              boolean isMpitesan, boolean isStgMpitesan) {

        // Also stores the connectivity helper in the field as a side effect.
        String networkType = getNetworkType(context);

        if ("wifi".equalsIgnoreCase(networkType)) {
            return pickHost(isDealer, isMusic, isMpitesan);
        }

        if (isMobileNetwork(networkType)) {
            if (isVpnActive(context)) {
                return pickHost(isDealer, isMusic, isMpitesan);
            }

            if (isHomeOperatorSim(context)) {
                return pickDefaultHost(context, isDealer, isMusic, isMpitesan, isStgMpitesan);
            }

            return pickHost(isDealer, isMusic, isMpitesan);
        }

        return pickDefaultHost(context, isDealer, isMusic, isMpitesan, isStgMpitesan);
    }

    /**
     * Only these five labels count as mobile, compared ignoring case, so "4G" matches as well.
     */
    private boolean isMobileNetwork(String networkType) {
        return "mobile".equalsIgnoreCase(networkType) ||
                "2g".equalsIgnoreCase(networkType) ||
                "3g".equalsIgnoreCase(networkType) ||
                "4g".equalsIgnoreCase(networkType) ||
                "5g".equalsIgnoreCase(networkType);
    }

    /**
     * Makes the same network decision as resolveHost but rewrites a full URL. Cases that would use
     * loaded hosts go through replaceHosts. The home-operator SIM without a VPN, every label that
     * is neither wifi nor mobile, and any exception return the URL unchanged.
     */
    public String resolveHostWithFallback(Context context, String url, boolean isDealer, boolean isMusic, boolean isMpitesan, boolean isStgMpitesan) {
        try {
            String networkType = getNetworkType(context);
            if ("wifi".equalsIgnoreCase(networkType)) {
                return replaceHosts(url, isDealer, isMusic, isMpitesan, isStgMpitesan);
            } else if (isMobileNetwork(networkType)) {
                if (isVpnActive(context)) {
                    return replaceHosts(url, isDealer, isMusic, isMpitesan, isStgMpitesan);
                } else if (!isHomeOperatorSim(context)) {
                    return replaceHosts(url, isDealer, isMusic, isMpitesan, isStgMpitesan);
                } else {
                    return url;
                }
            } else {
                return url;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return url;
    }

    // swaps the built-in default hosts for the ones loaded from the domain list
    public String replaceHosts(String url, boolean isDealer, boolean isMusic, boolean isMpitesan, boolean isStgMpitesan) {
        // Health-service requests rewrite every known built-in host whatever the other flags are,
        // and return before the shared preprod and pay step at the end.
        if (isMpitesan) {
            String newUrl = url
                    .replace("selfcare.carrier.example", getInstance().getEcareHost())
                    .replace("music.carrier.example", getInstance().getMusicHost())
                    .replace("vip.carrier.example", getInstance().getVipHost())
                    .replace("zone.carrier.example", getInstance().getZoneHost())
                    .replace("health-stg.carrier.example", getInstance().getStgMpitesanHost())
                    .replace("health.carrier.example", getInstance().getMpitesanHost())
                    .replace("preprod.carrier.example", getInstance().getEcarePreprodHost())
                    .replace("pay.carrier.example", getInstance().getPayHost());

            // The bare parent domain is matched only directly after a scheme, so subdomain hosts
            // are not hit here; getOcwHost falls back to that same bare domain, so with no loaded
            // list the URL stays as it was.
            if (newUrl.contains("http://carrier.example") || newUrl.contains("https://carrier.example")) {
                newUrl = newUrl.replace("http://carrier.example", "http://" + getInstance().getOcwHost())
                        .replace("https://carrier.example", "https://" + getInstance().getOcwHost());
            }

            // A further legacy self-care host is mapped to the ecare host, and only on this path.
            return newUrl.replace("selfcare.legacy-operator.example", getInstance().getEcareHost());
        }

        // Dealer URLs skip the service-specific replacements and get only the preprod and pay
        // swaps below.
        if (!isDealer) {
            if (isMusic) {
                url = url.replace("music.carrier.example", getInstance().getMusicHost());
            } else {
                // The staging flag rewrites both the staging and the regular health hosts; without
                // it, only the ecare host is swapped.
                if (isStgMpitesan) {
                    url = url.replace("health-stg.carrier.example", getInstance().getStgMpitesanHost())
                            .replace("health.carrier.example", getInstance().getMpitesanHost());
                } else {
                    url = url.replace("selfcare.carrier.example", getInstance().getEcareHost());
                }
            }
        }
        // Every non-health request ends here; when nothing has been loaded, each getter returns
        // the built-in host, so each replace maps a host onto itself.
        return url.replace("preprod.carrier.example", getInstance().getEcarePreprodHost())
                .replace("pay.carrier.example", getInstance().getPayHost());
    }

    /**
     * Stores the server's refresh time before fetching. applyDomains copies it to
     * "appdomaintime_local" only after a response that has headers, so a later call with the same
     * time passes 3 to fetchDomains, and a different or empty time passes 7.
     */
    public void updateDomains(Context context, String refreshTime) {
        SecurePrefs.getInstance(context).putString("appdomaintime", refreshTime);
        fetchDomains(context, (!TextUtils.isEmpty(refreshTime) && refreshTime.equalsIgnoreCase(SecurePrefs.getInstance(context).getString("appdomaintime_local"))) ? 3 : 7);
    }

    public void fetchDomains(final Context context, int cacheType) {
        // Errors are ignored and the current host fields stay as they were; a response goes to
        // applyDomains with the extra object as its headers.
        ApiRequests.getInstance().getIpList(context, cacheType, new ResponseListener() {
            @Override
            public void onError2(int requestId, String error) {
            }

            @Override
            public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
                AppDomains.this.applyDomains(response, extra, context);
            }
        }, 1);
    }

    /**
     * data must be a JSONObject, and so must headers when present; a cast or JSON failure is
     * logged and stops processing, keeping whatever fields were assigned before it.
     */
    private void applyDomains(Object data, Object headers, Context context) {
        if (data == null) return;

        try {
            JSONObject json = (JSONObject) data;

            // --- HOST ASSIGNMENT ---
            ecareHost = json.optString("ecarecloud").replace("http://", "");
            ecareHost = ecareHost.replace("https://", "");

            payHost = json.optString("pay").replace("http://", "");
            payHost = payHost.replace("https://", "");

            ecarePreprodHost = json.optString("ecarepreprod").replace("http://", "");
            ecarePreprodHost = ecarePreprodHost.replace("https://", "");

            mpitesanHost = json.optString("mpitesanmoa").replace("http://", "");
            mpitesanHost = mpitesanHost.replace("https://", "");

            stgMpitesanHost = json.optString("stgappmpitesan").replace("http://", "");
            stgMpitesanHost = stgMpitesanHost.replace("https://", "");

            zoneHost = json.optString("zonecloud").replace("http://", "");
            zoneHost = zoneHost.replace("https://", "");

            vipHost = json.optString("vipcloud").replace("http://", "");
            vipHost = vipHost.replace("https://", "");

            musicHost = json.optString("musiccloud").replace("http://", "");
            musicHost = musicHost.replace("https://", "");

            ocwHost = json.optString("ocwcloud").replace("http://", "");
            ocwHost = ocwHost.replace("https://", "");

            // --- SAVE LOCAL REFRESH TIME + RAW JSON ---
            if (headers != null) {
                // Reached only for network responses; loadDomains passes null headers, so
                // replaying the stored JSON never rewrites preferences or vendor keys.
                SecurePrefs
                        .getInstance(context)
                        .putString("appdomaintime_local",
                                SecurePrefs.getInstance(context).getString("appdomaintime"));

                // The raw JSON is serialized before the loop below edits vendorkeys in place, so
                // the stored copy keeps the encrypted values that loadDomains later replays.
                SecurePrefs
                        .getInstance(context)
                        .putString("appd", json.toString());

                // --- VENDOR KEYS DECRYPT ---
                JSONObject headerJson = (JSONObject) headers;

                if (headerJson.has("X-IMI-OAUTH")) {
                    String encrypted = headerJson.optString("X-IMI-OAUTH");

                    JSONArray vendorKeys = json.optJSONArray("vendorkeys");

                    AppLogger.logInfo("AppDomains", "vendor keys before decrypt: " + vendorKeys);

                    SignatureHelper keyDeriver = new SignatureHelper();
                    // The key comes from the header value through SignatureHelper.oddChars, and
                    // one Rc4Codec instance is reused for every entry.
                    String derivedKey = keyDeriver.oddChars(encrypted);
                    Rc4Codec decryptor = new Rc4Codec(derivedKey);

                    if (vendorKeys != null) {
                        for (int i = 0; i < vendorKeys.length(); i++) {
                            // getJSONObject and getString throw on an entry that is not an object
                            // or has no "value", which ends the loop before anything is stored.
                            JSONObject item = vendorKeys.getJSONObject(i);
                            if (item != null) {
                                String encryptedValue = item.getString("value");
                                String decryptedValue = decryptor.decrypt(encryptedValue);
                                // Overwrites the value inside the same array, so vendorKeys holds
                                // the decrypted values when it is stored below.
                                item.put("value", decryptedValue);
                            }
                        }

                        AppLogger.logInfo("AppDomains", "vendor keys decrypted: " + vendorKeys.length());

                        SecurePrefs
                                .getInstance(context)
                                .putString("vendorkeys", vendorKeys.toString());
                    } else {
                        // A response without a vendorkeys array clears any previously stored keys.
                        SecurePrefs
                                .getInstance(context)
                                .putString("vendorkeys", "");
                    }
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Each getter returns its loaded host, or a fixed built-in host when nothing has been applied
     * yet or the entry was missing or empty.
     */
    public String getEcareHost() {
        String str = this.ecareHost;
        return (str == null || TextUtils.isEmpty(str)) ? "selfcare.carrier.example" : this.ecareHost;
    }

    public String getEcarePreprodHost() {
        String str = this.ecarePreprodHost;
        return (str == null || TextUtils.isEmpty(str)) ? "preprod.carrier.example" : this.ecarePreprodHost;
    }

    public String getMpitesanHost() {
        String str = this.mpitesanHost;
        return (str == null || TextUtils.isEmpty(str)) ? "health.carrier.example" : this.mpitesanHost;
    }

    public String getStgMpitesanHost() {
        String str = this.stgMpitesanHost;
        return (str == null || TextUtils.isEmpty(str)) ? "health-stg.carrier.example" : this.stgMpitesanHost;
    }

    public String getZoneHost() {
        String str = this.zoneHost;
        return (str == null || TextUtils.isEmpty(str)) ? "zone.carrier.example" : this.zoneHost;
    }

    public String getVipHost() {
        String str = this.vipHost;
        return (str == null || TextUtils.isEmpty(str)) ? "vip.carrier.example" : this.vipHost;
    }

    public String getMusicHost() {
        String str = this.musicHost;
        return (str == null || TextUtils.isEmpty(str)) ? "music.carrier.example" : this.musicHost;
    }

    /**
     * The fallback is the bare parent domain, the same text replaceHosts looks for after a scheme.
     */
    public String getOcwHost() {
        String str = this.ocwHost;
        return (str == null || TextUtils.isEmpty(str)) ? "carrier.example" : this.ocwHost;
    }

    public String getPayHost() {
        String str = this.payHost;
        return (str == null || TextUtils.isEmpty(str)) ? "pay.carrier.example" : this.payHost;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * IPv4 address as text, skipping IPv6; no match or any exception, a null interface list
     * included, gives an empty string.
     */
    public String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements(); ) {
                for (Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                    InetAddress nextElement = inetAddresses.nextElement();
                    if (!nextElement.isLoopbackAddress() && (nextElement instanceof Inet4Address)) {
                        return nextElement.getHostAddress();
                    }
                }
            }
            return "";
        } catch (Exception e) {
            AppLogger.logException(e);
            return "";
        }
    }

    /**
     * Seeds the stored domain JSON when either the marker preference or the stored JSON is empty,
     * then sets the marker to "Y". It then applies the stored JSON with null headers, which sets
     * only the host fields.
     */
    public void loadDomains(Context context) {
        try {
            String updatePref = SecurePrefs.getInstance(context)
                    .getString("appd_12_0_2_update")
                    .trim();

            String domainJson = SecurePrefs.getInstance(context)
                    .getString("appd")
                    .trim();

            if (TextUtils.isEmpty(updatePref) || TextUtils.isEmpty(domainJson)) {

                // The seed holds more entries than applyDomains reads; those extra entries and the
                // vendor key values stay only in the stored JSON.
                SecurePrefs.getInstance(context).putString(
                        "appd",
                        "{\"ballonecloud\":\"https://games.carrier.example\"," +
                                "\"ecarecloud\":\"https://selfcare.carrier.example\"," +
                                "\"ecarepreprod\":\"https://preprod.carrier.example\"," +
                                "\"mpitesanmoa\":\"https://health.carrier.example\"," +
                                "\"musiccloud\":\"https://music-cdn.carrier.example\"," +
                                "\"ocwcloud\":\"https://carrier.example\"," +
                                "\"srcloud\":\"https://sr.carrier.example\"," +
                                "\"vipcloud\":\"https://vip.carrier.example\"," +
                                "\"wlbcloud\":\"https://wireless.carrier.example\"," +
                                "\"zonecloud\":\"https://zone.carrier.example\"," +
                                "\"stgappmpitesan\":\"https://health-stg-cdn.carrier.example\"," +
                                "\"pay\":\"https://pay.carrier.example\"," +
                                "\"status_code\":\"0\"," +
                                "\"status_desc\":\"success\"," +
                                "\"vendorkeys\":[" +
                                "{\"key\":\"gaming.legacy-operator.example\",\"value\":\"8B4595A221AB998A\"}," +
                                "{\"key\":\"shop-dev.mall-partner.example\",\"value\":\"A64981B22D\"}," +
                                "{\"key\":\"shop-mall-2.mall-partner.example\",\"value\":\"A64981B22D\"}," +
                                "{\"key\":\"shop.mall-partner.example\",\"value\":\"A64981B22D\"}," +
                                "{\"key\":\"shop-stage.mall-partner.example\",\"value\":\"A64981B22D\"}," +
                                "{\"key\":\"staging.games-partner.example\",\"value\":\"834799A337\"}," +
                                "{\"key\":\"esim_stg.legacy-operator.example\",\"value\":\"A175BD8B\"}," +
                                "{\"key\":\"esim.legacy-operator.example\",\"value\":\"A175BD8B\"}," +
                                "{\"key\":\"vas-partner.example\",\"value\":\"B76EB191\"}," +
                                "{\"key\":\"epaystg.pay-partner.example\",\"value\":\"AB68B9890C95BE\"}," +
                                "{\"key\":\"epay.pay-partner.example\",\"value\":\"AB68B9890C95BE\"}," +
                                "{\"key\":\"gameverse.legacy-operator.example\",\"value\":\"834799A3\"}" +
                                "]}"
                );

                SecurePrefs.getInstance(context).putString("appd_12_0_2_update", "Y");

                domainJson = SecurePrefs.getInstance(context)
                        .getString("appd");
            }

            // Stored text that is not valid JSON throws here and is logged, leaving the host
            // fields unchanged.
            applyDomains(new JSONObject(domainJson), null, context);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
