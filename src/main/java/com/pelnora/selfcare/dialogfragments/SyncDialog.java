/*
 * Loads the device contacts on a background thread, sends their numbers to the server and hands
 * the result to the host's invite screen while a progress bar advances. onCreate builds the
 * handler that receives the loaded list, so it must run before onViewCreated starts the loader
 * thread. The loaded list triggers checkMsisdns, which prefixes each number with "95", drops
 * numbers cached as invalid in preferences and sends the rest. The reply keeps the contacts whose
 * numbers the server returned and adds the sent numbers it left out to that cache. checkMsisdns
 * clears the cache once the stored refresh date arrives.
 */
package com.pelnora.selfcare.dialogfragments;

import app.network.ApiRequest;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import app.core.ContactsLoader;
import app.core.SecurePrefs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.common.ContactDetails;
import com.pelnora.selfcare.utils.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDialog extends BaseDialog implements Handler.Callback, ResponseListener, ActionListener {

    /**
     * Main-thread handler used only for the progress ticks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A raw list of ContactDetails. It first holds what the loader delivered and is later replaced
     * by the filtered list sent to the invite screen.
     */
    private List contacts;
    /**
     * Created in onCreate on the main looper with this as its callback. It is handed to the
     * loader, so the loaded list arrives in handleMessage on the UI thread.
     */
    private Handler workerHandler = null;
    private Pelnora activity;
    /**
     * The "fragments" preference split on commas in onCreate and passed to the loader.
     */
    private String[] fragments;

    /**
     * A copy of the numbers sent in the last check, which saveInvalidMsisdns compares with the
     * reply.
     */
    private JSONArray invalidMsisdns;

    private HandlerThread contactThread;
    private ProgressBar progressBar;
    /**
     * Adds 5 every 700 ms and stops once the bar reaches 40. For example, starting from 10 it
     * takes six ticks to reach 40.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar.getProgress() >= 40) {
                mainHandler.removeCallbacks(progressRunnable);
                return;
            }
            progressBar.setProgress(progressBar.getProgress() + 5);
            mainHandler.postDelayed(this, 700);
        }
    };

    /**
     * Adds each contact number with "95" in front and skips any already in the array, ignoring
     * case. A null or empty contact list adds nothing. For example, numbers 9123, 9123 and 9456
     * give ["959123", "959456"].
     */
    private void addContactMsisdns(JSONArray invalidMsisdnArray) throws JSONException {
        boolean duplicateFound;
        if (contacts != null && !contacts.isEmpty()) {
            for (int i = 0; i < contacts.size(); i++) {
                duplicateFound = false;
                String number = "95" + ((ContactDetails) contacts.get(i)).getNumber();

                for (int j = 0; j < invalidMsisdnArray.length(); j++) {
                    if (invalidMsisdnArray.getString(j).equalsIgnoreCase(number)) {
                        duplicateFound = true;
                        break;
                    }
                }
                if (!duplicateFound) {
                    invalidMsisdnArray.put(number);
                }
            }
        }
    }

    private void checkMsisdns() {
        try {
            JSONObject input = new JSONObject();
            input.put("lang", activity.getLanguage());
            input.put("channel", "ODP");
            JSONArray msisdnsArray = new JSONArray();
            addContactMsisdns(msisdnsArray);


            // The validity date is stored as dd-MM-yyyy, and a parsed date means midnight of that
            // day, so the cache is cleared all through that day and after it. A value that fails
            // to parse is logged and the cache is kept.
            String lastSyncedDate = SecurePrefs.getInstance(activity).getString("invalidmsisdnsValidity");
            if (!lastSyncedDate.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                Date syncDate = parseDate(lastSyncedDate, sdf, null);
                if (syncDate != null && (new Date().after(syncDate) || new Date().equals(syncDate))) {
                    SecurePrefs.getInstance(activity).putString("invalidmsisdns", "");
                    SecurePrefs.getInstance(activity).putString("invalidmsisdnsValidity", "");
                }
            }

            String invalidNums = SecurePrefs.getInstance(activity).getString("invalidmsisdns");

            // With no cache, every contact number is sent. Otherwise only the numbers not already
            // cached are sent. For example, contacts 959123 and 959456 with a cache of ["959123"]
            // send ["959456"].
            if (invalidNums.isEmpty()) {
                input.put("msisdns", msisdnsArray);
                // The copy is parsed from the serialized text, so it is a separate array from the
                // one put into the request.
                invalidMsisdns = new JSONArray(msisdnsArray.toString());
            } else {
                JSONArray invalidMsisdnArray = new JSONArray();
                JSONArray contactMsisdnsArray = new JSONArray(invalidNums);
                //check if the contact list from app has any new number
                boolean duplicateFound = false;
                for (int i = 0; i < msisdnsArray.length(); i++) {
                    duplicateFound = false;
                    for (int j = 0; j < contactMsisdnsArray.length(); j++) {
                        if (contactMsisdnsArray.getString(j).equalsIgnoreCase(msisdnsArray.getString(i))) {
                            duplicateFound = true;
                            break;
                        }
                    }
                    if (!duplicateFound) {
                        invalidMsisdnArray.put(msisdnsArray.getString(i));
                    }
                }
                input.put("msisdns", invalidMsisdnArray);

                invalidMsisdns = new JSONArray(invalidMsisdnArray.toString());
            }
            // Adds 20 when the request goes out, and onApiResponse later sets the bar to 100.
            progressBar.setProgress(progressBar.getProgress() + 20);
            ApiRequest request = new ApiRequest(activity, this);
            request.hideProgress();
            request.sendRequest(2, "moausercheck", input.toString());
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Quits any earlier loader thread that is still alive, then starts a new one and posts the
     * loader to it. The "msisdn" argument, or an empty string, is passed as the search text.
     */
    private void startContactLoading() {
        if (contactThread != null && contactThread.isAlive()) {
            contactThread.quit();
        }

        contactThread = new HandlerThread("ContactThread");
        contactThread.start();

        Handler contactThreadHandler = new Handler(contactThread.getLooper());

        String searchString = "";
        Bundle args = getArguments();
        if (args != null) {
            searchString = args.getString("msisdn", "");
        }
        contactThreadHandler.post(new ContactsLoader(getContext(), workerHandler, fragments, searchString));
    }

    /**
     * Logs a parse failure and returns defaultDate instead, which is null at the only call.
     */
    private Date parseDate(String dateToParse, SimpleDateFormat formatter, Date defaultDate) {
        try {
            return formatter.parse(dateToParse);
        } catch (ParseException e) {
            AppLogger.logException(e);
        }
        return defaultDate;
    }

    public static SyncDialog newInstance(Bundle args) {
        SyncDialog dialog = new SyncDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Status "0" with a non-empty msisdns array keeps the contacts whose "95"-prefixed number
     * appears in the reply. Every other outcome passes an empty list together with a message. In
     * the example above, sending and getting back ["959456"] keeps contact 9456, while 959123
     * stays cached and is not offered.
     */
    private void handleMsisdnResponse(JSONObject response) {
        try {
            String statusCode = response.optString("status_code");
            if (statusCode.equalsIgnoreCase("0")) {
                if (response.has("msisdns") && response.getJSONArray("msisdns").length() > 0) {
                    JSONArray availableMsisdns = response.getJSONArray("msisdns");
                    saveInvalidMsisdns(availableMsisdns, response.optString("refreshdate"));
                    List<ContactDetails> validContacts = new ArrayList<>();
                    // Matches are found in the order of the returned numbers, so the kept list
                    // follows that order.
                    for (int i = 0; i < availableMsisdns.length(); i++) {
                        String validMsisdn = availableMsisdns.getString(i);
                        for (int j = 0; j < contacts.size(); j++) {
                            ContactDetails modal = (ContactDetails) contacts.get(j);
                            String contact = "95" + modal.getNumber();
                            if (contact.equalsIgnoreCase(validMsisdn)) {
                                validContacts.add(modal);
                            }
                        }
                    }
                    // If nothing matches, the list is empty and the server's status_desc is shown
                    // with it.
                    if (!validContacts.isEmpty()) {
                        contacts = validContacts;
                        activity.openInviteAFriend(contacts, "");
                        dismiss();
                    } else {
                        contacts = new ArrayList<>();
                        activity.openInviteAFriend(contacts, response.optString("status_desc"));
                        dismiss();
                    }
                } else {
                    // if there are no contacts to invite send empty contact list which will show an empty list
                    contacts = new ArrayList<>();

                    // An empty reply marks every number sent in this check as invalid in the
                    // cache.
                    saveInvalidMsisdns(new JSONArray(), response.optString("refreshdate"));
                    activity.openInviteAFriend(contacts, getString(2131952332));
                    dismiss();
                }

            } else {
                contacts = new ArrayList<>();
                activity.openInviteAFriend(contacts, response.optString("status_desc"));
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Stores refreshdate as the cache validity, then appends to the cached array each number from
     * the last request that availableMsisdns lacks. With ["959456", "959789"] sent and ["959456"]
     * returned, "959789" is added. The array is only rewritten once a request has been built.
     */
    private void saveInvalidMsisdns(JSONArray availableMsisdns, String refreshdate) {
        try {
            JSONArray invalidMsisdnReturninArray;
            SecurePrefs.getInstance(activity).putString("invalidmsisdnsValidity", refreshdate);
            String invalidMsisdns = SecurePrefs.getInstance(activity).getString("invalidmsisdns");
            if (invalidMsisdns.isEmpty()) {
                invalidMsisdnReturninArray = new JSONArray();
            } else
                invalidMsisdnReturninArray = new JSONArray(invalidMsisdns);

            if (this.invalidMsisdns != null) {
                boolean numberFound;
                for (int i = 0; i < this.invalidMsisdns.length(); i++) {
                    numberFound = false;
                    for (int j = 0; j < availableMsisdns.length(); j++) {
                        if (this.invalidMsisdns.getString(i).equalsIgnoreCase(availableMsisdns.getString(j))) {
                            numberFound = true;
                            break;
                        }
                    }
                    if (!numberFound) {
                        invalidMsisdnReturninArray.put(this.invalidMsisdns.get(i));
                    }
                }

                SecurePrefs.getInstance(activity).putString("invalidmsisdns", invalidMsisdnReturninArray.toString());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onApiResponse(int requestCode, Object data, boolean success, Object extraData) {
        // Only request 2 is handled here. The bar jumps to 100, and the reply is processed 10 ms
        // later on the main thread.
        if (requestCode == 2) {
            if (progressBar != null) {
                progressBar.setProgress(100);
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                handleMsisdnResponse((JSONObject) data);
            }, 10);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1 is handled, and the list is read from "contacts". After 500 ms the ticks
        // stop, the check is sent and the loader thread is quit. Returning false also lets the
        // handler's own handleMessage run.
        if (msg.what == 1) {
            Bundle msgData = msg.getData();
            contacts = msgData.getParcelableArrayList("contacts");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                try {
                    mainHandler.removeCallbacks(progressRunnable);
                    checkMsisdns();
                    if (contactThread != null && contactThread.isAlive()) {
                        contactThread.quit();
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }, 500);
        }
        return false;
    }

    @Override
    public void onEvent(int requestCode, Object data) {
    }

    @Override
    public void onError2(int requestCode, String data) {
        // The error text from the request is shown in a message dialog with this as its listener,
        // and the empty onStatusEvent means closing that dialog does nothing more here.
        dismiss();
        activity.showMessageDialog(2131231475, "", data,
                -1, getString(2131952379), "", this, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host activity is Pelnora.
        activity = (Pelnora) (context);
    }

    @Override
    public void onStatusEvent(int requestCode, Object data) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, before onViewCreated starts the loader, because the loader is handed this
        // handler.
        workerHandler = new Handler(Looper.getMainLooper(), this);
        String permissions = SecurePrefs.getInstance(getContext()).getString("fragments");
        // A value with no commas gives a one-element array.
        fragments = permissions.split(",");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        applyWindowStyle();
        return inflater.inflate(2131559030, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.loader);
        // Raises the bar by 10 from its current value, and the ticks start 500 ms later.
        progressBar.setProgress(progressBar.getProgress() + 10);
        if (mainHandler != null) {
            mainHandler.postDelayed(progressRunnable, 500);
        }
        startContactLoading();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Quits the loader thread's looper when the dialog stops. handleMessage and
        // startContactLoading also quit it.
        if (contactThread != null) {
            contactThread.quit();
        }
    }

}
