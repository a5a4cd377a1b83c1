// Part of the backend stand-in (see BackendServer): SIM registration (KYC), buying a number and the
// ownership-transfer check (and its form's ID types and NRC regions, townships and types, TransferofOwnership/getidtypes and
// getnrcmaster). The registration API (dealers' registersimapi: getidtypes, getnrcmaster,
// checkuserstatus, Upload/UploadFile (and the wallet registration's MOAImage/UploadFile), registerorverifysim, user/GetUserDetailsandStatus and a linked number's user/GetUserStatus) keeps each
// number's registration: the uploaded document files and the form, pending once submitted (approved, or rejected with its remarks, once reviewed; a rejected one is submitted anew). The numbers
// on sale are those of sim.json not yet reserved: findnumbers lists them, the buyer's form (docdetails, stores,
// the document uploads of nrcupload) ends in userinfo, which reserves the chosen one and answers the payment
// sources; BalancePayment takes its price from the main balance, reservesimMpitesen from the wallet of the M-Pitesan
// number given, with its PIN. Transfernrcchk answers the NRC the caller's number
// is registered with. The app encrypts the registration msisdn with Rc4Codec("YOUR_ENCRYPTION_KEY").
// A document type with "ocr": "Y" names the OCR service (its url, served at /ocr/) that reads an uploaded NRC photo with the
// token getprofile/GetOCRToken gives; this stand-in recognises no text, so it answers a photo as unreadable (400) and the
// app asks the user to type the document's details, or, where sim.json has an "ocrreading", answers that as what it read. The buyer's NRC regions, townships and types (getnrcdetails) are sim.json's.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.Rc4Codec;

public final class SimApi {

    /** The registrations by number (local form): the form fields as sent, "status" pending until reviewed. */
    public static final Map<String, JSONObject> registrations = new HashMap<>();
    /** The uploaded document files by the name the upload answered. */
    public static final Map<String, String> uploads = new HashMap<>();
    /** Numbers on sale (by uid) that a buyer has reserved, with the reservation's transaction id. */
    public static final Map<String, String> reserved = new HashMap<>();
    private static final Set<String> offered = new HashSet<>();
    private static final Set<String> ocrTokens = new HashSet<>();

    private SimApi() {
    }

    static void register(BackendServer server) {
        synchronized (registrations) {
            registrations.clear();
            uploads.clear();
            reserved.clear();
        }
        server.register("register/getidtypes", call -> Call.ok("").put("types", call.state.data("sim.json").getJSONArray("idtypes")));
        server.register("register/getnrcmaster", call -> Call.ok("").put("cities", call.state.data("sim.json").getJSONArray("cities"))
                .put("types", call.state.data("sim.json").getJSONArray("cardtypes")));
        server.register("register/checkuserstatus", SimApi::checkUserStatus);
        server.register("Upload/UploadFile", SimApi::upload);
        server.register("MOAImage/UploadFile", SimApi::upload);
        server.register("register/registerorverifysim", SimApi::register);
        server.register("user/GetUserDetailsandStatus", call -> status(call, "YOUR_ENCRYPTION_KEY"));
        server.register("user/GetUserStatus", call -> status(call, "REPLACE_WITH_ENCRYPTION_KEY")); // a linked number's (ManageAccountsFragment's opened row)
        server.register("reservemobileno/findnumbers", SimApi::findNumbers);
        server.register("reservemobileno/userinfo", SimApi::reserve);
        server.register("reservemobileno/docdetails", call -> Call.ok("").put("doctype", call.state.data("sim.json").getJSONArray("doctypes"))
                .put("simcollection", new JSONArray()).put("timeslots", new JSONArray()));
        server.register("reservemobileno/getnrcdetails", call -> Call.ok("").put("areas", call.state.data("sim.json").getJSONArray("cities"))
                .put("types", call.state.data("sim.json").getJSONArray("cardtypes")));
        server.register("getprofile/GetOCRToken", call -> {
            if (call.account() == null) return Call.sessionExpired();
            String token = "ocr" + System.nanoTime();
            synchronized (ocrTokens) {
                ocrTokens.add(token);
            }
            return Call.ok("").put("OCRToken", token);
        });
        server.register("reservemobileno/getstores", call -> Call.ok("").put("stores", call.state.data("sim.json").getJSONArray("stores")));
        server.register("reservemobileno/addressdet", call -> Call.ok("").put("states", new JSONArray()));
        server.register("moaimage/nrcupload", SimApi::nrcUpload);
        server.register("payment/BalancePayment", SimApi::pay);
        server.register("payment/reservesimMpitesen", SimApi::payFromWallet);
        server.register("TransferofOwnership/getidtypes", call -> Call.ok("").put("types", call.state.data("sim.json").getJSONArray("idtypes")));
        server.register("TransferofOwnership/getnrcmaster", call -> Call.ok("").put("cities", call.state.data("sim.json").getJSONArray("cities"))
                .put("types", call.state.data("sim.json").getJSONArray("cardtypes")));
        server.register("TransferofOwnership/Transfernrcchk", SimApi::transferCheck);
    }

