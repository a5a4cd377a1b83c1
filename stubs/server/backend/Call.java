// Part of the backend stand-in (see BackendServer): one request as an endpoint sees it, with the
// keys the app derives from its headers (X-IMI-UID, X-IMI-OAUTH) to encrypt fields and sign bodies.
package backend;

import com.sun.net.httpserver.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.Rc4Codec;
import app.core.SignatureHelper;

public final class Call {

    public final JSONObject body;
    public final BackendState state;
    private final String rawBody;
    private final byte[] raw;
    private final Headers headers;
    private final SignatureHelper signer = new SignatureHelper();

    Call(Headers headers, String rawBody, byte[] raw, BackendState state) throws Exception {
        this.headers = headers;
        this.rawBody = rawBody;
        this.raw = raw;
        this.state = state;
        this.body = rawBody.trim().startsWith("{") ? new JSONObject(rawBody) : new JSONObject();
    }

    public String header(String name) {
        String value = headers.getFirst(name);
        return value == null ? "" : value;
    }

    /** The bytes of the file a multipart upload carries (app.network.FileUploader's one part); empty when none. */
    public byte[] filePart() {
        String text = new String(raw, java.nio.charset.StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4, end = text.lastIndexOf("\r\n--");
        return start < 4 || end < start ? new byte[0] : java.util.Arrays.copyOfRange(raw, start, end);
    }

    /** The caller's account, from the token it sends; null when it holds no live token. */
    public Account account() {
        return state.accountForToken(header("X-IMI-OAUTH"));
    }

    /** Fields the app encrypts with Rc4Codec(oddChars(X-IMI-UID)) and decrypts the same way. */
    public String decryptWithUid(String hex) {
        return new Rc4Codec(signer.oddChars(header("X-IMI-UID"))).decrypt(hex);
    }

    public String encryptWithUid(String text) {
        return new Rc4Codec(signer.oddChars(header("X-IMI-UID"))).encrypt(text);
    }

    /** Fields the app encrypts with Rc4Codec(oddChars(oauth token)). */
    public String decryptWithToken(String hex) {
        return new Rc4Codec(signer.oddChars(header("X-IMI-OAUTH"))).decrypt(hex);
    }

    public String encryptWithToken(String text) {
        return new Rc4Codec(signer.oddChars(header("X-IMI-OAUTH"))).encrypt(text);
    }

    /** The codec of fields the app encrypts with Rc4Codec(evenChars(oauth token)). */
    public Rc4Codec evenKey() {
        return new Rc4Codec(signer.evenChars(header("X-IMI-OAUTH")));
    }

    /**
     * The X-IMI-OAUTH response header ApiRequest.verifyHash expects: requests signed with
     * X-IMI-SIGNATURE alone or with a "REQBODY=" body hash get the "REQBODY=" form back, others the plain form
     * (a signature the caller set itself beside its X-IMI-HASH does not count: the hash's form does).
     */
    String responseHash(String text) {
        String salt = signer.oddChars(header("X-IMI-UID"));
        String bodyHash = signer.sha512Hex("REQBODY=" + rawBody + "&SALT=" + signer.oddChars(header("X-IMI-OAUTH")));
        if (header("X-IMI-HASH").isEmpty() ? !header("X-IMI-SIGNATURE").isEmpty() : bodyHash.equalsIgnoreCase(header("X-IMI-HASH"))) {
            return signer.sha512Hex("REQBODY=" + text + "&SALT=" + salt);
        }
        return signer.sha512Hex(text + "&salt=" + salt);
    }

    /** {"status_code": code, "status_desc": desc}, the frame of every answer. */
    public static JSONObject status(String code, String desc) throws Exception {
        return new JSONObject().put("status_code", code).put("status_desc", desc);
    }

    public static JSONObject ok(String desc) throws Exception {
        return status("0", desc);
    }

    /** The first entry of a data list whose field key holds this value, or null. */
    public static JSONObject first(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        }
        return null;
    }

    /** The answer to a request that needs a login and has none: ApiRequest treats 996 as session expiry. */
    public static JSONObject sessionExpired() throws Exception {
        return status("996", "Session expired, please log in again");
    }
}
