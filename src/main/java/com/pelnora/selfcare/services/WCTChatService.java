/*
 * Keeps one WebSocket chat session open as an Android bound service. Incoming JSON text frames
 * become ChatMessage objects, which are saved in ChatStore, and open, close, error, binary and
 * parsed-message events are forwarded to registered ChatListener objects. Clients bind through
 * LocalBinder, register with addListener and call connect; connectSocket builds the URL from the
 * stored domain and flow number, closes any previous socket and starts a new one. Listeners are
 * held as WeakReference entries in a copy-on-write list, and cleared entries are pruned lazily by
 * indexOfListener. While a session is open, a background thread sends the text "ping" every 10
 * seconds until it is interrupted.
 */
package com.pelnora.selfcare.services;

import tech.gusavila92.websocketclient.WebSocketClient;

import app.chatstore.ChatMessage;
import app.chatstore.ChatStore;
import app.core.ApiUrls;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.CryptoDateUtils;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class WCTChatService extends Service
{

    /**
     * Callbacks the service forwards socket events to; socket is the client current when the event
     * fired, and onMessagesReceived gets the raw frame text as source together with the messages
     * parsed from it, which may be an empty list.
     */
    public interface ChatListener
    {
        void onSessionOpened(WebSocketClient socket);
        void onSessionClosed(WebSocketClient socket);
        void onSessionError(WebSocketClient socket, Throwable error, String message);
        void onMessageBytes(WebSocketClient socket, ByteString message);
        void onMessagesReceived(WebSocketClient socket,String source, ArrayList<ChatMessage> messages);

    }

    /**
     * Holds WeakReference wrappers around ChatListener instances rather than the listeners
     * themselves; the copy-on-write list lets the socket callbacks iterate while listeners are
     * added or removed.
     */
    protected List sessionListeners = new CopyOnWriteArrayList();
    /**
     * Set true in onOpen and cleared on close, error or a session-ended message; connect(false)
     * relies on it to skip reconnecting.
     */
    private boolean connected=false;

    private final Binder binder = new LocalBinder();
    /**
     * Current keep-alive thread; each open interrupts and replaces it, and onDestroy interrupts
     * it.
     */
    Thread pingThread=null;
    /**
     * Replaced on every connectSocket call and read at send time by the ping thread and sendPing.
     */
    private WebSocketClient socket;

    public class LocalBinder extends Binder
    {
        public WCTChatService getService()
        {
            return WCTChatService.this;
        }
    }

    /**
     * onListenerAdded runs even when the listener is already registered; the identity check then
     * makes a second add of the same instance a no-op.
     */
    public void addListener(ChatListener listener)
    {
        onListenerAdded();
        if (indexOfListener(listener) == -1)
            sessionListeners.add(new WeakReference(listener));
    }

    /**
     * Empty hook run at the start of every addListener, for subclasses to override.
     */
    public void onListenerAdded() {}

    /**
     * Scans from the end so that removing a cleared reference at i does not shift entries still to
     * be visited, and compares by identity, not equals. Example: with entries [A, cleared, B],
     * looking up A checks B, removes the cleared entry and returns 0; a listener not found gives
     * -1.
     */
    public int indexOfListener(ChatListener listener)
    {
        int index = -1;
        for (int i = sessionListeners.size() - 1; i >= 0; i--)
        {
            WeakReference wrl = (WeakReference) sessionListeners.get(i);
            ChatListener l = (ChatListener) wrl.get();
            if (l == null)
            {
                sessionListeners.remove(i);
            }
            else if (l == listener)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Without forceReconnect this does nothing while connected. With it, a new socket is built and
     * assigned, after any open one is closed.
     */
    public void connect(boolean forceReconnect)
    {
        if (forceReconnect == false && connected)
            return;

        this.connectSocket();
    }

    private void connectSocket()
    {

        URI uri;
        try
        {
            // The stored https domain is switched to the wss scheme; an empty domain is left
            // empty, so the URL becomes just the configured path.
            String wctDomain = AppUtils.getWctDomain(getApplicationContext());
            if (!TextUtils.isEmpty(wctDomain))
            {
                wctDomain = wctDomain.replace("https://", "wss://");
            }

            String wsURL = ApiUrls.getInstance().getUrl("wctWsURL");
            String wsUrlFinal = wctDomain + wsURL;
            // The !FLOWNO! placeholder in the configured path is filled with the stored flow
            // number, which a session-ended message later clears.
            wsUrlFinal = wsUrlFinal.replace("!FLOWNO!", AppUtils.getFlowNo(getApplicationContext()));
            // A malformed URL is logged and connectSocket returns before the old socket is
            // touched.
            uri = new URI(wsUrlFinal);

            AppLogger.logInfo("WS", "WS: Service: Before initialize: " + uri);

        }
        catch (URISyntaxException e)
        {
            AppLogger.logException(e);
            return;
        }

        // The previous client is closed before the field is overwritten, so its reference is not
        // lost while it is still open.
        disconnect();
        this.socket = new WebSocketClient(uri)
        {
            @Override
            public void onOpen()
            {
                AppLogger.logInfo("WebSocket", "Session is starting");
                // The ping thread is restarted before connected is set and listeners are told, so
                // each open replaces the previous ping thread.
                startPingThread();
                connected = true;
                AppLogger.logInfo("WS", "WS: Service: onOpen: " + uri);
                // Listeners whose reference has been cleared are skipped here, not removed; only
                // indexOfListener prunes them.
                for (Iterator it = sessionListeners.iterator(); it.hasNext(); )
                {
                    WeakReference wrl = (WeakReference) it.next();
                    if (wrl.get() != null)
                    {
                        ((ChatListener) wrl.get()).onSessionOpened(socket);
                    }
                }
            }

            @Override
            public void onTextReceived(String text)
            {
                AppLogger.logInfo("WebSocket", "Message received");
                AppLogger.logInfo("WS:", "WS onTextReceived::" + text);

                try
                {
                    AppLogger.logInfo("WS", "WS: Service: onTextReceived: " + ", text: " + text);
                    // Empty frames and pong replies are ignored; any other text must parse as a
                    // JSON object, and a parse failure is logged by the catch below, as is a frame
                    // without a msg key that simply produces no callback.
                    if (!TextUtils.isEmpty(text) && !text.contains("pong:"))
                    {
                        JSONObject obj = new JSONObject(text);
                        if (obj.has("msg"))
                        {
                            // A msg value that is not an array leaves messages empty, but
                            // listeners are still called with the raw text.
                            JSONArray jsonArray = obj.optJSONArray("msg");
                            ArrayList<ChatMessage> messages = new ArrayList<>();

                            if (jsonArray != null)
                            {
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject json = jsonArray.optJSONObject(i);
                                    ChatMessage cm = new ChatMessage();
                                    // Id and creation time come from the device clock rather than
                                    // the server, and the source is always "2".
                                    cm.setId(System.currentTimeMillis());
                                    cm.setCreateTime(CryptoDateUtils.currentDateTimeIso());
                                    cm.setMessageType(json.optString("msgType"));
                                    cm.setSessionState(json.optString("sessionState"));
                                    cm.setSource("2");
                                    cm.setMainInfo(json.optString("mainInfo"));
                                    // For msgType 98, text containing the localized session-ended
                                    // string is cut down to that string, clears the stored flow
                                    // number and marks the service disconnected; any other 98
                                    // message is kept as type 1.
                                    if (json.optString("msgType").equalsIgnoreCase("98"))
                                    {
                                        String mainIt = getResources().getString(R.string.wct_session_ended);
                                        if (json.optString("mainInfo").contains(mainIt))
                                        {
                                            cm.setMainInfo(mainIt);
                                            CryptoDateUtils.clearFlowNo(getApplicationContext());
                                            AppLogger.logInfo("WS:", "WS FlowNumber after clear" + AppUtils.getFlowNo(getApplicationContext()));
                                            connected = false;
                                        }
                                        else
                                        {
                                            cm.setMessageType("1");
                                        }
                                    }

                                    // A type 72 message gets empty text, so the check below leaves
                                    // it out of both the list and the store.
                                    if ("72".equalsIgnoreCase(cm.getMessageType()))
                                    {
                                        cm.setMainInfo("");
                                    }

                                    // Only messages with non-empty text are saved through
                                    // ChatStore and passed to listeners.
                                    if (!TextUtils.isEmpty(cm.getMainInfo()))
                                    {
                                        messages.add(cm);
                                        ChatStore.getInstance(getApplicationContext()).saveMessage(cm, null);
                                    }

                                }
                            }
                            for (Iterator it = sessionListeners.iterator(); it.hasNext(); )
                            {
                                WeakReference wrl = (WeakReference) it.next();
                                if (wrl.get() != null)
                                {
                                    ((ChatListener) wrl.get()).onMessagesReceived(socket, text, messages);
                                }
                            }
                        }
                    }

                }
                catch (Exception ex)
                {
                    // A failure part way through keeps messages already saved before it, but
                    // listeners are not called for this frame.
                    AppLogger.logException(ex);
                }
            }


            @Override
            public void onCloseReceived()
            {
                AppLogger.logInfo("WS", "WS: Service: onClosed: ");
                // Only the flag and the listeners are touched here; the ping thread keeps running
                // and is replaced on the next onOpen.
                connected = false;
                for (Iterator it = sessionListeners.iterator(); it.hasNext(); )
                {
                    WeakReference wrl = (WeakReference) it.next();
                    if (wrl.get() != null)
                    {
                        ((ChatListener) wrl.get()).onSessionClosed(socket);
                    }
                }
            }


            @Override
            public void onException(Exception error)
            {
                AppLogger.logException(error);
                // Listeners receive the exception's cause and message rather than the exception
                // itself, and the cause may be null.
                connected = false;
                for (Iterator it = sessionListeners.iterator(); it.hasNext(); )
                {
                    WeakReference wrl = (WeakReference) it.next();
                    if (wrl.get() != null)
                    {
                        ((ChatListener) wrl.get()).onSessionError(socket, error.getCause(), error.getMessage());
                    }
                }
            }


            @Override
            public void onBinaryReceived(byte[] bytes)
            {
                // Binary frames are neither parsed nor stored; they reach listeners wrapped as an
                // okio ByteString.
                AppLogger.logInfo("WS", "WS: Service: onMessage , bytes: " + Arrays.toString(bytes));
                for (Iterator it = sessionListeners.iterator(); it.hasNext(); )
                {
                    WeakReference wrl = (WeakReference) it.next();
                    if (wrl.get() != null)
                    {
                        ((ChatListener) wrl.get()).onMessageBytes(socket, ByteString.of(bytes));
                    }
                }

            }

            // Protocol ping and pong frames are only logged; keep-alive traffic is the "ping" text
            // sent by the ping thread.
            @Override
            public void onPingReceived(byte[] bytes)
            {
                AppLogger.logInfo("WS", "WS: Service: onPingReceived:");

            }

            @Override
            public void onPongReceived(byte[] bytes)
            {
                AppLogger.logInfo("WS", "WS: Service: onPongReceived:");
            }

        };
        /*
         * Add some additional headers.
         */
        Calendar cal = Calendar.getInstance();
        // Day, English month abbreviation, year and 24-hour time in the device's default time
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
        String date = dateFormat.format(cal.getTime());
        socket.addHeader("X-Date", date);
        socket.addHeader("Connection", "Upgrade");
        // 10 s connect timeout, 60 s read timeout and automatic reconnection after a 5000 ms wait;
        // connect() then opens the session and onOpen follows on success.
        socket.setConnectTimeout(10000);
        socket.setReadTimeout(60000);
        socket.enableAutomaticReconnection(5000L);
        socket.connect();
    }

    /**
     * Interrupting the previous thread makes its sleep throw InterruptedException so it returns;
     * if it was sending at that moment, the interrupt flag stays set and its next sleep throws at
     * once.
     */
    private void startPingThread()
    {
        try
        {
            if (pingThread != null)
            {
                pingThread.interrupt();
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(ex);
        }

        pingThread = new Thread()
        {
            public void run()
            {
               // Sends to whatever socket is current at each pass, so after a reconnect it follows
               // the new client; the loop ends only through an interrupt.
               while (true)
               {
                   AppLogger.logInfo("WS", "WS: PING");
                   if (socket != null)
                   {
                       socket.send("ping");
                   }
                   try
                   {
                       sleep(10000);
                   }
                   catch (InterruptedException ie)
                   {
                       AppLogger.logException(ie);
                       // a newer ping thread has replaced this one
                       return;
                   }
               }
            }
        };
        pingThread.start();
    }


    /**
     * Uses the same identity lookup, which also prunes cleared references it passes; a listener
     * that is not registered leaves the list unchanged.
     */
    public void removeListener(ChatListener listener)
    {
        int index = indexOfListener(listener);
        if (index != -1)
            sessionListeners.remove(index);
    }

    /**
     * Closes the socket but keeps the reference and leaves connected and the ping thread as they
     * are; close failures are only logged.
     */
    public void disconnect()
    {
        try
        {
            if(socket!=null)
            {
                socket.close();
            }

        }
        catch (Exception ex)
        {
           AppLogger.logException(ex);
        }
    }

    /**
     * Sends the current epoch milliseconds as a text frame, unlike the ping thread, which sends
     * the literal "ping".
     */
    public void sendPing()
    {
        if(socket!=null)
        {
            socket.send(System.currentTimeMillis()+"");
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        AppLogger.logInfo("WS", "WS: Service: Service: onBind");
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        AppLogger.logInfo("WS", "WS: Service: onCreate");
    }

    @Override
    public void onDestroy()
    {
        // Socket and ping thread are stopped before the platform teardown runs.
        disconnect();
        if (pingThread != null)
        {
            pingThread.interrupt();
        }
        super.onDestroy();
        AppLogger.logInfo("WS", "WS: Service: onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppLogger.logInfo("WS", "WS: Service: onStartCommand() ");

        // START_STICKY asks the system to recreate the service after it is killed; no connection
        // is opened here, that waits for a client to call connect.
        return START_STICKY;
    }


}
