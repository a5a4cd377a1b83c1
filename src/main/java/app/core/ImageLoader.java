/*
 * Turns the result of a contact pick into a checked phone number in a text field.
 * createContactPickIntent sets PelnoraApp.isPickingContact and builds a pick intent over phone
 * rows. Each fill method clears that flag and reads the first row's number from the returned URI.
 * It strips spaces, dashes, parentheses and plus signs, and keeps the number only if its length
 * and prefix match set shapes; otherwise it clears the field and shows an error. The instance is
 * created lazily on the first getInstance call. The action string is static, so one setAction
 * affects every caller.
 */
package app.core;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.PelnoraApp;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

public class ImageLoader {
    /**
     * Only fillPhoneField reads this, to choose its error dialog.
     */
    private static String action;
    private static ImageLoader imageLoader;

    public static ImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * Accepts 10 digits, 11 digits starting with 0, or 12 digits starting with 95. Example: +95
     * (9) 123-456-789 strips to 959123456789, which is 12 digits starting with 95, so it is
     * written as is. showToast picks a snackbar over a titled dialog for errors. requestFocus
     * focuses the field and moves the cursor to the end.
     */
    public void fillPhoneFromContact(Intent data, final AutoCompleteTextView phoneNumberEditText, final Pelnora pelnora, boolean showToast, boolean requestFocus) {
        try {
            PelnoraApp.isPickingContact = false;
            Uri uri = data.getData();
            String phoneNumber = "";
            Cursor phones = null;
            if (uri != null) {
                try {
                    phones = pelnora.getContentResolver().query(uri, null, null, null, null);
                    if (phones != null) {
                        phones.moveToFirst();
                        // If the row can't be read, the exception is logged and the number stays
                        // empty, so the method ends in the error branch.
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                } finally {
                    if (phones != null && !phones.isClosed()) {
                        phones.close();
                    }
                }
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Only these formatting characters are removed; letters or other symbols survive
                // and then fail the isDigits check.
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace("(", "").replace(")", "").replace(")", "").replace("+", "");
            }
            phoneNumber = phoneNumber.trim();
            // Branches are tried in order, and any number matching none of them falls through to
            // the final error branch.
            if (phoneNumber.length() == 10 && isDigits(phoneNumber)) {
                phoneNumberEditText.setText(phoneNumber);
            } else if (phoneNumber.length() == 11 && phoneNumber.startsWith("0") && isDigits(phoneNumber)) {
                phoneNumberEditText.setText(phoneNumber);
            } else if (phoneNumber.length() == 12 && phoneNumber.startsWith("95") && isDigits(phoneNumber)) {
                phoneNumberEditText.setText(phoneNumber);
            } else if (phoneNumber.length() == 13 && phoneNumber.startsWith("+95")) {
                phoneNumber = phoneNumber.substring(1);
                if (isDigits(phoneNumber)) {
                    phoneNumberEditText.setText(phoneNumber);
                } else {
                    if (showToast) {
                        pelnora.showSnackbarResource(R.string.invalidPhoneNumber_text);
                    } else {
                        pelnora.showTitledMessage(pelnora.getString(R.string.error), pelnora.getString(R.string.invalidPhoneNumber_text));
                    }
                    phoneNumberEditText.setText("");
                }
            } else {
                if (showToast) {
                    pelnora.showSnackbarResource(R.string.invalidPhoneNumber_text);
                } else {
                    pelnora.showTitledMessage(pelnora.getString(R.string.error), pelnora.getString(R.string.invalidPhoneNumber_text));
                }
                phoneNumberEditText.setText("");
            }
            if (requestFocus) {
                phoneNumberEditText.requestFocus();
                phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Follows the same steps as fillPhoneFromContact but also accepts 8 or 9 digits and always
     * uses a titled dialog for errors. flag only moves the cursor to the end, without requesting
     * focus.
     */
    public void fillNumberField(Intent intent, final EditText mobileAutoCompleteTextView, final BaseActivity activity, boolean flag) {
        try {
            PelnoraApp.isPickingContact = false;
            Uri uri = intent.getData();
            String phoneNumber = "";
            Cursor phones = null;
            if (uri != null) {
                try {
                    phones = activity.getContentResolver().query(uri, null, null, null, null);
                    if (phones != null) {
                        phones.moveToFirst();
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                } finally {
                    if (phones != null && !phones.isClosed()) {
                        phones.close();
                    }
                }
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace("(", "").replace(")", "").replace(")", "").replace("+", "");
            }
            phoneNumber = phoneNumber.trim();
            if ((phoneNumber.length() == 8 || phoneNumber.length() == 9) && isDigits(phoneNumber)) {
                mobileAutoCompleteTextView.setText(phoneNumber);
            } else if (phoneNumber.length() == 10 && isDigits(phoneNumber)) {
                mobileAutoCompleteTextView.setText(phoneNumber);
            } else if (phoneNumber.length() == 11 && phoneNumber.startsWith("0") && isDigits(phoneNumber)) {
                mobileAutoCompleteTextView.setText(phoneNumber);
            } else if (phoneNumber.length() == 12 && phoneNumber.startsWith("95") && isDigits(phoneNumber)) {
                mobileAutoCompleteTextView.setText(phoneNumber);
            } else if (phoneNumber.length() == 13 && phoneNumber.startsWith("+95")) {
                phoneNumber = phoneNumber.substring(1);
                if (isDigits(phoneNumber)) {
                    mobileAutoCompleteTextView.setText(phoneNumber);
                } else {
                    mobileAutoCompleteTextView.setText("");
                    activity.showTitledMessage(activity.getString(R.string.error), activity.getString(R.string.invalidPhoneNumber_text));
                }
            } else {
                activity.showTitledMessage(activity.getString(R.string.error), activity.getString(R.string.invalidPhoneNumber_text));
                mobileAutoCompleteTextView.setText("");
            }
            if (flag) {
                mobileAutoCompleteTextView.setSelection(mobileAutoCompleteTextView.getText().length());
            }
            // Hides the keyboard 250 ms later on the main thread on every path that gets here,
            // whether the number was valid or not.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideKeyboardFromActivity(activity);
                }
            }, 250);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Runs the same checks as fillPhoneFromContact, but for an EditText on a BaseActivity. The one
     * difference is the catch-all error branch, where an action of SendMoney, in any case, shows a
     * dialog titled with the app name.
     */
    public void fillPhoneField(Intent intent, final EditText mobileAutoCompleteTextView, final BaseActivity activity, boolean showSnackBar, boolean requestFocus) {
        try {
            PelnoraApp.isPickingContact = false;
            Uri uri = intent.getData();
            String phoneNumber = "";
            Cursor phones = null;
            if (uri != null) {
                try {
                    phones = activity.getContentResolver().query(uri, null, null, null, null);
                    if (phones != null) {
                        phones.moveToFirst();
                        phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                } catch (Exception e) {
                    AppLogger.logException(e);
                } finally {
                    if (phones != null && !phones.isClosed()) {
                        phones.close();
                    }
                }
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace("(", "").replace(")", "").replace(")", "").replace("+", "");
            }
            phoneNumber = phoneNumber.trim();
            if (phoneNumber.length() == 10 && isDigits(phoneNumber)) {
                mobileAutoCompleteTextView.setText(phoneNumber);
            } else if (phoneNumber.length() == 11 && phoneNumber.startsWith("0") && isDigits(phoneNumber)) {
                mobileAutoCompleteTextView.setText(phoneNumber);
            } else if (phoneNumber.length() == 12 && phoneNumber.startsWith("95") && isDigits(phoneNumber)) {
                mobileAutoCompleteTextView.setText(phoneNumber);
            } else if (phoneNumber.length() == 13 && phoneNumber.startsWith("+95")) {
                phoneNumber = phoneNumber.substring(1);
                if (isDigits(phoneNumber)) {
                    mobileAutoCompleteTextView.setText(phoneNumber);
                } else {
                    if (showSnackBar) {
                        activity.showSnackbarResource(R.string.invalidPhoneNumber_text);
                    } else {
                        activity.showTitledMessage(activity.getString(R.string.error), activity.getString(R.string.invalidPhoneNumber_text));
                    }
                    mobileAutoCompleteTextView.setText("");
                }
            } else {
                if (showSnackBar) {
                    activity.showSnackbarResource(R.string.invalidPhoneNumber_text);
                } else {
                    // Only this branch reads action; the error path for the 13-character case
                    // above always uses the titled message.
                    if ("SendMoney".equalsIgnoreCase(action))
                        activity.showNewMessageDialog(activity.getString(R.string.app_name), activity.getString(R.string.invalid_mobile_number_));
                    else
                        activity.showTitledMessage(activity.getString(R.string.error), activity.getString(R.string.invalidPhoneNumber_text));
                }
                mobileAutoCompleteTextView.setText("");
            }
            if (requestFocus) {
                mobileAutoCompleteTextView.requestFocus();
                mobileAutoCompleteTextView.setSelection(mobileAutoCompleteTextView.getText().length());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Picks from phone-number rows, so the returned URI can be read with the Phone.NUMBER column
     * the fill methods use. The activity argument is not read here.
     */
    public Intent createContactPickIntent(BaseActivity activityInstance) {
        PelnoraApp.isPickingContact = true;
        return new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    }

    public boolean isDigits(final String number) {
        // Matches the whole string against one or more ASCII digits, so an empty string gives
        // false. Callers trim the number first, so it is never null here.
        return number.matches("\\d+");
    }

    public void setAction(String action) {
        // The value lasts for every later fillPhoneField call until it is set again.
        ImageLoader.action = action;
    }
}
