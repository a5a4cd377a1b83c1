/*
 * Reports the device's network type as strings such as "wifi", "2g", "3g", "4g", "mobile",
 * "unknown" or "none", and checks whether a usable transport is active. setListener stores a
 * listener and registers a receiver for connectivity-change broadcasts. Each non-sticky broadcast
 * reads the active NetworkInfo and classifies it, and the listener is told only when the type
 * differs from the last one reported. getTransportType and isConnected use the NetworkCapabilities
 * of the active network instead. The connectivity manager and context are shared state set by
 * init.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import java.util.Locale;

public class ConnectivityHelper {
    private ConnectivityManager connectivityManager = null;
    /**
     * Must be set before broadcasts arrive, because notifyListener calls it with no null check.
     */
    protected NetworkChangeListener listener = null;
    private BroadcastReceiver networkReceiver = null;
    /**
     * Empty at first, so the first non-sticky broadcast always notifies, even when the type is
     * "none".
     */
    private String lastType = "";
    private boolean receiverRegistered = false;

    private Context context = null;

    private String resolveType(NetworkInfo current) {
        if (current != null) {
            // A network that is present but not connected counts as "none".
            return !current.isConnected() ? "none" : classifyNetwork(current);
        } else {
            return "none";
        }
    }

    private String classifyNetwork(NetworkInfo current) {
        if (current != null) {
            // Matching ignores case; type names other than wifi and mobile give "unknown".
            if (current.getTypeName().toLowerCase(Locale.ENGLISH).equalsIgnoreCase("wifi")) {
                return "wifi";
            } else if (current.getTypeName().toLowerCase(Locale.ENGLISH).equalsIgnoreCase("mobile")) {
                String subtype = current.getSubtypeName();
                // Example: subtype "EDGE" lower-cases to "edge" and gives "2g", "HSPA+" gives
                // "4g", and a subtype in none of the lists gives "mobile".
                if (subtype.toLowerCase(Locale.ENGLISH).equalsIgnoreCase("gsm")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("gprs")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("edge")) {
                    return "2g";
                }
                // startsWith matches any subtype name that begins with cdma.
                if (subtype.toLowerCase(Locale.ENGLISH).startsWith("cdma")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("umts")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("1xrtt")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("ehrpd")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("hsupa")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("hsdpa")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("hspa")) {
                    return "3g";
                }

                if (subtype.toLowerCase(Locale.ENGLISH).equals("lte")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("umb")
                        || subtype.toLowerCase(Locale.ENGLISH).equals("hspa+")) {
                    return "4g";
                }
                return "mobile";
            } else {
                return "unknown";
            }
        } else {
            return "none";
        }
    }

    private void notifyListener(String networkType) {
        this.listener.onNetworkTypeChanged(networkType);
    }

    private void registerReceiver() {
        com.pelnora.selfcare.utils.AppLogger.logInfo("NETWORKINFO CHANGED", "NETWORKINFO CHANGED setOnNetworkChange");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // An existing receiver is kept, so repeated setListener calls register at most once until
        // unregisterReceiver clears it.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    com.pelnora.selfcare.utils.AppLogger.logInfo("NETWORKINFO CHANGED", "NETWORKINFO CHANGED setOnNetworkChange onReceive");
                    if (context != null && intent != null) {
                        // The sticky broadcast delivered at registration is skipped, so the
                        // listener hears only later changes.
                        if (!this.isInitialStickyBroadcast()) {
                            updateType(connectivityManager.getActiveNetworkInfo());
                        }
                    }

                }
            };
            // Needs the context field set first, through init or setContext; the manager is
            // created from that context when absent.
            if (connectivityManager == null) {
                init(context);
            }
            context.registerReceiver(networkReceiver, intentFilter);
            receiverRegistered = true;

        }
    }

    private void updateType(NetworkInfo networkInfo) {
        String newType = resolveType(networkInfo);
        // Repeated broadcasts that resolve to the same type notify only once.
        if (!newType.equals(lastType)) {
            notifyListener(newType);
            lastType = newType;
        }
    }

    public String getTransportType() {


        // Uses connectivityManager as it is, so init or isConnected must have run first.
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) return "none";

        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);

        if (caps == null) return "none";

        // Cellular and VPN transports both map to "4g"; ethernet and other transports give "none".
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "4g";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "4g";
        } else {
            return "none";
        }
    }

    public void init(Context ctx) {
        this.connectivityManager = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
        this.context = ctx;
    }

    public boolean isConnected(Context ctx) {
        // Creates the manager from the given context when needed, which also replaces the stored
        // context.
        if (connectivityManager == null) {
            init(ctx);
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) return false;

        NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(activeNetwork);
        // Counts as connected when the active network has a Wi-Fi, cellular, ethernet or VPN
        // transport; other transports return false.
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
    }

    public void unregisterReceiver() {
        // Cleared first, so getTransportType needs init again afterwards, while isConnected calls
        // init itself.
        this.connectivityManager = null;
        if ((networkReceiver != null) && receiverRegistered) {
            try {
                context.unregisterReceiver(networkReceiver);
                receiverRegistered = false;
                networkReceiver = null;
            } catch (Exception e) {
                com.pelnora.selfcare.utils.AppLogger.logException(e);
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(NetworkChangeListener networkChangeListener) {
        this.listener = networkChangeListener;
        registerReceiver();
    }

    public interface NetworkChangeListener {
        void onNetworkTypeChanged(String type);
    }
}
