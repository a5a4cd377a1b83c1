/*
 * Robolectric tests that start BackendServer before each test and stop it afterwards. They drive
 * AppDomains and ApiRequests, polling until the asynchronous results arrive. One test checks that
 * the host table and the vendor keys arrive. The other checks the error path twice: first with no
 * network capabilities, then with the network restored but the server stopped.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.pelnora.selfcare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import ApiCallbacks.ResponseListener;
import backend.BackendServer;

/** Requests made through ApiRequests reach the backend stand-in, and what comes back reaches the caller. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    private Context context;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackendServer.start();
    }

    @After
    public void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void theHostTableComesFromTheBackendThroughApiRequests() {
        AppDomains.getInstance().fetchDomains(context, 7);

        // A non-empty vendorkeys preference is the signal that fetchDomains has finished.
        waitFor(() -> !SecurePrefs.getInstance(context).getString("vendorkeys").isEmpty());
        assertEquals("ecare.example", AppDomains.getInstance().getEcareHost());
        // the stand-in encrypts vendor keys with the caller's token; AppDomains decrypts them
        assertTrue(SecurePrefs.getInstance(context).getString("vendorkeys").contains("stand-in-vendor-key"));
    }

    @Test
    public void failuresReachOnError2WithTheAppsMessage() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current capabilities so they can be restored for the second half of the test.
        NetworkCapabilities cellular = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        // Empty capabilities make the device look offline; the listener then receives -2000
        // instead of request id 5.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        Recorder offline = new Recorder();
        ApiRequests.getInstance().getSplashScreen(context, 7, offline, 5);
        waitFor(() -> offline.error != null);
        assertEquals(-2000, offline.errorId);
        assertEquals(context.getString(R.string.connection_timeout), offline.error);

        // Restores connectivity and stops the server, so the request fails while online; this
        // failure keeps the caller's id 6.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), cellular);
        BackendServer.stop();
        Recorder unreachable = new Recorder();
        ApiRequests.getInstance().getSplashScreen(context, 7, unreachable, 6);
        waitFor(() -> unreachable.error != null);
        assertEquals(6, unreachable.errorId);
        // The expected message is looked up through AppStringsManager, with the string resource as
        // fallback.
        assertEquals(AppStringsManager.getInstance().getStringOrResource(context, "oswwptaas",
                R.string.THERE_IS_SOME_ERROR_IN_OUR_SYSTEM_PLEASE_TRY_AFTER_SOMETIME), unreachable.error);
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds. Each round first runs the main
     * looper's pending tasks, so callbacks posted there can complete.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static final class Recorder implements ResponseListener {
        /**
         * volatile, so values written from a callback on another thread are seen by the polling
         * loop.
         */
        volatile int errorId;
        volatile String error;

        @Override
        public void onApiResponse(int requestId, Object response, boolean fromCache, Object extra) {
        }

        @Override
        public void onError2(int requestId, String message) {
            errorId = requestId;
            error = message;
        }
    }
}
