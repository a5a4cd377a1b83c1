/*
 * Takes the server's app configuration JSON, stores its values in SecurePrefs, and asks other
 * managers to check their cached content against the refresh values it carries. parseConfig is the
 * entry point. It stores the user-type flags, runs saveAppConfig (which also starts the top-up
 * request) and passes refresh values to the banner, page, domain, strings, splash and footer
 * managers. It then runs saveZipFiles, which builds the shared decryptor from X-IMI-UID. Only
 * after that are the live-chat values, the debug-log numbers and the SDK secret run through that
 * decryptor, so saveZipFiles has to come first in each pass.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ApiCallbacks.ResponseListener;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigParser {

   /**
    * Created anew by saveZipFiles on each call that finds zipFileInfos, and read by decryptPaths,
    * decryptMsisdns, saveSdkKeys and parseConfig. Until it is set it is null, so a decrypt call
    * throws, and the exception is caught and logged either by that method or by parseConfig.
    */
   private Rc4Codec decryptor;

   /**
    * Sends a request only when an oauth value is stored. A response is saved only when it carries
    * a success status; errors are ignored.
    */
   private static void fetchTopupConfig(Context context) {
      try {
         if (!TextUtils.isEmpty(SecurePrefs.getInstance(context).getString("oauth"))) {
            int cacheType = AppUtils.getValueSyncState(context, "TopupRefershTime");
            AppLogger.logInfo("Topupdetails ", "Topupdetails: cacheType in AppConfigurations: " + cacheType);
            // A sync state of 3 skips the request; any other value fetches with cache state 7.
            if (cacheType != 3) {
               ApiRequests.getInstance().getFastTopUpDetails(context, 7, new ResponseListener() {
                  @Override
                  public void onApiResponse(int id, Object res, boolean iscache, Object extra) {
                     JSONObject jsonObject = (JSONObject) res;
                     if (AppUtils.isStatusSuccess(jsonObject)) {
                        SecurePrefs.getInstance(context).putString("buypack_menu_itemid", jsonObject.optString("buypack_menu_itemid"));
                        // Copies the TopupRefershTime value that saveAppConfig just stored into
                        // the _local key, recording which server value the saved top-up data
                        // belongs to.
                        SecurePrefs.getInstance(context).putString("TopupRefershTime_local", SecurePrefs.getInstance(context).getString("TopupRefershTime"));
                        // changepnconfig and searchhints are written only when present, so a
                        // response without them keeps the earlier stored values.
                        JSONObject jsonObjectc = jsonObject.optJSONObject("changepnconfig");
                        if (jsonObjectc != null) {
                           SecurePrefs.getInstance(context).putString("changepnconfig", jsonObjectc.toString());
                        }
                        String searchHints = jsonObject.optString("searchhints");
                        if (!TextUtils.isEmpty(searchHints)) {
                           SecurePrefs.getInstance(context).putString("searchhints", searchHints);
                        }
                     }
                  }

                  @Override
                  public void onError2(int id, String error) {

                  }
               }, 777, false);
            }
         }
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Replaces path and updatedpath in each zipFileInfos entry with the decryptor's output before
    * deciding whether to download it. The whole array, modified in place, is then stored, so the
    * saved list holds the processed paths. When zipFileInfos is absent nothing is stored and the
    * decryptor is left as it was.
    */
   public void saveZipFiles(Context context, JSONObject jsonObject, boolean isMiniInfo) {
      try {
         AppLogger.logInfo("ZIP FILE INFOs", "ZIP FILE INFOs: BEFORE: " + jsonObject.optJSONArray("zipFileInfos"));
         if (jsonObject.has("zipFileInfos")) {
            JSONArray jsonArray = jsonObject.optJSONArray("zipFileInfos");
            String uid = jsonObject.optString("X-IMI-UID");
            decryptor = new Rc4Codec(new SignatureHelper().oddChars(uid));

            if (jsonArray != null && jsonArray.length() > 0) {
               for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject obj = jsonArray.getJSONObject(i);
                  decryptPaths(obj);
                  // In a mini-info response, entries with id 7, 8, 9, 4 or 2 are not downloaded,
                  // but their paths are still processed and they still go into the stored list.
                  if (isMiniInfo && ("7".equalsIgnoreCase(obj.optString("id")) || "8".equalsIgnoreCase(obj.optString("id"))
                          || "9".equalsIgnoreCase(obj.optString("id")) || "4".equalsIgnoreCase(obj.optString("id"))
                          || "2".equalsIgnoreCase(obj.optString("id")))) {
                  } else {
                     // Entry 7 is downloaded only if topupnative ends up other than Y. A server
                     // value of Y, a blank updateddate or path, or the SM-G850F model each force
                     // Y. For example, topupnative N with both fields filled, on another model,
                     // triggers the download.
                     if ("7".equalsIgnoreCase(obj.optString("id"))) {
                        SecurePrefs.getInstance(context).putString("topupnative", obj.optString("topupnative"));
                        if (obj.optString("updateddate").trim().isEmpty() ||
                                obj.optString("path").trim().isEmpty()) {
                           SecurePrefs.getInstance(context).putString("topupnative", "Y");
                        }
                        if (Build.MODEL.equalsIgnoreCase("SM-G850F")) {
                           SecurePrefs.getInstance(context).putString("topupnative", "Y");
                        }
                        if (!SecurePrefs.getInstance(context).getString("topupnative").equalsIgnoreCase("Y")) {
                           AppUtils.createDownloadRequest(context, null, obj, false);
                        }
                     } else {
                        AppUtils.createDownloadRequest(context, null, obj, false);
                     }
                  }
               }
            }

            // The key depends on isMiniInfo, so a mini response does not overwrite the full list.
            if (isMiniInfo) {
               SecurePrefs.getInstance(context).putString("offlinedwnslistMini", jsonArray.toString());
            } else {
               SecurePrefs.getInstance(context).putString("offlinedwnslist", jsonArray.toString());
            }

            AppLogger.logInfo("ZIP FILE INFOs", "ZIP FILE INFOs: AFTER: " + jsonObject.optJSONArray("zipFileInfos"));
         }

      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Fields missing from the response are stored as empty strings, because that is optString's
    * default, so they clear earlier values. The nudge flags, applaunch, main_balance and
    * moa_vip_popup_shown are reset to fixed values on every call rather than read from the
    * response.
    */
   private void saveAppConfig(Context context, JSONObject jsonObject) {
      try {
         // crm_language is used only when no language is stored, so an existing choice survives
         // later configs.
         if (SecurePrefs.getInstance(context).getString("language").trim().isEmpty()) {
            SecurePrefs.getInstance(context).putString("language", jsonObject.optString("crm_language"));
         }
         SecurePrefs.getInstance(context).putString("showocoinrefreshtime", jsonObject.optString("showocoinrefreshtime"));
         SecurePrefs.getInstance(context).putString("isVisionEnabled", jsonObject.optString("isVisionEnabled"));
         SecurePrefs.getInstance(context).putString("PaymentPanelIntegration", jsonObject.optString("PaymentPanelIntegration"));
         SecurePrefs.getInstance(context).putBoolean("skip_kyc_form_l2", jsonObject.optBoolean("skip_kyc_form_l2"));
         SecurePrefs.getInstance(context).putString("simlimitcheck", jsonObject.optString("simlimitcheck"));
         SecurePrefs.getInstance(context).putString("restrict_chars", jsonObject.optString("restrict_chars"));
         SecurePrefs.getInstance(context).putString("showqbrefreshtime", jsonObject.optString("showqbrefreshtime"));
         SecurePrefs.getInstance(context).putString("pageloaderstime", jsonObject.optString("pageloaderstime"));
         // Has to be stored before fetchTopupConfig, whose callback copies this value to
         // TopupRefershTime_local.
         SecurePrefs.getInstance(context).putString("TopupRefershTime", jsonObject.optString("TopupRefershTime"));
         fetchTopupConfig(context);
         SecurePrefs.getInstance(context).putString("mptcachetime", jsonObject.optString("mptcachetime"));
         SecurePrefs.getInstance(context).putString("mptcacherefresh", jsonObject.optString("mptcacherefresh"));
         SecurePrefs.getInstance(context).putString("checksimregstatus", jsonObject.optString("checksimregstatus"));
         SecurePrefs.getInstance(context).putString("buypackstime", jsonObject.optString("buypackstime"));
         // The one buypackstime value seeds three keys, and settingspagetime below is handled the
         // same way.
         SecurePrefs.getInstance(context).putString("buypackstime1", jsonObject.optString("buypackstime"));
         SecurePrefs.getInstance(context).putString("buypackstime2", jsonObject.optString("buypackstime"));
         SecurePrefs.getInstance(context).putString("popupstime", jsonObject.optString("popupstime"));
         SecurePrefs.getInstance(context).putString("fragments", jsonObject.optString("fragments"));
         SecurePrefs.getInstance(context).putString("nudge", jsonObject.optString("nudge"));
         SecurePrefs.getInstance(context).putString("nudgeapplaunch", "n");
         SecurePrefs.getInstance(context).putString("nudgeapprefresh", "n");
         SecurePrefs.getInstance(context).putString("nudgeapprevisit", "n");
         SecurePrefs.getInstance(context).putString("applaunch", "n");
         SecurePrefs.getInstance(context).putString("showlocation", jsonObject.optString("location"));
         SecurePrefs.getInstance(context).putString("settingspagetime", jsonObject.optString("settingspagetime"));
         SecurePrefs.getInstance(context).putString("settingspagetime1", jsonObject.optString("settingspagetime"));
         SecurePrefs.getInstance(context).putString("settingspagetime2", jsonObject.optString("settingspagetime"));
         SecurePrefs.getInstance(context).putString("homesectionstime", jsonObject.optString("homesectionstime"));
         SecurePrefs.getInstance(context).putString("inappziptime", jsonObject.optString("inappziptime"));
         // The value is stored first and then also passed directly to
         // InAppZipManager.checkZipUpdate.
         InAppZipManager.getInstance().checkZipUpdate(context, jsonObject.optString("inappziptime"));
         SecurePrefs.getInstance(context).putString("playsectiontime", jsonObject.optString("playsectiontime"));
         SecurePrefs.getInstance(context).putString("vipsectiontime", jsonObject.optString("vipsectiontime"));
         SecurePrefs.getInstance(context).putString("ooredooplaytabstime", jsonObject.optString("ooredooplaytabstime"));
         SecurePrefs.getInstance(context).putString("serverTime", jsonObject.optString("serverTime"));
         SecurePrefs.getInstance(context).putString("debugLogEndtime", jsonObject.optString("debugLogEndtime"));
         SecurePrefs.getInstance(context).putString("debugLogIntInMin", jsonObject.optString("debugLogIntInMin"));
         SecurePrefs.getInstance(context).putString("buypacktabs_refreshids", jsonObject.optString("buypacktabs_refreshids"));
         SecurePrefs.getInstance(context).putString("buypackstab_refreshtime", jsonObject.optString("buypackstab_refreshtime"));
         SecurePrefs.getInstance(context).putString("payoptions_refresh_time", jsonObject.optString("payoptions_refresh_time"));
         SecurePrefs.getInstance(context).putString("exclOfferIdsNpp", jsonObject.optString("exclOfferIdsNpp"));
         SecurePrefs.getInstance(context).putString("liveChatType", jsonObject.optString("liveChatType"));
         SecurePrefs.getInstance(context).putString("wctTypeAnimIntervals", jsonObject.optString("wctTypeAnimIntervals"));
         // optBoolean falls back to false when vpn_popup is absent, and skip_kyc_form_l2 above
         // does the same.
         SecurePrefs.getInstance(context).putBoolean("vpn_popup", jsonObject.optBoolean("vpn_popup", false));
         SecurePrefs.getInstance(context).putString("main_balance", "0");
         SecurePrefs.getInstance(context).putString("moa_vip_popup_shown", "n");
         SecurePrefs.getInstance(context).putString("webviewrefresh", jsonObject.optString("webviewrefresh"));
         SecurePrefs.getInstance(context).putString("weburlclearcachevalues", jsonObject.optString("weburlclearcachevalues"));
         AppLogger.logInfo("DebugLogAlarmService", "DebugLogAlarmService: in AppConfigurations: " + AppUtils.getDebugLogRemainingMillis(context) + " payoptions refresh time: " + jsonObject.optString("payoptions_refresh_time"));
         // Uses 1000|10000 when mpaylimit is absent; a value that is present is stored as given.
         SecurePrefs.getInstance(context).putString("mpaylimit", jsonObject.optString("mpaylimit", "1000|10000"));
         SecurePrefs.getInstance(context).putString("mqrmerchid", jsonObject.optString("mqrmerchid"));

         // Runs after debugLogEndtime and debugLogIntInMin have been stored above.
         AppUtils.scheduleDebugLogAlarm(context);

        // The buy-packs refresh broadcast is sent only when an oauth value is stored and the
        // operator check passes. It reaches only receivers registered with LocalBroadcastManager
        // inside this app.
        if(!TextUtils.isEmpty(SecurePrefs.getInstance(context).getString("oauth")) && AppUtils.isPelnoraOperator(context)){
            Intent intent = new Intent();
            intent.setAction("com.pelnora.selfcare.buypacks.refresh");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Overwrites both fields in place with the decryptor's output; a missing field is passed in as
    * an empty string.
    */
   private void decryptPaths(JSONObject jsonObject) {
      try {
         jsonObject.put("path", decryptor.decrypt(jsonObject.optString("path")));
         jsonObject.put("updatedpath", decryptor.decrypt(jsonObject.optString("updatedpath")));
      } catch (JSONException e) {
         AppLogger.logException(e);
      }
   }

   /**
    * Stores the decryptor's output for debugLogsMsisdns. Any exception, including one from a
    * decryptor that is not yet set, is logged and nothing is stored.
    */
   private void decryptMsisdns(Context context, JSONObject jsonObject) {
      try {
         AppLogger.logInfo("WCT DECRYPTMSISDNS", "WCT DECRYPTMSISDNS: BEFORE: " + jsonObject.optString("debugLogsMsisdns"));
         String decryptedmsisdns = decryptor.decrypt(jsonObject.optString("debugLogsMsisdns"));
         AppLogger.logInfo("WCT DECRYPTMSISDNS", "WCT DECRYPTMSISDNS: AFTER: " + decryptedmsisdns);
         SecurePrefs.getInstance(context).putString("debugLogsMsisdns", decryptedmsisdns);
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }
   /**
    * Stores four plain key strings from the sdk object plus the secret key run through the
    * decryptor; without an sdk object nothing changes. The method has no try block of its own, so
    * a failure here is caught by parseConfig.
    */
   private void saveSdkKeys(Context context, JSONObject jsonObject) {
      JSONObject sdk = jsonObject.optJSONObject("sdk");
      if (sdk != null) {

         SecurePrefs.getInstance(context).putString("clevertap", sdk.optString("clevertap"));
         SecurePrefs.getInstance(context).putString("fb", sdk.optString("fb"));
         SecurePrefs.getInstance(context).putString("firebase", sdk.optString("firebase"));
         SecurePrefs.getInstance(context).putString("adjust", sdk.optString("adjust"));

         // decrypting the kbz secret key
         String secretKey = decryptor.decrypt(sdk.optString("kbz_secret_key"));

         AppLogger.logInfo("kbzSecretKey", "kbzSecretKey: enc: " + sdk.optString("kbz_secret_key"));

         // The secret is saved only when the result is non-empty, so a blank result keeps any
         // earlier key.
         if(!TextUtils.isEmpty(secretKey)){
            SecurePrefs.getInstance(context).putString("kbz_secret_key", secretKey);
         }

        }

      }


   /**
    * Runs all steps in order inside one try block. An exception thrown directly here skips every
    * later step, while saveAppConfig and saveZipFiles catch their own exceptions. isMiniInfo
    * reaches only the footer refresh and saveZipFiles.
    */
   public void parseConfig(Context context, JSONObject jsonObject, boolean isMiniInfo) {
      try {
         // Only the two user-type fields depend on a success status; every other step runs
         // regardless.
         if (AppUtils.isStatusSuccess(jsonObject)) {
            SecurePrefs.getInstance(context).putString("b2busertype", jsonObject.optString("usertype"));
            SecurePrefs.getInstance(context).putString("showb2bicon", jsonObject.optString("showb2bicon"));
         }
         saveAppConfig(context, jsonObject);
         // Each manager gets its own refresh value from the response. For example,
         // RequestManager.checkRefresh fetches banners unless the value matches the last live
         // fetch and banner data is already in memory.
         RequestManager.getInstance().checkRefresh(context, jsonObject.optString("allpromobannertime"));
         PageRefreshCache.getInstance().checkRefreshTime(context, jsonObject.optString("allpagesrefreshtime"));
         AppLogger.logInfo("PagesrefreshTime", "Buypacks check: PagesrefreshTime: " + jsonObject.optString("allpagesrefreshtime"));
         AppDomains.getInstance().updateDomains(context, jsonObject.optString("ipslisttime"));
         AppStringsManager.getInstance().checkStringsUpdate(context, jsonObject.optString("appstringstime"));
         SplashConfig.getInstance().refreshSplash(context, jsonObject.optString("splashrefreshtime"));
         FooterConfigHandler.getInstance().refreshFooter(context, jsonObject.optString("footerrefreshtime"), isMiniInfo);
         SecurePrefs.getInstance(context).putString("roaming", jsonObject.optString("roaming"));
         // The response key is spelled appLaunher and is stored under appLauncher.
         SecurePrefs.getInstance(context).putString("appLauncher", jsonObject.optString("appLaunher"));
         AppLogger.logInfo("App Launcher", "App Launcher Value: " + jsonObject.optString("appLaunher"));
         // Has to run before the decrypt calls below, because it builds the decryptor they use.
         saveZipFiles(context, jsonObject, isMiniInfo);


         String domain = jsonObject.optString("livechat_param1");
         String secretKey = decryptor.decrypt(jsonObject.optString("livechat_param2"));
         String sysAccount = decryptor.decrypt(jsonObject.optString("livechat_param3"));
         // The three live-chat values are stored only when livechat_param1 is non-empty; the other
         // two are run through the decryptor either way.
         if(!TextUtils.isEmpty(domain)){
            SecurePrefs.getInstance(context).putString("wct_domain", domain);
            SecurePrefs.getInstance(context).putString("secretKey", secretKey);
            SecurePrefs.getInstance(context).putString("sysAccount", sysAccount);
         }

         decryptMsisdns(context, jsonObject);
         AppLogger.logInfo("WCT CHAT DECRYPT", "WCT CHAT DECRYPT: domain: " + domain + ", sysAccount: " + sysAccount);
         saveSdkKeys(context, jsonObject);
      } catch (Exception e) {
         AppLogger.logException(e);
      }
   }

}
