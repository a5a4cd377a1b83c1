/*
 * Builds the Api.Client behind SmsRetrieverClient as an SmsRetrieverApiClient from the given
 * context, looper, settings and connection callbacks.
 */
package app.smsretriever;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import client.ClientSettings;
import connection.ConnectionCallbacks;
import connection.OnConnectionFailedListener;
import smsclient.SmsRetrieverApiClient;

final class SmsRetrieverClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener)
    {
        // Options must be NoOptions or the cast throws ClassCastException; the value itself is not
        // passed to the client.
        Api.ApiOptions.NoOptions castOptions = (Api.ApiOptions.NoOptions) options;
        return new SmsRetrieverApiClient(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
