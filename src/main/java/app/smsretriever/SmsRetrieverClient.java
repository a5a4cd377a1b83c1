/*
 * Play services client for the SMS retriever API: one static Api, built from a client key and an
 * SmsRetrieverClientBuilder, is shared by all instances, which use no options and default
 * settings. Subclasses supply getRetrieverImpl.
 */
package app.smsretriever;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import tasks.Task;

public abstract class SmsRetrieverClient extends GoogleApi<Api.ApiOptions.NoOptions>
{
    private static final Api.AbstractClientBuilder CALLBACKS;
    private static final Api.ClientKey CLIENT_KEY;
    private static final Api API;
    static
    {
        CLIENT_KEY = new Api.ClientKey();
        CALLBACKS = new SmsRetrieverClientBuilder();
        API = new Api("SmsRetriever.API", CALLBACKS, CLIENT_KEY);
    }

    public SmsRetrieverClient(Context context)
    {
        super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public abstract Task getRetrieverImpl();
}
