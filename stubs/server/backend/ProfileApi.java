// Part of the backend stand-in (see BackendServer): the logged-in subscriber's profile
// (GetProfile/UserProfile, types get/update/removepic, as UserProfileManager and ApiRequests send them; the picture
// uploaded to MOAImage/UploadImage, kept by the stand-in and named in the profile's "img" as https://portal.example/pics/<name>),
// the settings page's toggles kept per subscriber (roaming: GetProfile/GetRoamingStatus, SetRoamingStatus;
// do not disturb: DND/DNDStatusChk, DND/DirectoryService)
// and the M-Pitesan PIN (custRegistration/BasicRegWithMPIN, from MPIN; a wallet registration's form, its ID and
// document files, is kept in the profile); the e-mail check (GetProfile/sendmail) sends the verification link to the
// profile's e-mail, recorded in the history. Each profile answer carries the subscriber's SIM registration as SimApi holds
// it (b2bsimregdetails), which My info lists for a subscriber who is not B2B.
package backend;

import org.json.JSONObject;

final class ProfileApi {

    private static final String[] PROFILE_FIELDS = {"nickname", "lang", "img", "latitude", "longitude",
            "homeaddr", "dob", "gender"};

    private ProfileApi() {
    }

    static void register(BackendServer server) {
        server.register("GetProfile/UserProfile", ProfileApi::profile);
        server.register("MOAImage/UploadImage", ProfileApi::picture);
        server.register("GetProfile/sendmail", ProfileApi::verifyEmail);
        server.register("custRegistration/BasicRegWithMPIN", ProfileApi::createPin);
        server.register("GetProfile/GetRoamingStatus", call -> toggle(call, "roamingStatus", null, "roaming"));
        server.register("GetProfile/SetRoamingStatus", call -> toggle(call, "roamingStatus", "roaming", "roaming"));
        server.register("DND/DNDStatusChk", call -> toggle(call, "directoryservice", null, "dnd"));
        server.register("DND/DirectoryService", call -> toggle(call, "directoryservice", "status", "dnd"));
    }

    /**
     * A settings toggle kept in the subscriber's profile under key ("1" on, else off): set from the request's
     * field when one is named ("1" or "0", else refused), answered under the field the app reads.
     */
    private static JSONObject toggle(Call call, String answerField, String requestField, String key) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String desc = "Success";
        if (requestField != null) {
            String status = call.body.optString(requestField);
            if (!status.matches("[01]")) return Call.status("1", "Unknown status");
            account.profile.put(key, status);
            desc = ("dnd".equals(key) ? "Do not disturb" : "Roaming") + ("1".equals(status) ? " is now on" : " is now off");
        }
        return Call.ok(desc).put(answerField, "1".equals(account.profile.optString(key)) ? "1" : "0");
    }

    private static JSONObject profile(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String type = call.body.optString("type");
        String desc = "Success";
        if ("update".equalsIgnoreCase(type)) {
            account.updateProfile(call.body, PROFILE_FIELDS);
            // the date of birth comes as yyyy-mm-dd and is kept as the profile screens read it, dd-mm-yyyy
            account.profile.put("dob", account.profile.optString("dob").replaceAll("^(\\d{4})-(\\d{2})-(\\d{2})$", "$3-$2-$1"));
            // The alternate number comes encrypted with the session token; the e-mail is sent as email_id, read as emailid.
            if (call.body.has("altno")) account.profile.put("altno", call.decryptWithToken(call.body.optString("altno")));
            if (call.body.has("email_id")) account.profile.put("emailid", call.body.optString("email_id"));
            desc = "Your profile has been updated";
        } else if ("removepic".equalsIgnoreCase(type)) {
            account.profile.put("img", "");
            desc = "Your profile picture has been removed";
        } else if (!"get".equalsIgnoreCase(type)) {
            return Call.status("1", "Unknown request type");
        }
        return answer(account, desc);
    }

    private static JSONObject verifyEmail(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String email = account.profile.optString("emailid");
        if (email.isEmpty()) return Call.status("1", "Please add your e-mail ID to your profile first");
        account.record("verifyemail", email, 0);
        return Call.ok("A verification link has been sent to " + email);
    }

    private static JSONObject picture(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        byte[] picture = call.filePart();
        if (picture.length == 0) return Call.status("1", "Please choose a picture");
        String name = account.msisdn + "-" + (call.state.pictures.size() + 1) + ".jpg";
        call.state.pictures.put(name, picture);
        account.profile.put("img", "https://portal.example/pics/" + name);
        return answer(account, "Your profile picture has been updated");
    }

    private static JSONObject answer(Account account, String desc) throws Exception {
        JSONObject mptProfile = new JSONObject()
                .put("status_code", account.mpin.isEmpty() ? "1" : "0")
                .put("current_level", account.walletLevel) // fully registered (the level a wallet feature asks for) unless set
                .put("name", account.profile.optString("nickname")) // the wallet's holder, as his registration named him
                .put("updgrade_txt", "");
        return Call.ok(desc)
                .put("profile", account.profileCopy())
                .put("mpt_profile", mptProfile)
                .put("notregbid", "")
                .put("b2bsimregdetails", SimApi.profileDetails(account.msisdn));
    }

    /** The PIN arrives encrypted with oddChars(oauth token), twice; both must agree and be 4-6 digits. */
    private static JSONObject createPin(Call call) throws Exception {
        Account account = call.account();
        if (account == null) return Call.sessionExpired();
        String pin = call.decryptWithToken(call.body.optString("mpin"));
        String confirm = call.decryptWithToken(call.body.optString("confirm_mpin"));
        if (!pin.matches("[0-9]{4,6}")) return Call.status("1", "The PIN must be 4 to 6 digits");
        if (!pin.equals(confirm)) return Call.status("1", "The PINs do not match");
        boolean created = account.mpin.isEmpty();
        account.mpin = pin;
        if (call.body.has("name")) account.profile.put("nickname", call.body.optString("name"));
        account.updateProfile(call.body, "dob", "gender", "address", "idtype", "idvalue", "image1", "image2");
        account.profile.put("is_moa_profile_avbl", "true");
        account.record("mpin", created ? "M-Pitesan PIN created" : "M-Pitesan PIN changed", 0);
        return Call.ok(created ? "Your M-Pitesan PIN has been created" : "Your M-Pitesan PIN has been changed");
    }
}
