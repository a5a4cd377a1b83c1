/*
 * Supports the document-scan (OCR) flow as a singleton. Process-wide OCR settings live in static
 * fields, an OCR token is fetched and stored in SecurePrefs under X-Subject-Token, and resized,
 * Base64-encoded images are uploaded with that token as the X-Auth-Token header. resolveCertName
 * triggers requestOcrToken when OCR applies to the current screen, and the reply arrives in
 * onApiResponse with request code 32. The three upload methods read the token from SecurePrefs at
 * send time, so they send whatever was saved last, and their replies go to the caller's listener
 * rather than to this class.
 */
package com.pelnora.selfcare.utils;

import app.core.HeaderMap;
import app.core.ImageResizer;
import app.core.SecurePrefs;

import ApiCallbacks.ResponseListener;
import app.network.ApiRequest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.rfgaemtns.BuyNumberMyanmarNat;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.rfgaemtns.TransferMyanmarNat;
import com.pelnora.selfcare.rfgaemtns.simregistration.RegistrationSIM;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocScanner implements ResponseListener
{
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DocScanner instance;
    /**
     * Global OCR switch: when true, resolveCertName requests a token on the listed screens
     * whatever the per-document flags say, and uploadImageForOcr sends images to ocrUrl.
     */
    public static boolean ocrEnabled;
    public static String ocrLanguage = "";

    /**
     * Endpoint used only by uploadImageForOcr; the other uploads take their URL from the
     * certificate object.
     */
    public static String ocrUrl = "";

    public static DocScanner getInstance()
    {
        if (instance == null)
        {
            instance = new DocScanner();
        }
        return instance;
    }

    public static void setOcrLanguage( String ocrLanguage)
    {
        DocScanner.ocrLanguage = ocrLanguage;
    }

    public static void setOcrEnabled(boolean ocrEnabled)
    {
        DocScanner.ocrEnabled = ocrEnabled;
    }

    /**
     * Sets switch, language and URL together; ocrUrl can be set only here.
     */
    public static synchronized void configure(boolean enabled,  String language, String url) {
        DocScanner.ocrEnabled = enabled;
        DocScanner.ocrLanguage = language;
        DocScanner.ocrUrl = url;

    }

    @Override
    public void onApiResponse(int requestCode, Object responseData, boolean isError, Object requestData) {
        // Only request code 32, the token request, is handled; requestData is cast to Context,
        // matching the context requestOcrToken passes to setResponseObject.
        if (requestCode == 32) {
            try {
                JSONObject responseObj = (JSONObject) responseData;
                String statusCode = responseObj.optString("status_code");
                // The token is saved only when status_code is "0"; any other status leaves the
                // previously saved token in place.
                if (statusCode.equalsIgnoreCase("0")) {
                    String ocrToken = responseObj.optString("OCRToken");
                    SecurePrefs.getInstance( ((Context) requestData)).putString("X-Subject-Token",ocrToken);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    @Override
    public void onError2(int requestCode, String message)
    {

    }

    /**
     * Reads the whole file in 8 KB chunks and returns it encoded with Base64.DEFAULT, which
     * inserts line breaks; a missing or unreadable file is logged and yields an empty string.
     */
    public String encodeFileToBase64(String path)
    {
        try (InputStream inputStream = new FileInputStream(path))
        {

            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            while ((bytesRead = inputStream.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }

            byte[] byteArray = output.toByteArray();

            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return "";
    }

    public void requestOcrToken(Context context,String lang)
    {
        try
        {
            // The language is inserted into the JSON text without escaping, so it must not contain
            // quotes or backslashes.
            String reqBody ="{\"lang\":\""+lang+"\",\"channel\":\"ODP\"}";
            ApiRequest request = new ApiRequest(context, this);
            // Sent without hash check or progress display, with the context attached as the
            // response object that onApiResponse reads back.
            request.skipHashCheck();
            request.hideProgress();
            request.setResponseObject(context);
            request.sendRequest(32, "getocrtoken", reqBody);
        }
        catch (Exception ex)
        {
            AppLogger.logException(ex);
        }
    }

    /**
     * Scans docTypes once for two things: whether OCR applies, and the name of the certtype 10004
     * entry, where the last non-empty name wins. OCR applies only when parent is one of the three
     * listed screens and either the global switch is on or an entry's ocr flag is Y, and then one
     * token request is sent after the loop. Example: [{certtype 10004, name "A"}, {certtype 1, ocr
     * "Y"}] on a RegistrationSIM screen returns "A" and sends one token request.
     */
    public String resolveCertName(Context context, JSONArray docTypes, Parent parent, String lang)
    {
        String certName="";
        try
        {
            boolean flag = false;
            if (docTypes != null && docTypes.length() > 0)
            {
                for (int i = 0; i < docTypes.length(); i++)
                {
                    JSONObject jsonObject = docTypes.getJSONObject(i);
                    if ((parent instanceof TransferMyanmarNat || parent instanceof BuyNumberMyanmarNat || parent instanceof RegistrationSIM) && (DocScanner.ocrEnabled || "Y".equalsIgnoreCase(jsonObject.optString("ocr"))))
                    {
                        flag = true;
                    }
                    String certType = jsonObject.optString("certtype");
                    if ("10004".equalsIgnoreCase(certType) && !TextUtils.isEmpty(jsonObject.optString("name")))
                    {
                        certName = jsonObject.optString("name");
                    }
                }
                if (flag)
                {
                    requestOcrToken(context, lang);
                }
            }
        }
        catch (JSONException ex)
        {
           AppLogger.logException(ex);
        }
        // Without a named 10004 entry, including when docTypes is null or empty, the localized
        // nrc_text string is returned.
        if (TextUtils.isEmpty(certName))
        {
            certName = context.getString(R.string.nrc_text);
        }
        return certName;
    }


    public void uploadCertImage(int requestCode, Context context, String imagePath, JSONObject certObj, ResponseListener responseListener) {
        try
        {
            String url = certObj.optString("url");
            if ("Y".equalsIgnoreCase(certObj.optString("ocr")) ) {
                int certType = certObj.optInt("certtype");
                int type = certObj.optInt("type");
                if ((type == 1) || (certType==10004) ) {
                    imagePath = imagePath.replace("file://", "");
                    ImageResizer imageResizer = new ImageResizer(context);
                    String imagePath2 =  imageResizer.resizeImage(imagePath, 100);
                    String encodedStr = encodeFileToBase64(imagePath2);
                    String accessToken = SecurePrefs.getInstance(context).getString("X-Subject-Token");
                    JSONObject json = new JSONObject();
                    json.put("image",encodedStr);
                    HeaderMap extheader = new HeaderMap();
                    extheader.putString("X-Auth-Token",accessToken);
                    ApiRequest apiRequest = new ApiRequest(context, responseListener);
                    apiRequest.skipHashCheck();
                    apiRequest.setExtraHeaders(extheader);
                    // Certtype 10004 or 1 sends only the image; every other certtype can reach
                    // here only through type 1 and also asks for convert_unicode.
                    if (certType==10004 || certType==1) {
                        apiRequest.sendRequest(requestCode, url, json.toString());
                    }else {
                        json.put("convert_unicode",true);
                        apiRequest.sendRequest(requestCode, url, json.toString());
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(ex);
        }
    }


    /**
     * Same pipeline as uploadCertImage, but gated only on ocr Y and type 1, and it always sets
     * convert_unicode.
     */
    public void uploadOcrImage(int requestCode, Context context, String imagePath, JSONObject certObj, ResponseListener responseListener) {
        try
        {
            if ("Y".equalsIgnoreCase(certObj.optString("ocr"))) {
                int type = certObj.optInt("type");
                if (type == 1) {
                    String url = certObj.optString("url");
                    imagePath = imagePath.replace("file://", "");
                    ImageResizer imageResizer = new ImageResizer(context);
                    String imagePath2 =  imageResizer.resizeImage(imagePath, 100);
                    String encodedStr = encodeFileToBase64(imagePath2);

                    String accessToken = SecurePrefs.getInstance(context).getString("X-Subject-Token");

                    JSONObject json = new JSONObject();
                    json.put("convert_unicode",true);
                    json.put("image",encodedStr);

                    HeaderMap extheader = new HeaderMap();
                    extheader.putString("X-Auth-Token",accessToken);

                    ApiRequest apiRequest = new ApiRequest(context, responseListener);
                    apiRequest.skipHashCheck();
                    apiRequest.setExtraHeaders(extheader);
                    apiRequest.sendRequest(requestCode, url, json.toString());
                }
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(ex);
        }
    }



    /**
     * Gated on the global switch instead of a certificate object and posts to ocrUrl, without
     * convert_unicode.
     */
    public void uploadImageForOcr(int requestCode, Context context, String imagePath, ResponseListener responseListener) {
        try
        {
            if (DocScanner.ocrEnabled){
                imagePath = imagePath.replace("file://", "");
                ImageResizer imageResizer = new ImageResizer(context);
                String imagePath2 =  imageResizer.resizeImage(imagePath, 100);
                String encodedStr = encodeFileToBase64(imagePath2);

                String accessToken = SecurePrefs.getInstance(context).getString("X-Subject-Token");

                JSONObject json = new JSONObject();
                json.put("image",encodedStr);

                HeaderMap extheader = new HeaderMap();
                extheader.putString("X-Auth-Token",accessToken);

                ApiRequest apiRequest = new ApiRequest(context, responseListener);
                apiRequest.skipHashCheck();
                apiRequest.setExtraHeaders(extheader);
                apiRequest.sendRequest(requestCode, ocrUrl, json.toString());
            }
        }
        catch (Exception ex)
        {
            AppLogger.logException(ex);
        }
    }
}
