/*
 * Reads every phone row from the contacts provider, groups the numbers by contact id, and keeps
 * each number that, once reduced to digits and normalized to ten digits, starts with a configured
 * prefix and is not contained in the excluded string. run() performs this load and posts the list
 * to the handler inside a Bundle, so it is meant to run off the main thread. The context and
 * handler are held only weakly, and no other mutable state is kept.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelnora.selfcare.common.ContactDetails;
import com.pelnora.selfcare.utils.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsLoader implements Runnable {

    private final String excludedNumber;

    private final String[] prefixes;

    private final WeakReference contextRef;

    private final WeakReference handlerRef;


    /**
     * Both references are weak, so a loader still running after its screen is gone does not keep
     * that context or handler alive.
     */
    public ContactsLoader(Context aContext, Handler aHandler, String[] aPrefix, String aExcludeNumber) {
        this.contextRef = new WeakReference(aContext);
        this.handlerRef = new WeakReference(aHandler);
        prefixes = aPrefix;
        excludedNumber = aExcludeNumber;
    }

    /**
     * Each raw number is stripped of every non-digit, numbers under ten digits are dropped, and
     * normalizeNumber must give a non-empty result. The exclusion test is substring containment in
     * excludedNumber. The last ContactDetails argument keeps the number exactly as stored in the
     * contact.
     */
    private void addMatchingContacts(ArrayList contacts, long id, String name, List numbers, String uri) {
        for (int i = 0; i < numbers.size(); i++) {
            String number = ((String) numbers.get(i)).replaceAll("[^0-9]", "");
            if (number.length() >= 10) {
                number = normalizeNumber(number);
                if (!TextUtils.isEmpty(number) && matchesPrefix(this.prefixes, number) && !this.excludedNumber.contains(number)) {
                    contacts.add(new ContactDetails(String.valueOf(id), name, number, uri, (String) numbers.get(i)));
                }
            }
        }
    }


    /**
     * Returns on the first match; an empty array gives false, while an empty prefix string matches
     * any number.
     */
    public static boolean matchesPrefix(String[] prefixes, String number) {
        for (String prefix : prefixes) {
            if (number.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList loadContacts() {
        try {
            ArrayList<ContactDetails> contacts = new ArrayList<>();
            Map numbersById = new HashMap();
            // If the context has been collected, get() yields null and the resulting exception
            // reaches the catch below, so an empty list is returned.
            ContentResolver contentResolver = ((Context) this.contextRef.get()).getContentResolver();
            // First pass: a contact with several numbers has several rows, so its numbers are
            // collected into one list per id.
            Cursor query = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"contact_id", "data1"}, null, null, "display_name COLLATE NOCASE ASC");
            while (query != null && query.moveToNext()) {
                long contactId = query.getLong(0);
                String number = query.getString(1);
                List numbers = numbersById.containsKey(contactId) ? (List) numbersById.get(contactId) : new ArrayList();
                if (numbers != null) {
                    numbers.add(number);
                }
                numbersById.put(contactId, numbers);
            }
            if (query != null) {
                query.close();
            }
            // Second pass returns one row per number, so each contact's numbers are taken from
            // the map only once.
            Cursor query2 = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"contact_id", "display_name", "photo_uri"}, null, null, "display_name COLLATE NOCASE ASC");
            while (query2 != null && query2.moveToNext()) {
                long contactId = query2.getLong(0);
                String name = query2.getString(1);
                String photoUri = query2.getString(2);
                List numbers = (List) numbersById.remove(contactId);
                if (numbers == null) {
                    numbers = new ArrayList();
                }
                addMatchingContacts(contacts, contactId, name, numbers, photoUri);
            }
            if (query2 != null) {
                query2.close();
            }

            // Entries follow the second query's display-name order, ignoring case, with each
            // contact's kept numbers side by side.
            return contacts;
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return new ArrayList();
    }


    /**
     * Gives the last ten digits when the length and start are recognised, else "". For example
     * "09123456789" (11 digits, leading 0) becomes "9123456789"; 12 digits starting "00" or "95"
     * lose two, 14 starting "0095" lose four, and 10 digits stay as they are. Any other 12-digit
     * number, or any other length, gives "".
     */
    public String normalizeNumber(String ph_no) {
        if (ph_no.length() == 11 && ph_no.startsWith("0")) {
            return ph_no.substring(1);
        }
        if (ph_no.length() == 12) {
            if (ph_no.startsWith("00") || ph_no.startsWith("95")) {
                return ph_no.substring(2);
            }
        } else if (ph_no.length() == 14 && ph_no.startsWith("0095")) {
            return ph_no.substring(4);
        } else {
            if (ph_no.length() == 10) {
                return ph_no;
            }
        }
        return "";
    }

    @Override // java.lang.Runnable
    public void run() {
        try {

            ArrayList contacts = loadContacts();
            // Receivers identify the result by what code 1 and read the list under the Bundle key
            // "contacts".
            Message message = Message.obtain(null, 1);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("contacts", contacts);
            message.setData(bundle);
            if (this.handlerRef != null) {
                ((Handler) this.handlerRef.get()).sendMessage(message);
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return;
    }
}
