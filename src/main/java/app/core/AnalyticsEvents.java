/*
 * Turns screen, popup, purchase, payment and registration activity into named analytics events.
 * Each send method builds a new JSONObject of properties, most of them starting with the user's
 * number through addNumber, and passes it to AnalyticsTracker.getInstance(context).logEvent under
 * a fixed or caller-given event name. Callers reach the methods through the shared instance from
 * getInstance, and the class keeps no other state, so the calls may come in any order. Every send
 * method catches any Exception and logs it through AppLogger, so a failure while building the
 * properties drops only that event and never reaches the caller.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless builder of analytics payloads; each method makes its own JSONObject, so no payload is
 * shared or reused between calls.
 */
public class AnalyticsEvents {

    /**
     * Shared instance, created on the first getInstance call and then returned for the rest of the
     * process.
     */
    private static AnalyticsEvents instance;

    /**
     * Builds the instance on first use and returns the same object on every later call.
     */
    public static AnalyticsEvents getInstance() {
        if (instance == null)
            instance = new AnalyticsEvents();
        return instance;
    }


    // Events
    private void addNumber(BaseActivity act, JSONObject eventData) throws JSONException {
        eventData.put("Number", AppUtils.toLocalNumber(act, AppUtils.getMsisdn(act)));
    }

