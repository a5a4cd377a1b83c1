package app.smsretriever;

import android.content.Context;

import smsclient.SmsRetrieverClientImpl;

//This class is used to create a SmsRetrieverClient
public abstract class SmsRetrieverFactory
{
    /**
     * The only place where the concrete SmsRetrieverClientImpl is chosen.
     */
    public static SmsRetrieverClient createClient(Context context)
    {
        return new SmsRetrieverClientImpl(context);
    }
}
