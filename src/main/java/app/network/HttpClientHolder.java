/*
 * Lazily creates one shared builder with 45-second connect and read timeouts. getClient builds a
 * new OkHttpClient from that builder on each call, so each request gets its own client with the
 * same timeouts.
 */
package app.network;

import okhttp3.OkHttpClient;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

/**
 * Holds the shared http client builder; every {@link #getClient()} call builds a client from it.
 */
public class HttpClientHolder {
    private static HttpClientHolder instance;
    private final OkHttpClient.Builder clientBuilder;
    private HttpClientHolder() {
        clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(45000L, TimeUnit.MILLISECONDS)
                .readTimeout(45000L, TimeUnit.MILLISECONDS);
    }
    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public OkHttpClient getClient() throws KeyStoreException, NoSuchAlgorithmException {
        return clientBuilder.build();
    }
}