    /**
     * Sends a "Switch pack purchase" event for the payment stage, with the caller's status code
     * and message and the offer fields read from offerData.
     */
    public void sendSwitchPackConfirmation(BaseActivity act, String type, JSONObject offerData, String statuscode, String statusmsg) {
        try {
            // The offer's amount arrives encrypted, so this codec, built from a fixed key string,
            // decrypts it before it is put into the event.
            Rc4Codec rc4Codec = new Rc4Codec("RC4_KEY_PLACEHOLDER");


            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Action name", "Switch Pack purchase confirmation");

            eventData.put("Number", act.getMsisdn());

            // optString returns an empty string for a missing key, so a missing offer field is
            // sent as "" and does not throw.
            eventData.put("OfferID", offerData.optString("offerid"));
            eventData.put("Activation_number", offerData.optString("offer_act_on"));
            eventData.put("Channel", "MOA");
            eventData.put("Offer Name", offerData.optString("offername"));
            // If the decrypt call throws, the outer catch logs the error and the whole event is
            // dropped, not just the Amount field.
            eventData.put("Amount", rc4Codec.decrypt(offerData.optString("amount")));
            // Validity is always sent empty for switch packs; the offer's own validity is not read
            // here.
            eventData.put("Validity", "");
            eventData.put("Switch_pack_type", type);
            eventData.put("O-coins", offerData.optString("ocoins"));
            eventData.put("O-coins expiry", offerData.optString("expiry"));
            eventData.put("Status", offerData.optString("status"));
            eventData.put("status_code", statuscode);
            eventData.put("status_desc_value", statusmsg);
            // The "state" value separates this payment-stage event from the eligibility-check
            // event sent under the same name by sendSwitchPackEligibilityFail.
            eventData.put("state", "payment");

            AnalyticsTracker.getInstance(act).logEvent("Switch pack purchase", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event for the Sate tine kya confirmation popup, with the recharge's
     * bundle sizes and price read as integers.
     */
    public void sendSateTineKyaConfirmation(BaseActivity act, JSONObject recharge, String buyfor,
                                            String receiverNumber, int vipPoints) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Popupname", "Sate tine kya confirmation");

            eventData.put("Mode", buyfor);
            eventData.put("Receiver_number", receiverNumber);
            // optInt returns 0 when a key is missing or not numeric, so absent bundle values are
            // sent as 0, not left out.
            eventData.put("Data", recharge.optInt("data"));
            eventData.put("Onnet", recharge.optInt("onnet"));
            eventData.put("Offnet", recharge.optInt("offnet"));
            eventData.put("Amount", recharge.optInt("amount"));
            // Validity is a fixed 30 for this product and is not taken from the recharge object.
            eventData.put("Validity", 30);
            eventData.put("VIP_points", vipPoints);

            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event for the pack purchase confirmation, turning the offer's amount and
     * validity text into integers.
     */
    public void sendPackPurchaseConfirmation(BaseActivity act, JSONObject offer, String buyfor, String receiverNumber) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Popupname", "Pack purchase confirmation");

            eventData.put("OfferID", offer.optString("offerid"));
            eventData.put("Type", buyfor);
            eventData.put("Receiver_number", receiverNumber);
            eventData.put("Offer_Name", offer.optString("offername"));
            String amount = offer.optString("amount");
            String validity = offer.optString("validity");
            // Stripping every non-digit turns display text into a number, for example validity "30
            // Days" becomes "30" and amount "1,500 Ks" becomes "1500"; text with no digits becomes
            // "" and is then sent as 0.
            validity = validity.replaceAll("[^0-9]", "");
            amount = amount.replaceAll("[^0-9]", "");
            // A digit run longer than int range makes parseInt throw NumberFormatException, which
            // the outer catch logs, and the event is dropped.
            eventData.put("Amount", TextUtils.isEmpty(amount) ? 0 : Integer.parseInt(amount));
            eventData.put("Validity", !TextUtils.isEmpty(validity) ? Integer.parseInt(validity) : 0);
            // VIP points come from the offer's "vippoints" array through
            // AppUtils.getPointsForTier, which also receives the activity; a missing array reaches
            // it as null from optJSONArray.
            eventData.put("VIP_points", AppUtils.getPointsForTier(offer.optJSONArray("vippoints"), act));
            // Gamification is true exactly when the offer has a non-empty "gametype".
            eventData.put("Gamification", !TextUtils.isEmpty(offer.optString("gametype")));

            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "Actions" event of type "Registration"; the agent number is stored under
     * "Action_name".
     */
    public void sendRegistration(BaseActivity act, String agent_number, String name, String dob, String gender) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Action_name", agent_number);
            eventData.put("Action_type", "Registration");
            eventData.put("Name", name);
            eventData.put("DOB", dob);
            eventData.put("Gender", gender);

            AnalyticsTracker.getInstance(act).logEvent("Actions", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "Actions" event of type "Scan QR" with the pack, the logged-in agent number and the
     * number entered as receiver.
     */
    public void sendScanQr(BaseActivity act, String title, String pack, String amount, String loginNumber, String receiverNumber) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);

            // A null amount throws NullPointerException here and the event is dropped by the
            // catch; otherwise "Ks 2,000" becomes 2000 and digit-free text becomes 0.
            amount = amount.replaceAll("[^0-9]", "");
            eventData.put("Action_name", title);
            eventData.put("Action_type", "Scan QR");
            eventData.put("Pack_Name", pack);
            eventData.put("Agent_number", loginNumber);
            eventData.put("Amount", TextUtils.isEmpty(amount) ? 0 : Integer.parseInt(amount));
            eventData.put("Entered_number", receiverNumber);

            AnalyticsTracker.getInstance(act).logEvent("Actions", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "M-Pitesan transactions" event; the amount is cleaned to digits but kept as a
     * string, so "5,000" goes out as "5000".
     */
    public void sendMPitesanTransaction(BaseActivity act, String type, String amount, String receiverType, String msisdn, String status) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            amount = amount.replaceAll("[^0-9]", "");
            eventData.put("Type", type);
            eventData.put("Amount", amount == null ? 0 : amount);
            eventData.put("ReceiverType", receiverType);
            eventData.put("Receiver", msisdn);
            eventData.put("Status", status);

            AnalyticsTracker.getInstance(act).logEvent("M-Pitesan transactions", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "Splash Clicks" event naming the splash item the user tapped.
     */
    public void sendSplashClick(BaseActivity act, String title) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Splash title", title);

            AnalyticsTracker.getInstance(act).logEvent("Splash Clicks", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "Switch pack purchase" event for a failed eligibility check, with Status fixed to
     * "Fail" and the service's status code and message.
     */
    public void sendSwitchPackEligibilityFail(BaseActivity act, String type, JSONObject offerData, String msisdn, String statuscode, String statusmsg) {
        try {
            Rc4Codec rc4Codec = new Rc4Codec("RC4_KEY_PLACEHOLDER");


            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            // The action name matches the payment-stage event, so the two are told apart only by
            // the Status and "state" fields.
            eventData.put("Action name", "Switch Pack purchase confirmation");
            eventData.put("OfferID", offerData.optString("offerid"));
            // The activation number is the msisdn argument when it is non-empty, otherwise the
            // activity's own number; null and "" both take the fallback.
            eventData.put("Activation_number", !TextUtils.isEmpty(msisdn) ? msisdn : act.getMsisdn());
            eventData.put("Channel", "MOA");
            eventData.put("Offer Name", offerData.optString("offername"));
            // Decrypts the amount with the same fixed-key codec as sendSwitchPackConfirmation; a
            // decrypt failure drops the event.
            eventData.put("Amount", rc4Codec.decrypt(offerData.optString("amount")));
            eventData.put("Validity", "");
            eventData.put("Switch_pack_type", type);
            eventData.put("Status", "Fail");
            eventData.put("status_code", statuscode);
            eventData.put("status_desc_value", statusmsg);
            eventData.put("state", "eligibility check");

            AnalyticsTracker.getInstance(act).logEvent("Switch pack purchase", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an event whose name is the caller's title, carrying the reward name and its status.
     */
    public void sendRewardEvent(BaseActivity act, String title, String name, String status) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("reward name", name);
            eventData.put("status", status);

            AnalyticsTracker.getInstance(act).logEvent(title, eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "Omanji pack purchase" failure event for the eligibility-check stage; this offer
     * object uses "name", "price" and "validity" keys, sent as raw strings.
     */
    public void sendOomanjiPackFail(BaseActivity act, JSONObject offerData, String msisdn, String statuscode, String statusmsg) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("OfferID", offerData.optString("offerid"));
            // Falls back to the activity's own number when no msisdn is passed.
            eventData.put("Activation_number", !TextUtils.isEmpty(msisdn) ? msisdn : act.getMsisdn());
            eventData.put("Offer Name", offerData.optString("name"));
            eventData.put("Amount", offerData.optString("price"));
            eventData.put("Validity", offerData.optString("validity"));
            eventData.put("Status", "Fail");
            eventData.put("status_code", statuscode);
            eventData.put("status_desc_value", statusmsg);
            eventData.put("state", "eligibility check");

            AnalyticsTracker.getInstance(act).logEvent("Omanji pack purchase", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "Actions" event carrying a code and its action type.
     */
    public void sendActionCode(BaseActivity act, String code, String actiontype) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Action_type", actiontype);
            eventData.put("code", code);

            AnalyticsTracker.getInstance(act).logEvent("Actions", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an event named by the caller's title with only the number and reward name.
     */
    public void sendRewardName(BaseActivity act, String title, String name) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("reward name", name);

            AnalyticsTracker.getInstance(act).logEvent(title, eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event for the welcome bonus popup with no properties beyond the number.
     */
    public void sendWelcomeBonusPopup(BaseActivity act) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Popupname", "Welcome bonus popup");

            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Passes the whole property map to the tracker's pushProfile; unlike the send methods there is
     * no catch here, so any exception reaches the caller.
     */
    public void setUserProperties(Context act, HashMap<String, Object> properties) {
        AnalyticsTracker.getInstance(act).pushProfile(properties);
    }

    /**
     * Sets one user property on the tracker; exceptions are not caught here and go up to the
     * caller.
     */
    public void setUserProperty(Context act, String key, Object value) {
        AnalyticsTracker.getInstance(act).setUserProperty(key, value);
    }

    /**
     * Sends an "Actions" event with only the number and the given action name.
     */
    public void sendActionName(BaseActivity act, String actionname) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Action_name", actionname);

            AnalyticsTracker.getInstance(act).logEvent("Actions", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "APP_download" event and also writes the payload to the info log.
     */
    public void logAppDownload(BaseActivity act, String installed, String source) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            // "installAPP" is left out entirely when installed is null or empty, while "Source" is
            // always put, even as null.
            if (!TextUtils.isEmpty(installed))
                eventData.put("installAPP", installed);
            eventData.put("Source", source);

            AnalyticsTracker.getInstance(act).logEvent("APP_download", eventData);
            AppLogger.logInfo("EVENT LOG", "logAppDownloadEvent: App download :: "+eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an event under the caller's key with receiver, amount, charges and status.
     */
    public void sendChargesEvent(BaseActivity act, String key, String number, String amount, int charges, String status) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Receiver_number", number);
            if (!TextUtils.isEmpty(amount))
                eventData.put("Amount", Integer.parseInt(amount.replaceAll("[^0-9]", "")));
            eventData.put("Charges", charges);
            eventData.put("Status", status);


            AnalyticsTracker.getInstance(act).logEvent(key, eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "BannerClicks" event with the banner's title, id, image and link plus the page name
     * for the given index.
     */
    public void sendBannerClick(BaseActivity act, JSONObject banner, int page) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("bname", banner.optString("title"));
            eventData.put("bid", banner.optString("bid"));
            eventData.put("image_URL", banner.optString("img"));
            // The page index is turned into a tab name by AppUtils.getTabName before it is sent.
            eventData.put("Page", AppUtils.getTabName(page));
            eventData.put("Deeplink", banner.optString("url"));


            AnalyticsTracker.getInstance(act).logEvent("BannerClicks", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "Clicks" event with the tapped item's title.
     */
    public void sendClick(BaseActivity act, String title) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Title", title);

            AnalyticsTracker.getInstance(act).logEvent("Clicks", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "Daily_Reward_Bonus" event; the event argument is stored under "Segment".
     */
    public void sendDailyRewardBonus(BaseActivity act, String event, String reward, String status) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Segment", event);
            eventData.put("reward", reward);
            eventData.put("Status", status);


            AnalyticsTracker.getInstance(act).logEvent("Daily_Reward_Bonus", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Sends a "Dashboard Click" event with the card name; takes a plain Context but casts it to
     * BaseActivity for addNumber.
     */
    public void sendDashboardClick(Context act, String cardName) {
        try {
            JSONObject eventData = new JSONObject();
            // A Context that is not a BaseActivity throws ClassCastException here, and the catch
            // drops the event before anything is sent.
            addNumber((BaseActivity) act, eventData);
            eventData.put("Dashboard Card", cardName);

            AnalyticsTracker.getInstance(act).logEvent("Dashboard Click", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "Firebase_deeplink_click" event with the deeplink source key and logs the payload.
     */
    public void sendFirebaseDeeplinkClick(Context act, String key) {
        try {
            JSONObject eventData = new JSONObject();
            // Uses the raw stored MSISDN without toLocalNumber, because this method works from any
            // Context and does not call addNumber.
            eventData.put("Number", AppUtils.getMsisdn(act));
            eventData.put("Source", key);

            AnalyticsTracker.getInstance(act).logEvent("Firebase_deeplink_click", eventData);
            AppLogger.logInfo("EVENT LOG", "EVENT LOG logFirebaseClickEvent: Firebase_deeplink_click :: "+eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a loan event under the caller's key; the amount argument, cleaned to digits, is stored
     * under "Charges".
     */
    public void sendLoanEvent(BaseActivity act, String key, String number, String loanid, String amount, String status) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Login number", number);
            // Same parsing as sendChargesEvent: an amount with no digits makes parseInt throw and
            // the event is dropped.
            if (!TextUtils.isEmpty(amount))
                eventData.put("Charges", Integer.parseInt(amount.replaceAll("[^0-9]", "")));
            eventData.put("LoanName", loanid);
            eventData.put("Status", status);


            AnalyticsTracker.getInstance(act).logEvent(key, eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "Actions" event for an M-Pitesan registration step; data is any object whose
     * toString is JSON text, parsed into a JSONObject first.
     */
    public void sendMPitesanRegistration(BaseActivity act, Object data, String status, String title) {

        try {

            // Parsing goes through toString, so a null data throws NullPointerException and text
            // that is not JSON throws JSONException; both end in the outer catch with no event.
            JSONObject registration = new JSONObject(data.toString());
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Action_name", "M-Pitesan");
            eventData.put("Action_type", title);

            // The ID value goes under NRC_ID when idtype is "1" and under Passport_ID when it is
            // "2"; any other non-empty idtype sends neither key.
            if (!TextUtils.isEmpty(registration.optString("idtype"))) {
                if ("1".equalsIgnoreCase(registration.optString("idtype")))
                    eventData.put("NRC_ID", registration.optString("idvalue"));
                else if ("2".equalsIgnoreCase(registration.optString("idtype")))
                    eventData.put("Passport_ID", registration.optString("idvalue"));

            }
            eventData.put("Name", registration.optString("name"));
            eventData.put("Gender", registration.optString("gender"));
            // This inner catch holds a JSONException from the DOB block to that field, so the
            // remaining address fields are still added and the event is still sent.
            try {
                // Skips DOB when it is empty or the literal text "null", which optString gives
                // back for a JSON null value.
                if (!TextUtils.isEmpty(registration.optString("dob")) && !"null".equalsIgnoreCase(registration.optString("dob"))){
                    // DOB is sent as "$D_" followed by epoch seconds, the millis from
                    // AppUtils.parseDateDashToMillis divided by 1000 with integer division.
                    eventData.put("DOB", "$D_" + (AppUtils.parseDateDashToMillis(registration.optString("dob"))) / 1000);
                }
            } catch (JSONException e) {
                AppLogger.logException(e);
            }
            eventData.put("City", registration.optString("city"));
            eventData.put("township", registration.optString("township"));
            eventData.put("region", registration.optString("region"));
            eventData.put("address", registration.optString("address"));
            eventData.put("status", status);

            AnalyticsTracker.getInstance(act).logEvent("Actions", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a merchant payment event under the caller's event name; unlike most methods it does
     * not call addNumber and sends the payer as "Customer number" instead.
     */
    public void sendMerchantPayment(BaseActivity act, JSONObject data, String eventname) {
        try {

            JSONObject eventData = new JSONObject();
            // Only the exact name "MMQR Merchant Payment" sends the merchant's name; every other
            // event name sends the merchant's number; a null eventname throws here and drops the
            // event.
            if (eventname.equals("MMQR Merchant Payment")) {
                eventData.put("Merchant name", data.optString("merchantname"));
            }
            else {
                eventData.put("Merchant number", data.optString("merchantnumber"));
            }

            if (!TextUtils.isEmpty(data.optString("date"))) {
                // The date goes out in two forms: "$D_" plus epoch seconds from
                // AppUtils.parseYangonTimeToMillis, and below a readable string.
                eventData.put("Date", "$D_" + (AppUtils.parseYangonTimeToMillis(data.optString("date"))) / 1000);

                // The input pattern expects text such as day.month.year then a 12-hour time with
                // AM/PM; the output spells out weekday and month names and adds seconds;
                // Locale.ENGLISH fixes those names and the AM/PM markers whatever the device
                // locale.
                DateFormat formatInput = new SimpleDateFormat("dd.MM.yyyy hh:mm a", Locale.ENGLISH);
                DateFormat formatOutput = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);

                // Text that does not match the input pattern makes parse throw ParseException, so
                // the catch drops the whole event even though the "$D_" Date field was already
                // put.
                Date date = formatInput.parse(data.optString("date"));
                if(date!=null)
                    eventData.put("date_string", formatOutput.format(date));
            }

            eventData.put("Customer number", act.getMsisdn());
            eventData.put("Amount",data.optString("amount"));
            eventData.put("Status",data.optString("status"));

            AnalyticsTracker.getInstance(act).logEvent(eventname, eventData);
            AppLogger.logInfo("EVENT LOG",eventname+":: "+eventData);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event for the multi-category offers popup with its section id, 0 when
     * "secid" is missing.
     */
    public void sendMultiCategoryPopup(BaseActivity act, JSONObject offerData) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Popupname", "Multi-Category offers popups");
            eventData.put("Sectionid", offerData.optInt("secid"));

            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PackPurchase" failure event for the eligibility-check stage; the buyfor argument is
     * used as the receiver number.
     */
    public void sendOfferEligibilityCheck(BaseActivity act, JSONObject offerData, String buyfor,String statuscode, String statusmsg) {
        try {

            // A non-empty buyfor means the pack goes to another number, so the type is "Gift";
            // empty or null means "Buy" for the user's own number.
            String type = !TextUtils.isEmpty(buyfor) ? "Gift" : "Buy";
            String offerId = offerData.optString("offerid");
            String offerName = offerData.optString("name");
            String receiverNumber = buyfor;
            String amount =  offerData.optString("amount");
            String validity =  offerData.optString("validity");
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("OfferID", offerId);
            eventData.put("Type", type);
            // With no receiver, the activity's own number is sent as the receiver.
            eventData.put("Receiver_number", TextUtils.isEmpty(receiverNumber) ? act.getMsisdn() : receiverNumber);
            eventData.put("Offer_Name", offerName);
            // Amount and validity are sent as the raw strings when present and as the integer 0
            // when empty, so the property type depends on the input.
            eventData.put("Amount", (!TextUtils.isEmpty(amount)) ? amount : 0);
            eventData.put("Validity", (!TextUtils.isEmpty(validity)) ? validity : 0);
            eventData.put("Status", "Fail");
            eventData.put("status_code", statuscode);
            eventData.put("status_desc_value", statusmsg);
            eventData.put("state", "eligibility check");

            AnalyticsTracker.getInstance(act).logEvent("PackPurchase", eventData);
            AppLogger.logInfo("EVENT LOG", "EVENT LOG: OfferEligibility Check:: "+eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event for the Oomanji popup with its level and lock state; a null banner
     * sends nothing.
     */
    public void sendOomanjiPopup(BaseActivity act, JSONObject banner) {
        if (banner != null) {
            try {
                JSONObject eventData = new JSONObject();
                addNumber(act, eventData);
                eventData.put("Popupname", "Oomanji");
                eventData.put("level", banner.optInt("level"));
                eventData.put("level_status", banner.optString("locked"));

                AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

    }

    /**
     * Sends a "Packdetail_pageview" event for a pack detail screen and logs the payload.
     */
    public void sendPackDetailPageview(BaseActivity act, String type, String offerId, String data, String onnet, String offnet, String mode, String offerName, int amount, String validity, int points, String payment_option) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Type", type);
            // For type "Pack", any letter case, only the offer id is added; other types also send
            // the data, onnet and offnet values.
            if("Pack".equalsIgnoreCase(type))
                eventData.put("OfferID", offerId);
            else{
                eventData.put("OfferID", offerId);
                eventData.put("Data", data);
                eventData.put("Onnet", onnet);
                eventData.put("Offnet", offnet);
            }
            eventData.put("Mode", mode);
            eventData.put("Offer Name", offerName);
            eventData.put("Amount", amount);
            eventData.put("Validity", validity);
            eventData.put("VIP points", points);
            eventData.put("default payment option", payment_option);

            AnalyticsTracker.getInstance(act).logEvent("Packdetail_pageview", eventData);
            AppLogger.logInfo("EVENT LOG","EVENT LOG: "+eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "SateTineKya" purchase-result event; it writes the user's number under
     * "Login_Number" itself instead of calling addNumber.
     */
    public void sendSateTineKya(BaseActivity act, JSONObject recharge, String buyfor, String receiverNumber, int vipPoints, String status, String payment_option) {
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("Login_Number", AppUtils.toLocalNumber(act, AppUtils.getMsisdn(act)));
            eventData.put("Type", buyfor);
            eventData.put("Receiver_number", receiverNumber);
            eventData.put("Data", recharge.optInt("data"));
            eventData.put("Onnet", recharge.optInt("onnet"));
            eventData.put("Offnet", recharge.optInt("offnet"));
            eventData.put("Amount", recharge.optInt("amount"));
            // Validity is fixed at 30 here as well, whatever the recharge object holds.
            eventData.put("Validity", 30);
            eventData.put("VIP_points", vipPoints);
            eventData.put("Status", status);
            eventData.put("Offer_Name", recharge.optString("offername"));
            // The payment option is added only when non-empty.
            if (!TextUtils.isEmpty(payment_option))
                eventData.put("payment option", payment_option);

            AnalyticsTracker.getInstance(act).logEvent("SateTineKya", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PackPurchase" event for the payment stage with the offer fields, result status and
     * the service's status code and message.
     */
    public void sendPackPurchase(BaseActivity act, JSONObject offer, String buyfor, String receiverNumber, String status, String payment_option, String statuscode, String statusmsg) {
        try {
            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("OfferID", offer.optString("offerid"));
            eventData.put("Type", buyfor);
            eventData.put("Receiver_number", receiverNumber);
            eventData.put("Offer_Name", offer.optString("offername"));
            if (!TextUtils.isEmpty(payment_option))
                eventData.put("payment option", payment_option);
            // Cleaned and parsed as in sendPackPurchaseConfirmation: "28 Days" gives 28,
            // digit-free text gives 0, an over-long digit run drops the event.
            String amount = offer.optString("amount");
            String validity = offer.optString("validity");
            validity = validity.replaceAll("[^0-9]", "");
            amount = amount.replaceAll("[^0-9]", "");
            eventData.put("Amount", TextUtils.isEmpty(amount) ? 0 : Integer.parseInt(amount));
            eventData.put("Validity", !TextUtils.isEmpty(validity) ? Integer.parseInt(validity) : 0);
            eventData.put("VIP_points", AppUtils.getPointsForTier(offer.optJSONArray("vippoints"), act));
            eventData.put("Gamification", !TextUtils.isEmpty(offer.optString("gametype")));
            eventData.put("Status", status);
            eventData.put("status_code", statuscode);
            eventData.put("status_desc_value", statusmsg);
            // "payment" marks this stage, apart from the "eligibility check" events sent by
            // sendOfferEligibilityCheck under the same name.
            eventData.put("state", "payment");

            AnalyticsTracker.getInstance(act).logEvent("PackPurchase", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "Pageview" event with the page name; the Context is cast to BaseActivity, so any
     * other Context drops the event.
     */
    public void sendPageview(Context act, String name) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber((BaseActivity) act, eventData);
            eventData.put("Pagename", name);

            AnalyticsTracker.getInstance(act).logEvent("Pageview", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends an "Actions" event recording which payment option the user picked for an offer.
     */
    public void sendPaymentOptionSelection(BaseActivity act, String Type, String Mode, String offername, Integer Amount,
            String Validity, Integer VIP_points, String option) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);

            // Keeps only digits from the validity text, for example "7 Days" becomes "7"; a null
            // Validity throws here and the event is dropped.
            String Validit = Validity.replaceAll("[^0-9]", ""); //validity
            eventData.put("Action_type", "Payment option selection");
            eventData.put("Type", Type);
            eventData.put("Mode", Mode);
            eventData.put("Offer Name", offername);
            // A null Amount is sent as 0; a null VIP_points is put as given.
            eventData.put("Amount", Amount == null ? 0 : Amount);
            eventData.put("Validity", !TextUtils.isEmpty(Validit) ? Integer.parseInt(Validit) : 0);
            eventData.put("VIP points", VIP_points);
            eventData.put("selected payment option", option);

            AnalyticsTracker.getInstance(act).logEvent("Actions", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupClicks" event naming the popup and the button pressed.
     */
    public void sendPopupClick(BaseActivity act, String name, String buttonclick) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Popupname", name);
            eventData.put("Action_button", buttonclick);

            AnalyticsTracker.getInstance(act).logEvent("PopupClicks", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event with the popup name; the Context must be a BaseActivity or the
     * cast fails and the event is dropped.
     */
    public void sendPopupView(Context act, String name) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber((BaseActivity) act, eventData);
            eventData.put("Popupname", name);

            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same as sendPopupView but also sends a title; the same BaseActivity cast applies.
     */
    public void sendPopupViewWithTitle(Context act, String name, String title) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber((BaseActivity) act, eventData);
            eventData.put("Popupname", name);
            eventData.put("Title", title);


            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event for a banner popup, named by the caller, with the banner's title,
     * id and image.
     */
    public void sendBannerPopup(BaseActivity act, String popupView, JSONObject banner) {
        try {

            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Popupname", popupView);
            eventData.put("bname", banner.optString("title"));
            eventData.put("bid", banner.optString("bid"));
            eventData.put("image_URL", banner.optString("img"));


            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends a "PopupView" event for the switch pack confirmation popup with the offer fields and
     * decrypted amount.
     */
    public void sendSwitchPackPopup(BaseActivity act, String type, JSONObject offerData) {
        try {
            // Unlike the other two switch-pack methods, the codec key here is built from the
            // "oauth" value in SecurePrefs, passed through SignatureHelper.oddChars, not from a
            // fixed string.
            SignatureHelper signatureHelper = new SignatureHelper();
            String oauth = SecurePrefs.getInstance(act).getString("oauth");
            Rc4Codec rc4Codec = new Rc4Codec(signatureHelper.oddChars(oauth));


            JSONObject eventData = new JSONObject();
            addNumber(act, eventData);
            eventData.put("Popupname", "Switch Pack purchase confirmation");
            eventData.put("Number", act.getMsisdn());

            eventData.put("OfferID", offerData.optString("offerid"));
            eventData.put("Activation_number", offerData.optString("offer_act_on"));
            eventData.put("Channel", "MOA");
            eventData.put("Offer Name", offerData.optString("offername"));
            // A decrypt failure, or a failure reading the stored value above, ends in the catch
            // and no popup event is sent.
            eventData.put("Amount", rc4Codec.decrypt(offerData.optString("amount")));
            eventData.put("Validity", "");
            eventData.put("Switch_pack_type", type);

            AnalyticsTracker.getInstance(act).logEvent("PopupView", eventData);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