    /** The OCR service: 401 without a token it gave, else sim.json's "ocrreading" as what it read, or 400 without one. */
    static void ocr(BackendState state, HttpExchange exchange) throws java.io.IOException {
        exchange.getRequestBody().readAllBytes();
        boolean known;
        synchronized (ocrTokens) {
            known = ocrTokens.contains(exchange.getRequestHeaders().getFirst("X-Auth-Token"));
        }
        byte[] read;
        try {
            JSONObject reading = state.data("sim.json").optJSONObject("ocrreading");
            read = reading == null ? null : new JSONObject().put("result", reading).toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new java.io.IOException(e);
        }
        if (known && read != null) {
            exchange.sendResponseHeaders(200, read.length);
            exchange.getResponseBody().write(read);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(known ? 400 : 401, -1);
        exchange.close();
    }

    private static String msisdn(Call call) {
        return msisdn(call, "YOUR_ENCRYPTION_KEY");
    }

    private static String msisdn(Call call, String key) {
        String hex = call.body.optString("msisdn");
        return BackendState.normalize(hex.isEmpty() ? "" : new Rc4Codec(key).decrypt(hex));
    }

    private static JSONObject checkUserStatus(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        synchronized (registrations) {
            if (stands(msisdn(call))) {
                return Call.status("3", "This number already has a registration in review");
            }
        }
        return Call.ok("Please fill in your details");
    }

    /** Whether the number holds a pending or approved registration (a rejected one is made again as a new one); under the lock. */
    private static boolean stands(String number) {
        JSONObject held = registrations.get(number);
        return held != null && !"rejected".equals(held.optString("status"));
    }

    private static JSONObject upload(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String name = "doc" + (uploads.size() + 1) + "-" + call.header("uploaded_file");
        synchronized (registrations) {
            uploads.put(name, call.header("msisdn"));
        }
        return Call.ok("Uploaded").put("fileName", name).put("virtualPath", name);
    }

    private static JSONObject register(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        JSONObject form = call.body;
        String number = msisdn(call);
        boolean passport = "2".equals(form.optString("idtype"));
        if (form.optString("name").trim().isEmpty() || form.optString("idvalue").trim().isEmpty()) {
            return Call.status("1", "Please enter your name and ID number");
        }
        synchronized (registrations) {
            if (!uploads.containsKey(form.optString("image1")) || (passport && !uploads.containsKey(form.optString("image2")))) {
                return Call.status("1", "Please upload your documents");
            }
            if (stands(number)) return Call.status("1", "This number is already registered");
            registrations.put(number, new JSONObject(form.toString()).put("status", "pending"));
        }
        return Call.ok("Your registration has been submitted. We will review it within 24 hours.");
    }

    private static JSONObject status(Call call, String key) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String number = call.body.optString("msisdn").isEmpty() ? account.msisdn : msisdn(call, key);
        return status(number, Call.ok(""));
    }

    /** The number's registration in the status answer: its statusinfo and, once approved, its details rows. */
    private static JSONObject status(String number, JSONObject answer) throws Exception {
        JSONObject registration;
        synchronized (registrations) {
            registration = registrations.get(number);
        }
        JSONObject info = new JSONObject();
        if (registration == null) { // its button (buttontitle on a linked number's card, btntxt on My info) opens the registration
            info.put("userstatuscode", 500).put("title", "Not registered").put("message", "Register your SIM")
                    .put("buttontitle", "Register now").put("btntxt", "Register now").put("url", "ALL##REDIRECT##simregistration")
                    .put("bonusmsg", "Register this SIM with your ID to keep it in use");
        } else if ("approved".equals(registration.optString("status"))) {
            info.put("userstatuscode", 0).put("title", "Registered").put("message", "Your SIM is registered")
                    .put("statusmsg", "Registered with ID " + registration.optString("idvalue"));
            // the registration's details, as My info lists them (the status row shows the statusmsg)
            answer.put("details", new JSONArray().put(new JSONObject().put("name", "Name").put("value", registration.optString("name")))
                    .put(new JSONObject().put("name", "ID number").put("value", registration.optString("idvalue")))
                    .put(new JSONObject().put("name", "Status").put("click", "Y")));
        } else if ("rejected".equals(registration.optString("status"))) { // the review's reasons in its remarks
            info.put("userstatuscode", 3).put("title", "Rejected").put("message", "Your registration was not accepted")
                    .put("remarks", registration.optString("remarks")).put("buttontitle", "Register again")
                    .put("btntxt", "Register again").put("url", "ALL##REDIRECT##simregistration");
        } else {
            info.put("userstatuscode", 4).put("title", "Pending")
                    .put("message", "Your registration is pending review");
        }
        return answer.put("statusinfo", info);
    }

    /**
     * The number's registration as the profile answer carries it (b2bsimregdetails, which My info lists for a subscriber
     * not B2B): the status's title over its details rows (a status row alone until approved), whose status row shows statusmsg;
     * profileicontext, the profile's approval badge (approve_status_bg), only once approved.
     */
    static JSONObject profileDetails(String number) throws Exception {
        JSONObject status = status(number, new JSONObject());
        JSONObject info = status.getJSONObject("statusinfo");
        JSONArray details = status.optJSONArray("details");
        return new JSONObject().put("sectionname", info.getString("title")).put("profileicontext", info.getInt("userstatuscode") == 0 ? info.getString("title") : "")
                .put("statusmsg", info.optString("statusmsg", info.getString("message")))
                .put("details", details != null ? details : new JSONArray().put(new JSONObject().put("name", "Status").put("click", "Y")));
    }

    private static JSONObject findNumbers(Call call) throws Exception {
        String wanted = call.body.optString("rmob");
        JSONArray found = new JSONArray();
        JSONArray numbers = call.state.data("sim.json").getJSONArray("numbers");
        synchronized (registrations) {
            for (int i = 0; i < numbers.length(); i++) {
                JSONObject number = numbers.getJSONObject(i);
                if (number.getString("mobileno").contains(wanted) && !reserved.containsKey(number.getString("uid"))) {
                    found.put(number);
                    offered.add(number.getString("uid"));
                }
            }
        }
        if (found.length() == 0) return Call.status("1", "No numbers match " + wanted);
        return Call.ok("").put("transid", "T" + System.nanoTime())
                .put("levels", new JSONArray().put(new JSONObject().put("name", "Numbers").put("mobiles", found)));
    }

    private static JSONObject reserve(Call call) throws Exception {
        String number = call.body.optString("reserveno");
        String transId = "R" + System.nanoTime();
        synchronized (registrations) {
            if (!offered.contains(number) || reserved.containsKey(number)) {
                return Call.status("1", "This number is no longer available");
            }
            reserved.put(number, transId);
        }
        return Call.ok("Number reserved").put("transid", transId)
                .put("paytypes", call.state.data("sim.json").getJSONArray("paytypes"));
    }

    private static JSONObject nrcUpload(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        String name = "id" + (uploads.size() + 1) + "-" + call.header("uploaded_file");
        synchronized (registrations) {
            uploads.put(name, call.account().msisdn);
        }
        return Call.ok("Uploaded").put("imgname", name);
    }

    /** Main-balance payment of a reservation: the number's price leaves the buyer's balance and the number is sold. */
    private static JSONObject pay(Call call) throws Exception {
        Account buyer = call.account();
        if (buyer == null) return Call.sessionExpired();
        return sell(call, buyer, false);
    }

    /** The reserved number paid from the wallet of the M-Pitesan number given, with its PIN (both encrypted with the token's even characters). */
    private static JSONObject payFromWallet(Call call) throws Exception {
        if (call.account() == null) return Call.sessionExpired();
        Rc4Codec codec = call.evenKey();
        Account payer = call.state.account(codec.decrypt(call.body.optString("mpitesennumber")));
        if (payer.mpin.isEmpty() || !payer.mpin.equals(codec.decrypt(call.body.optString("mpin")))) {
            return Call.status("1", "The M-Pitesan PIN is not correct");
        }
        return sell(call, payer, true);
    }

    /** The number reserved under the call's transid, paid from the payer's main balance or M-Pitesan wallet. */
    private static JSONObject sell(Call call, Account buyer, boolean wallet) throws Exception {
        String transId = call.body.optString("transid");
        JSONArray numbers = call.state.data("sim.json").getJSONArray("numbers");
        synchronized (registrations) {
            for (int i = 0; i < numbers.length(); i++) {
                JSONObject number = numbers.getJSONObject(i);
                if (!transId.equals(reserved.get(number.getString("uid")))) continue;
                long price = Long.parseLong(number.getString("price").replaceAll("[^0-9]", ""));
                if (wallet) {
                    if (buyer.wallet < price) return Call.status("1", "Your M-Pitesan balance is not enough for this number");
                    buyer.wallet -= price;
                } else {
                    if (buyer.balance < price) return Call.status("4012", "Your balance is not enough for this number. Please top up.");
                    buyer.balance -= price;
                }
                reserved.put(number.getString("uid"), "sold");
                buyer.record("buynumber", "New number " + number.getString("mobileno"), -price);
                return Call.ok("You have bought " + number.getString("mobileno") + ". Collect your SIM at the store you chose.");
            }
        }
        return Call.status("1", "This reservation has expired");
    }

    private static JSONObject transferCheck(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        JSONObject registration;
        synchronized (registrations) {
            registration = registrations.get(account.msisdn);
        }
        if (registration == null) return Call.status("1", "No registration was found for your number");
        return Call.ok("").put("nrcnumber", registration.optString("idvalue"));
    }
}
